/*
 * A base activity that asks for Android runtime permissions only when the device runs API 23 or
 * higher and the app also targets 23 or higher; otherwise both check methods do nothing. A
 * subclass calls checkPermissions, which uses the support library, or
 * checkPermissionsByReflection, which calls the platform methods reflectively. Both request only
 * the permissions still needed, under one shared request code. The answer arrives in
 * onRequestPermissionsResult. On any denial it shows a dialog that either closes the activity or
 * opens the app's settings page.
 */
package com.valvira.panqq.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.valvira.pubqq.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity {

    /**
     * Starts true. checkPermissions sets it false when it sends a request, and
     * onRequestPermissionsResult sets it false on any denial. Nothing in this class reads it or
     * sets it back to true; subclasses can read it.
     */
    protected boolean isNeedCheck = true;
    /**
     * Shared by both request paths and matched in onRequestPermissionsResult, which ignores
     * results that carry any other code.
     */
    private static final int PERMISSON_REQUESTCODE = 0;

    public PermissionActivity() {

    }

    //返回还未获取的权限
    private List<String> findDeniedPermissions(String[] permissions) {
        // Below API 23 or target 23 this list is returned empty. Any reflection failure is
        // swallowed, and the permissions collected up to that point are returned.
        List<String> needRequestPermissonList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                for (String perm : permissions) {
                    Method checkSelfMethod = getClass().getMethod("checkSelfPermission", String.class);
                    Method shouldShowRequestPermissionRationaleMethod = getClass().getMethod("shouldShowRequestPermissionRationale",
                            String.class);
                    // A permission is kept if it is not granted or if the platform says a
                    // rationale should be shown. So a granted permission whose rationale flag is
                    // set is still requested.
                    if ((Integer) checkSelfMethod.invoke(this, perm) != PackageManager.PERMISSION_GRANTED
                            || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, perm)) {
                        needRequestPermissonList.add(perm);
                    }
                }
            } catch (Throwable e) {

            }
        }
        return needRequestPermissonList;
    }


    private void showMissingPermissionDialog() {
        // The outcome depends only on the buttons: cancel finishes this activity, and settings
        // opens the app details screen while this activity stays open behind it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        // 拒绝, 关闭当前页面
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        // Back and taps outside cannot dismiss the dialog, so the user must pick one of the two
        // buttons.
        builder.setCancelable(false);

        builder.show();
    }

    // 启动应用的设置
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings screen finds the app through a package: URI built from this app's own
        // package name.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty array has no denials, so it counts as all granted and returns true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    protected void checkPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            List<String> needRequestPermissonList = new ArrayList<String>();
            needRequestPermissonList.clear();
            // 逐个判断你要的危险权限是否已经授权, 记录没授权的权限
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissonList.add(permissions[i]);
                }
            }
            // The request is sent only if something is missing. For example, passing CAMERA and an
            // already granted READ_CONTACTS requests just CAMERA. If everything is granted, no
            // system dialog appears and isNeedCheck keeps its value.
            if (!needRequestPermissonList.isEmpty()) {
                ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
                isNeedCheck = false;
            }

        }
    }

    protected void checkPermissionsByReflection(String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                // Unlike checkPermissions, this path also re-requests granted permissions whose
                // rationale flag is set, and it leaves isNeedCheck unchanged.
                List<String> needRequestPermissonList = findDeniedPermissions(permissions);
                if (null != needRequestPermissonList
                        && needRequestPermissonList.size() > 0) {
                    String[] array = needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]);
                    // requestPermissions is looked up on the runtime class and invoked
                    // reflectively. Any failure, including the lookup, is swallowed, and no
                    // request is made.
                    Method method = getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});

                    method.invoke(this, array, PERMISSON_REQUESTCODE);
                }
            }
        } catch (Throwable e) {

        }
    }


    /**
     * 响应授权
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            // A single non-granted entry is enough: {GRANTED, DENIED} shows the dialog, while
            // {GRANTED, GRANTED} does nothing.
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity at once and consumes the event. Every other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
