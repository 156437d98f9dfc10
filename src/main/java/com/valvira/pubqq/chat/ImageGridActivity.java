/*
 * Hosts one ImageGridFragment in the activity's content area, added under the TAG string.
 * onActivityResult only passes results on to the superclass.
 */
package com.valvira.pubqq.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * 承载ImageGridFragment的界面
 */

public class ImageGridActivity extends FragmentActivity {
    /**
     * Tag used both to add the fragment and to look it up. When the activity is recreated, the
     * fragment manager restores the earlier fragment under this tag, so onCreate skips adding a
     * second copy.
     */
    private static final String TAG = "ImageGridActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 调用findFragmentByTag方法查找已经存在的Fragment
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            // 使用FragmentManager添加Fragment
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // 添加ImageGridFragment
            ft.add(android.R.id.content, new ImageGridFragment(), TAG);
            // 提交
            ft.commit();
        }
    }
}
