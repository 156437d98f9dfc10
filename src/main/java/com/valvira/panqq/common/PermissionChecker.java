package com.valvira.panqq.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检查：都已授权回调 onGranted；否则申请，onRequest 返回后再查一次，回调 onGrantSuccess 或 onGrantFail
 */
public class PermissionChecker {

	private static final int PERMISSION_REQUESTCODE = 0;

	private final Activity activity;

	public interface PermissionCheckCallback {
		void onRequest();

		void onGrantSuccess();

		void onGrantFail();

		void onGranted();
	}

	public PermissionChecker(Activity activity) {
		this.activity = activity;
	}

	private List<String> findDeniedPermissions(String[] permissions) {
		List<String> denied = new ArrayList<String>();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return denied;
		for (String perm : permissions) {
			if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
				denied.add(perm);
		}
		return denied;
	}

	public void checkPermissions(Activity activity, String[] permissions, PermissionCheckCallback callback) {
		List<String> denied = findDeniedPermissions(permissions);
		if (denied.isEmpty()) {
			callback.onGranted();
			return;
		}
		activity.requestPermissions(denied.toArray(new String[denied.size()]), PERMISSION_REQUESTCODE);
		callback.onRequest();
		if (findDeniedPermissions(permissions).isEmpty())
			callback.onGrantSuccess();
		else
			callback.onGrantFail();
	}
}
