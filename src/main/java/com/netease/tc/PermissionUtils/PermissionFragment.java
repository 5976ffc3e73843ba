/*
 * Headless fragment that asks for a set of runtime permissions and reports each answer.
 * PermissionUtils.RequestUserPermissions supplies the names as the PermissionNames argument, sets
 * the callback, and adds the fragment. onCreate starts the system request.
 * onRequestPermissionsResult passes each result to the callback, marks each permission as asked in
 * the activity's preferences, and removes the fragment.
 */
package com.netease.tc.PermissionUtils;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v13.app.FragmentCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PermissionFragment  extends Fragment {

        private IPermissionGrantCallback grantCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept across activity re-creation, so the pending result still reaches grantCallback
            // and the request is not made again.
            setRetainInstance(true);

            // The arguments must carry PermissionNames; a fragment added without arguments fails
            // here.
            Bundle bundle = getArguments();
            String[] permissionNames = bundle.getStringArray("PermissionNames");
            //调用系统API申请权限
            FragmentCompat.requestPermissions(this, permissionNames, PERMISSSION_REQUEST_CODE);
        }

        public void setIPermissionGrantCallback(IPermissionGrantCallback callback) {
            grantCallback = callback;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            switch (requestCode) {
                case PermissionFragment.PERMISSSION_REQUEST_CODE: {
                    // Both arrays are walked only up to the shorter length. For example, a
                    // cancelled request with empty grantResults calls back for nothing.
                    for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            Log.d(TAG, permissions[i] + "onRequestPermissionsResult: denied");
                        } else {
                            Log.d(TAG, permissions[i] + "onRequestPermissionsResult: grandted");
                        }
                        if (grantCallback != null) {
                            try {
                                // The callback receives the raw value, PERMISSION_GRANTED or
                                // PERMISSION_DENIED. An exception it throws is logged, so the
                                // remaining permissions are still reported.
                                grantCallback.onPermissionGrantedResult(permissions[i], grantResults[i]);
                            } catch (Exception ex) {
                                Log.e(TAG, "PERMISSIONACTIONERROR" + ex);
                            }
                        }
                    }
                }
            }

            // 将用户是否第一次点击改为false
            try {
                // PermissionUtils.HasFirstGetPermission reads these false flags, treating a
                // missing key as true. They are written whatever the request code, and failures
                // here are ignored.
                SharedPreferences sharedPreferences = UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                for (String permission : permissions) {
                    editor.putBoolean(permission, false);
                }
                editor.apply();
            } catch (Exception e) {
            }

            getFragmentManager().beginTransaction().remove(this).commit();
        }

        /**
         * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise this
         * fragment's request.
         */
        public static final int PERMISSSION_REQUEST_CODE = 520520;
        public static final String TAG = "PermissionFragment";

}
