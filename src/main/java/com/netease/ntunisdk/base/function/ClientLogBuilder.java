/*
 * Collects the package, app version and device facts into one JSONObject, then copies every key of
 * extra into it. An extra key with the same name as a collected fact replaces that fact's value.
 */
package com.netease.ntunisdk.base.function;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Builds the sdklog sent with sign-in requests: facts about the app and the device, plus extra.
 */
public final class ClientLogBuilder {
	public static JSONObject buildSdkLog(Context ctx, JSONObject extra) throws JSONException {
		JSONObject log = new JSONObject();
		log.put("package_name", ctx.getPackageName());
		try {
			// If the lookup fails, app_ver is written as an empty string and app_ver_code is left
			// out.
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			log.put("app_ver", info.versionName);
			log.put("app_ver_code", info.versionCode);
		} catch (Exception e) {
			log.put("app_ver", "");
		}
		log.put("os_name", "android");
		log.put("os_ver", Build.VERSION.RELEASE);
		log.put("sdk_int", Build.VERSION.SDK_INT);
		log.put("model", Build.MODEL);
		log.put("brand", Build.BRAND);
		// A null extra, or an empty one, adds nothing to the log.
		if (extra != null) {
			for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
				String key = it.next();
				log.put(key, extra.get(key));
			}
		}
		return log;
	}
}
