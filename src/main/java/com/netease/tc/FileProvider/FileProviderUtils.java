/*
 * Static helpers, reached through UnityPlayer.currentActivity, for content chosen through
 * FileProviderFragment. Launch adds that fragment, whose result delivers content URI strings to
 * Unity. CopyFile copies one such URI into a local path, and DeleteFile asks the provider to
 * delete it. CheckAppInstaled reports whether the package manager knows a package.
 */
package com.netease.tc.FileProvider;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileProviderUtils {
    private String m_IntentName;
    private String m_PackageName;
    private String m_ClassName;

    /**
     * Returns true only when getPackageInfo finds the package. Its NameNotFoundException, or any
     * other exception such as a null current activity, yields false.
     */
    public static boolean CheckAppInstaled(String packageName) {
        try {
            Activity activity = UnityPlayer.currentActivity;
            PackageManager packageManager = activity.getPackageManager();
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Committing the transaction is what starts the external activity, because the fragment
     * launches it in onCreate. The picked URIs arrive later as a Unity message, not as a return
     * value.
     */
    public static void Launch(String intentName, String packageName, String className) {
        FileProviderFragment fileProviderFragment = new FileProviderFragment();
        fileProviderFragment.SetInTentInfo(intentName, packageName, className);
        FragmentManager fragmentManager = UnityPlayer.currentActivity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fileProviderFragment, "fileProviderFragment");
        transaction.commit();
    }

    public static boolean CopyFile(String uri, String localPath) {
        try {
            ContentResolver contentResolver = UnityPlayer.currentActivity.getContentResolver();
            ParcelFileDescriptor inputPfd = contentResolver.openFileDescriptor(Uri.parse(uri), "r");
            FileInputStream fis = new FileInputStream(inputPfd.getFileDescriptor());
            File outFile = new File(localPath);
            try {
                // Missing parent directories are created so the target can be written; an existing
                // file at localPath is overwritten by the REPLACE_EXISTING copy.
                if (!outFile.getParentFile().exists()) {
                    outFile.getParentFile().mkdirs();
                }
                if (!outFile.exists()) {
                    outFile.createNewFile();
                }
                // Files.copy needs API 26. On older devices nothing is copied and the method falls
                // through to return false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.copy(fis, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    inputPfd.close();
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try { inputPfd.close(); } catch (IOException e) { }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean DeleteFile(String uri){
        try {
            ContentResolver contentResolver = UnityPlayer.currentActivity.getContentResolver();
            contentResolver.delete(Uri.parse(uri), null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
