package com.valvira.panqq;

import android.os.Bundle;

import com.baidu.platform.comjni.map.commonmemcache.JNICommonMemCache;

public class CommonMemCacheWrapper {

    public CommonMemCacheWrapper() {
        mCommonMemCache = new JNICommonMemCache();
        handler = 0;
    }

    public int create() {
        handler = mCommonMemCache.Create();
        return handler;
    }

    public int release() {
        handler = 0;
        return mCommonMemCache.Release(0);
    }


    public void init(Bundle config) {
        if(handler == 0)
            return;
        mCommonMemCache.Init(handler, config);
    }

    private JNICommonMemCache mCommonMemCache;
    private int handler = 0;

}
