// Stand-in for the Baidu map SDK's native memory cache (no SDK or native library here): a handle with its settings.
package com.baidu.platform.comjni.map.commonmemcache;

import android.os.Bundle;

public class JNICommonMemCache {
	private static int lastHandle;
	private Bundle config;

	public synchronized int Create() {
		return ++lastHandle;
	}

	public void Init(int handle, Bundle config) {
		this.config = config;
	}

	public int Release(int handle) {
		config = null;
		return 0;
	}
}
