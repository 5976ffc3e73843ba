package com.netease.ntunisdk.base.function;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * The real-name step after a good sign-in: the SDK runs the check and reports its end through
 * jfCheckRealNameDone.
 */
public final class RealNameFlow {
	public static void start(SdkBase base, int requestCode) {
		UniSdkUtils.d("RealNameFlow", "start " + requestCode);
		base.checkRealName(requestCode);
	}
}
