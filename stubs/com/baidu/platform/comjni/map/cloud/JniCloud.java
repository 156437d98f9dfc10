// Stand-in for the Baidu map SDK's native cloud search (no SDK or native library here): it keeps each
// session's last request and has no cloud to ask, so a search yields no result.
package com.baidu.platform.comjni.map.cloud;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class JniCloud {
	private static int lastId;
	private final Map<Integer, Bundle> requests = new HashMap<Integer, Bundle>();

	public synchronized int create() {
		int id = ++lastId;
		requests.put(id, null);
		return id;
	}

	public void cloudSearch(int id, Bundle request) {
		requests.put(id, request);
	}

	public void cloudDetailSearch(int id, Bundle request) {
		requests.put(id, request);
	}

	public String getSearchResult(int id, int index) {
		return null;
	}

	public int release(int id) {
		requests.remove(id);
		return 0;
	}
}
