package com.valvira.panqq;

import android.os.Bundle;

import com.baidu.platform.comjni.map.cloud.JniCloud;

/**
 * Every call passes cloudId, which stays 0 until createSession runs, so call createSession before
 * searching or fetching results.
 */
public class CloudSearcher {
    private JniCloud jniCloud = null;
    private int cloudId = 0;

    public CloudSearcher() {
        jniCloud = new JniCloud();
    }

    public int createSession(){
        cloudId = jniCloud.create();
        return cloudId;
    }

    public String fetchResult(int index) {
        return jniCloud.getSearchResult(cloudId,index);
    }

    public void search(Bundle params) {
        jniCloud.cloudSearch(cloudId,params);
    }

    public int release(){
        return jniCloud.release(cloudId);
    }

    public void searchDetail(Bundle params) {
        jniCloud.cloudDetailSearch(cloudId,params);
    }
}
