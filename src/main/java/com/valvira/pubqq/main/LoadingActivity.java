/*
 * Startup screen. On Android 6.0 or later, when the app targets API 23 or higher, it asks at
 * runtime for whichever of the five listed permissions are not yet granted. After a delay it opens
 * MainActivity and finishes itself. The delay is 200 ms when nothing was requested, 1000 ms for
 * one permission and 2000 ms for more. The Back key closes the screen.
 */
package com.valvira.pubqq.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.valvira.panqq.common.Utils;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载界面
 */
public class LoadingActivity extends Activity {

	private final static int PERMISSION_REQUEST = 1;

	protected String[] needPermissions = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE };

	private boolean isNeedCheck = false;

	/**
	 * Counts the permissions that checkPermission finds missing, and together with isNeedCheck it
	 * picks the startup delay.
	 */
	private int nNeedCheck = 0;

	/**
	 * Ignores what the message holds: any message starts MainActivity and finishes this activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent it = new Intent();
			it.setClass(LoadingActivity.this, MainActivity.class);
			Utils.start_Activity(LoadingActivity.this, it);
			LoadingActivity.this.finish();
		}
	};

	List<String> mPermissionList = new ArrayList<>();

	private void checkPermission() {
		// Only permissions still denied are collected, so a device where all are granted sends no
		// request and isNeedCheck stays false.
		mPermissionList.clear();

		for (int i = 0; i < needPermissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, needPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(needPermissions[i]);
				nNeedCheck++;
			}
		}

		if (!mPermissionList.isEmpty())// 未授予的权限为空，表示都授予了
		{
			ActivityCompat.requestPermissions(this,
					mPermissionList
							.toArray(new String[mPermissionList.size()]),
					PERMISSION_REQUEST);
			isNeedCheck = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		if (Build.VERSION.SDK_INT >= 23
				&& getApplicationInfo().targetSdkVersion >= 23) {
			checkPermission();
		}

		// For example, two missing permissions make isNeedCheck true and nNeedCheck 2, so neither
		// of the first two branches matches and the wait is 2000 ms.
		if (!isNeedCheck) {
			mHandler.sendEmptyMessageDelayed(0, 200);
		} else if (nNeedCheck <= 1) {
			mHandler.sendEmptyMessageDelayed(0, 1000);
		} else
			mHandler.sendEmptyMessageDelayed(0, 2000);
	}

	/**
	 * 返回键直接结束界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;// 注意此处返回true
		}
		return super.onKeyDown(keyCode, event);
	}

}
