/*
 * Stand-in for the support library's FragmentCompat (served only as an AAR): hands on to the
 * platform fragment's own permission request.
 */
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
