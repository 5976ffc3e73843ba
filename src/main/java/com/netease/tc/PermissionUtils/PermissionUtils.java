/*
 * Static permission helpers that take the current activity. RequestUserPermissions hands the names
 * and a callback to a PermissionFragment, which requests them asynchronously and records each
 * permission as asked. HasFirstGetPermission reads those records. HasUserAuthorizedPermission and
 * ShouldShowRequestPermissionRationale query the current state, and ShowAppDetailSettings opens
 * the app's system settings page.
 */
package com.netease.tc.PermissionUtils;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class PermissionUtils {

    private static final String tag = "PermissionUtils";

    /**
     * A null activity, or a RuntimeException from the check, gives false, the same answer as a
     * denied permission.
     */
    public static boolean HasUserAuthorizedPermission(Activity context, String permission) {
        try {
            if (context != null) {
                return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (RuntimeException e) {
            Log.e(tag, "HasUserAuthorizedPermission RunTimeException:" + e);
        }
        return false;
    }

    /**
     * True only on an exact string match with this path; any other storage mount gives false.
     */
    public static boolean IsDefaultStorage() {
        return (Environment
                .getExternalStorageDirectory().getPath()
                .equals("/storage/emulated/0"));
    }

    /**
     * Returns the app's declared targetSdkVersion, not the device's API level.
     */
    public static int GetTargetApi(Activity context) {
        int api = context.getApplicationInfo().targetSdkVersion;
        return api;
    }

    /**
     * Below API 23, or with a null or empty list, nothing is requested and the callback is never
     * called. Otherwise this returns at once, and results arrive later through the callback.
     */
    public static void RequestUserPermissions(Activity activity, String[] permissionNames, IPermissionGrantCallback callback) {
        // 判断版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionNames == null || permissionNames.length == 0) {
            return;
        }

        PermissionFragment permissionFragment = new PermissionFragment();
        permissionFragment.setIPermissionGrantCallback(callback);

        Bundle bundle = new Bundle();
        bundle.putStringArray("PermissionNames", permissionNames);
        permissionFragment.setArguments(bundle);

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(permissionFragment, "permissionFragment");
        transaction.commit();

    }

    /**
     * Always false below API 23 or for a null activity.
     */
    public static boolean ShouldShowRequestPermissionRationale(Activity activity, String permissionName){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (activity != null) {
                return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName) ;
            }
        }
        return false;
    }

    /**
     * @param permission 权限全名
     * @return 是否从未申请过该权限
     */
    public static boolean HasFirstGetPermission(Activity activity, String permission) {
        // Defaults to true, so a permission that has never gone through PermissionFragment counts
        // as not yet asked.
        SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(permission, true);
    }

    public static void ShowAppDetailSettings(Activity activity) {
        try {
            if (activity != null) {
                // The action is the value of Settings.ACTION_APPLICATION_DETAILS_SETTINGS, aimed
                // at this app through a package: URI. Launch failures are caught and logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    Intent localIntent = new Intent();
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(localIntent);
                }
            }
        } catch (RuntimeException e) {
            Log.e(tag, "ShowAppDetailSettings" + e);
        }
    }
}
