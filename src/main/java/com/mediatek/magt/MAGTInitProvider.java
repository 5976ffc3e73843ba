/*
 * Runs as a content provider so that, when the app process starts, it fills the shared SystemInit
 * object and hands it to the native library loaded in the static block. It records the lowercased
 * package name, a fresh Binder token, a feature request mask and the first signing certificate.
 * The static fields hold state shared with other code: the package manager, the init data, and the
 * service and code that shutdown releases.
 */
package com.mediatek.magt;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

/**
 * Collects the package name and signature at startup and initializes the
 * native MAGT data. On shutdown the active MAGTService is released.
 */
public final class MAGTInitProvider extends ContentProvider {

    public static final String TAG = "MAGTInitProvider";

    static {
        // The native library must be loaded before onCreate calls NativeLib; if loading fails, an
        // error is thrown when the class is initialized.
        System.loadLibrary("magt");
    }

    public static PackageManager packageManager = null;
    public static SystemInit MAGTInitData = new SystemInit();

    public static MAGTService activeService = null;
    public static int activeCode = 0;
    public static byte[] verifyPubKey = null;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        if (info == null) {
            throw new NullPointerException(
                    "MAGTInitProvider ProviderInfo cannot be null.");
        }
        // Rejects an authority equal to the class's own name, so the manifest must give a distinct
        // authority. The check runs before super.attachInfo.
        if ("com.mediatek.magt.MAGTInitProvider".equals(info.authority)) {
            throw new IllegalStateException(
                    "Incorrect provider authority in manifest. Most likely due "
                            + "to a missing applicationId variable in application's build.gradle.");
        }
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        boolean success = false;
        Context context = getContext();
        try {
            assert context != null;
            packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            MAGTInitData.packageName = packageName.toLowerCase();
            MAGTInitData.clientDeathListener = new Binder();
            // request all features
            MAGTInitData.featureReq = 268435455;

            PackageInfo pInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Signature[] signatures = pInfo.signatures;
            // Only the first signature is kept; if there are none, signature keeps whatever value
            // SystemInit already holds.
            if (signatures != null && signatures.length > 0) {
                MAGTInitData.signature = signatures[0].toByteArray();
            }
            // Success requires the native init to return 0; any other code, or any exception
            // above, makes onCreate return false.
            int ret = NativeLib.initMAGTNativeData(MAGTInitData);
            if (ret == 0) {
                success = true;
            }
        } catch (PackageManager.NameNotFoundException nf) {
            nf.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    public void shutdown() {
        try {
            // Both fields are reset after release so a second shutdown does nothing; if release
            // throws, they stay set.
            if (activeService != null) {
                activeService.release(activeCode);
                activeService = null;
                activeCode = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The provider serves no data: query, getType and insert return null, and delete and update
     * report 0 rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
