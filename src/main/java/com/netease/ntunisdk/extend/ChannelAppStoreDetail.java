/*
 * Answers two extension calls about the channel's app store: whether it can show this app's
 * details page, and opening that page. Both go through getAppStoreSchemeOfChannel, which maps the
 * current channel to a store URI for this package, or to an empty string when the channel is not
 * matched or its store package is missing. The check asks the package manager whether any activity
 * resolves that URI. The jump builds and starts an intent and reports back through the SdkBase
 * callback as JSON.
 */
package com.netease.ntunisdk.extend;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import org.json.JSONObject;

import java.util.List;

public class ChannelAppStoreDetail implements ExtendFuncManager.ExtendFuncInterface{

    private static final String TAG = "ChannelAppStoreDetail";
    private static final String[] METHOD_IDS = {
            "hasAppStoreOfChannel",
            "jumpToAppStoreDetailOfChannel"
    };

    @Override
    public String[] getMethodIds() {
        return METHOD_IDS;
    }

    @Override
    public void extendFunc(String methodId, JSONObject callbackJson, SdkBase sdkBase, Context mCtx, Object... objs) {

    }

    @Override
    public void extendFunc(String methodId, JSONObject callbackJson, SdkBase mSdkBase, Context mCtx) {
        try {
            if ("hasAppStoreOfChannel".equals(methodId)) {
                UniSdkUtils.d(TAG, "hasAppStoreOfChannel: " + hasAppStoreOfChannel(mCtx));
                // The result is computed twice, once for the log and once here, so the scheme
                // lookup and package checks run again.
                callbackJson.put("result", hasAppStoreOfChannel(mCtx));
                callbackJson.put("respCode", ExtendCode.SUCCESS.getCode());
                callbackJson.put("respMsg", ExtendCode.SUCCESS.getDescribe());
                mSdkBase.extendFuncCall(callbackJson.toString());
            } else if ("jumpToAppStoreDetailOfChannel".equals(methodId)) {
                // respCode is set to success before any checks, so the error paths below still
                // report success, with an errorMsg field added.
                callbackJson.put("respCode", ExtendCode.SUCCESS.getCode());
                callbackJson.put("respMsg", ExtendCode.SUCCESS.getDescribe());
                // An empty scheme means this channel has no supported store, so the callback fires
                // with errorMsg and nothing is launched.
                if (TextUtils.isEmpty(getAppStoreSchemeOfChannel(mCtx))) {
                    callbackJson.put("errorMsg", "Currently, the interface does not support the forwarding of the channel packet");
                    mSdkBase.extendFuncCall(callbackJson.toString());
                    return;
                }
                final Intent intent;
                // For this channel the store app's own launch intent is used rather than a view
                // intent on the details URI.
                if ("xiaomi_app".equals(SdkMgr.getInst().getChannel())) {
                    intent = mCtx.getPackageManager().getLaunchIntentForPackage("com.xiaomi.market");
                } else {
                    final Uri url = Uri.parse(getAppStoreSchemeOfChannel(mCtx));
                    intent = new Intent(Intent.ACTION_VIEW, url);
                }
                // NEW_TASK lets the start work when mCtx is not an Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A successful start sends no callback; only the ActivityNotFoundException path
                // reports back.
                try {
                    HookManager.startActivity(mCtx, intent);
                } catch(ActivityNotFoundException e) {
                    UniSdkUtils.d(TAG, e.toString());
                    callbackJson.put("errorMsg", e.toString());
                    mSdkBase.extendFuncCall(callbackJson.toString());
                }
            }
        } catch (Exception e) {
            // Any other failure, such as a JSON put error, is only printed, and no callback is
            // sent.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent, SdkBase sdkBase, Context mCtx) {

    }

    @Override
    public void onResume(SdkBase sdkBase, Context mCtx) {

    }

    /**
     * True only when a scheme exists and at least one activity matches it under
     * MATCH_DEFAULT_ONLY.
     */
    private boolean hasAppStoreOfChannel(Context context) {

        if (TextUtils.isEmpty(getAppStoreSchemeOfChannel(context))) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAppStoreSchemeOfChannel(context)));
        final List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfoList.size() > 0;
    }

    private String getAppStoreSchemeOfChannel(Context mContext) {
        final String channel = SdkMgr.getInst().getChannel();
        final String packageName = mContext.getPackageName();
        UniSdkUtils.i(TAG, "channel = " + channel);
        UniSdkUtils.i(TAG, "packageName = " + packageName);
        if ("xiaomi_app".equalsIgnoreCase(channel) && hasPackageInstalled(mContext, "com.xiaomi.market", 1)) {
            //小米
            return "market://details?id=" + packageName;
        } else if ("oppo".equalsIgnoreCase(channel) && (hasPackageInstalled(mContext, "com.oppo.market", 1) || hasPackageInstalled(mContext, "com.heytap.market", 1))) {
            //oppo
            return "market://details?id=" + packageName;
        } else if ("nearme_vivo".equalsIgnoreCase(channel) || "nearme_vivo2".equals(channel)) {
            //vivo
            return "vivomarket://details?id=" + packageName;
        } else if ("huawei".equalsIgnoreCase(channel)) {
            //华为
            return "appmarket://details?id=" + packageName;
        }
        return "";
    }

    /**
     * Any exception from getPackageInfo, including the one thrown for an uninstalled package,
     * triggers a retry. Starting at 1 gives at most three lookups before false is returned.
     */
    private static boolean hasPackageInstalled(Context mContext, String pkgName, int tryCount) {
        boolean res = false;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            UniSdkUtils.i(TAG, "hasPackageInstalled, info=" + info);
            if (info != null) {
                res = true;
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
            if (tryCount < 3) {
                res = hasPackageInstalled(mContext, pkgName, tryCount + 1);
            }
        }
        return res;
    }
}
