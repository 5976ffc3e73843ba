/*
 * Sends the stored session-auth JSON to the uni_sauth endpoint and turns the server's reply into
 * login and real-name check outcomes. startUniSauth reads its inputs from SdkMgr properties: the
 * base URL, SAUTH_JSON, JF_LOG_KEY and feature flags. It enriches the request body, signs it and
 * queues one POST. The callback matches the reply's code and subcode in a fixed order, records
 * error properties and may show a dialog. Every failure path goes through resetLoginAndFinish,
 * which clears login state and reports an error number through jfCheckRealNameDone.
 */
package com.netease.ntunisdk.base.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.base.utils.HTTPCallbackExt;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.clientlog.ClientLogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class UniSauthLogin {
	private static final String TAG = "UniSauth";
	/**
	 * Error number passed to jfCheckRealNameDone for nearly every failure here, not only an empty
	 * log key.
	 */
	private static final int E_JF_LOG_KEY_EMPTY = 10;
	/**
	 * Reported only when the server answers code 401, subcode 32 and ENABLE_CHANGE_LOCATION is on.
	 */
	private static final int E_JF_ACCOUNT_CHANGE_REGION = 15;

	/**
	 * requestCode is passed on to jfCheckRealNameDone, checkRealName or RealNameFlow when the flow
	 * continues; failures report an error number instead. Network work is queued, so this method
	 * returns before any result.
	 */
	public static void startUniSauth(final Context ctx, final SdkBase base, final int requestCode) {
		final String JF_GAS3_URL = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
		// FEATURE_SPECIAL_CHECK_REALNAME must equal exactly 1 to choose base.checkRealName over
		// RealNameFlow after a successful reply.
		final boolean isSpecialCheck = 1 == base.getPropInt("FEATURE_SPECIAL_CHECK_REALNAME", 0);
		final boolean isClientCheck = base.hasFeature("ENABLE_CLIENT_CHECK_REALNAME");
		if(TextUtils.isEmpty(JF_GAS3_URL)) {
			String err = "UNISDK_JF_GAS3_URL is empty";
			SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", err);
			UniSdkUtils.d(TAG, err);

			resetLoginAndFinish(base, E_JF_LOG_KEY_EMPTY);
			return;
		}

		UniSdkUtils.d(TAG, "UNISDK_JF_GAS3_URL:" + JF_GAS3_URL);

		final String url = JF_GAS3_URL + (JF_GAS3_URL.endsWith("/") ? "uni_sauth" : "/uni_sauth");

		JSONObject postBody = null;

		String gas3bean = SdkMgr.getInst().getPropStr("SAUTH_JSON");
		// Only a failed parse of SAUTH_JSON leaves postBody null. A failure after that keeps the
		// partly filled body, records the message below, and the request is still sent.
		try {
			postBody = new JSONObject(gas3bean);

			int hostid = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);
			postBody.put("hostid", hostid);

			String localIp = SdkMgr.getInst().getPropStr("LOCAL_IP");
			if (TextUtils.isEmpty(localIp)) {
				localIp = "127.0.0.1";
			}
			postBody.put("ip", localIp);

			// sdk_token 为空时使用 gas_token
			String gasToken = postBody.optString("gas_token");
			// gas_token is copied only when sdk_token is missing or empty and gas_token itself is
			// non-empty.
			if (TextUtils.isEmpty(postBody.optString("sdk_token")) && !TextUtils.isEmpty(gasToken)) {
				postBody.putOpt("sdk_token", gasToken);
			}

			JSONObject sdklog = ClientLogBuilder.buildSdkLog(ctx, null);
			postBody.putOpt("sdklog", sdklog.toString());
			// Asks the server to return an access token together with the auth result.
			postBody.put("get_access_token", "1");

            // 不上报ip
			if (SdkMgr.getInst() != null && SdkMgr.getInst().getPropInt("DISABLE_UPLOAD_LOCAL_IP", 0) == 1) {
                // This runs after ip and sdklog are added, so those fields are covered by the
                // removal too.
                UniSdkUtils.traverseJSONObject2removeIP(postBody);
            }

			// 国家为 HK/MO/TW 时替换上报值
            String aim_info = postBody.optString("aim_info");
            // An absent aim_info gives "" from optString, which fails to parse and jumps to the
            // catch below.
            JSONObject aim = new JSONObject(aim_info);
            String country = aim.optString("country");
            if (!TextUtils.isEmpty(country)) {
                if ("HK".equalsIgnoreCase(country)) {
                    country = "UNKNOWN_1";
                } else if ("MO".equalsIgnoreCase(country)) {
                    country = "UNKNOWN_2";
                } else if ("TW".equalsIgnoreCase(country)) {
                    country = "UNKNOWN_3";
                }
            }
            // Written back even when unchanged, so aim_info always ends up re-serialised as a
            // string field.
            aim.put("country", country);
            postBody.put("aim_info", aim.toString());
		} catch (Exception e) {
			String err = "json exception:"+e.getMessage();
			SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", err);
			UniSdkUtils.d(TAG, err);
		}

		if (postBody == null) {
			String err = "uni_sauth post body is empty";
			SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", err);
			UniSdkUtils.d(TAG, err);

			resetLoginAndFinish(base, E_JF_LOG_KEY_EMPTY);
			return;
		}

		// Final copy so the callback can attach the sent body to its log records.
		final JSONObject request = postBody;
		final HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";
		item.url = url;
		item.bSync = Boolean.TRUE;
		// A single attempt with no retries left, so a failed request goes straight to the
		// callback.
		item.leftRetry = 0;
		// This is the same string that is signed below, so the body must not be changed after this
		// point.
		item.setBody(postBody.toString());
		item.transParam = "UNISDK_CLIENT_SAUTH";
		item.callback = new HTTPCallbackExt() {
			@Override
			public final boolean processResult(String response, String url) {
				UniSdkUtils.i(TAG, "uni_sauth processResult: " + responseCode);
				UniSdkUtils.i(TAG, "uni_sauth processResult: " + response);
				// Log record built before parsing. "no response" is replaced first by the raw text
				// and then by the parsed object when the reply is valid JSON.
				JSONObject jo = new JSONObject();
				try {
					jo.putOpt("step", "uni_sauth");
					jo.putOpt("request", request);
					jo.putOpt("response", "no response");
					jo.putOpt("responseCode", responseCode);
					jo.putOpt("exception", throwable);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty body, whatever the HTTP status, is treated as an invalid result in the
				// else branch.
				if( !TextUtils.isEmpty(response)) {
					try {
						jo.putOpt("response", response);
						JSONObject jres = new JSONObject(response);
						// optInt gives 0 for a missing field, so a reply without subcode matches
						// only the branches that expect subcode 0, such as 404/0.
						int code = jres.optInt("code");
						int subcode = jres.optInt("subcode");
						final String msg = jres.optString("msg");
						String statusMsg = jres.optString("status");
						int popup = jres.optInt("popup");

						jo.putOpt("response", jres);
						jo.putOpt("raw_info", ClientLogUtils.serverApiRawInfo(item.url, new String[]{"code",
								String.valueOf(code),
								"subcode", String.valueOf(subcode)}));

						// Saved before any branch, so every parsed reply is logged once. A later
						// parse failure logs again in the catch.
						base.saveClientLog(null, jo.toString());

						// 特殊处理，585回退到旧流程
						if (585 == responseCode && 585 == code && !isClientCheck) {
							UniSdkUtils.w(TAG, "uni_sauth fallback!!!");
							SdkMgr.getInst().setPropInt("UNI_SAUTH_FALLBACK", 1);
							SdkMgr.getInst().setPropStr("NT_ERROR_CODE", String.valueOf(code));
							SdkMgr.getInst().setPropStr("NT_ERROR_SUB_CODE", String.valueOf(subcode));
							SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", statusMsg);
							base.jfCheckRealNameDone(requestCode);
							return false;
						}

						// Stores the server's account_region for the next attempt, then fails this
						// login with E_JF_ACCOUNT_CHANGE_REGION.
						if (SdkMgr.getInst().hasFeature("ENABLE_CHANGE_LOCATION") && 401 == code && 32 == subcode) {
							String account_region = jres.optString("account_region");
							if (!TextUtils.isEmpty(account_region)) {
								SdkMgr.getInst().setPropStr("PLAYER_REGION", account_region);
							}
							
							SdkMgr.getInst().setPropStr("NT_ERROR_CODE", String.valueOf(code));
							SdkMgr.getInst().setPropStr("NT_ERROR_SUB_CODE", String.valueOf(subcode));
							SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", statusMsg);

							resetLoginAndFinish(base, E_JF_ACCOUNT_CHANGE_REGION);
							return false;
						}

						//popup.405.20   自定义msg（弹窗）
						if (405 == code && 20 == subcode) {
							JSONObject channel_msg = jres.optJSONObject("channel_msg");
							// This case shows channel_msg.msg, not the top-level msg that the
							// other popup branches use.
							final String toast = channel_msg != null ? channel_msg.optString("msg") : "";
							if (!TextUtils.isEmpty(toast)
									&& SdkMgr.getInst().getPropInt("DISABLE_LOGIN_LIMIT_DIALOG",0) != 1) {
								((Activity) ctx).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new AlertDialog.Builder(ctx).setMessage(toast).setPositiveButton(android.R.string.ok, null).show();
									}
								})
								;
							}

							SdkMgr.getInst().setPropStr("NT_ERROR_CODE", String.valueOf(code));
							SdkMgr.getInst().setPropStr("NT_ERROR_SUB_CODE", String.valueOf(subcode));
							SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", statusMsg);
							// Like 403, 404 and 450 below, this reports the shared error number
							// and stores the server's status text as the login error message.
							resetLoginAndFinish(base, E_JF_LOG_KEY_EMPTY);
							return false;
						}

						//popup.403
						if (403 == code && 10 == subcode) {
							if (!TextUtils.isEmpty(msg)
									&& SdkMgr.getInst().getPropInt("DISABLE_ACCOUNT_BLOCKED_DIALOG",0) != 1) {
								((Activity) ctx).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
									}
								})
								;
							}

							SdkMgr.getInst().setPropStr("NT_ERROR_CODE", String.valueOf(code));
							SdkMgr.getInst().setPropStr("NT_ERROR_SUB_CODE", String.valueOf(subcode));
							SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", statusMsg);
							//popup.已封号确认会话  403
							resetLoginAndFinish(base, E_JF_LOG_KEY_EMPTY);
							return false;
						}


						//popup.404
						if (404 == code && 0 == subcode) {
							if (!TextUtils.isEmpty(msg)
									&& SdkMgr.getInst().getPropInt("DISABLE_USER_INACTIVED_DIALOG",0) != 1) {
								((Activity) ctx).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
									}
								})
								;
							}


							SdkMgr.getInst().setPropStr("NT_ERROR_CODE", String.valueOf(code));
							SdkMgr.getInst().setPropStr("NT_ERROR_SUB_CODE", String.valueOf(subcode));
							SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", statusMsg);
							//popup.未激活确认会话 404
							resetLoginAndFinish(base, E_JF_LOG_KEY_EMPTY);
							return false;
						}

						//popup.450
						if (450 == code && 7 == subcode) {
							if (!TextUtils.isEmpty(msg)
									&& SdkMgr.getInst().getPropInt("DISABLE_CHANNEL_OFFLINE_DIALOG",0) != 1) {
								((Activity) ctx).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
									}
								})
								;
							}


							SdkMgr.getInst().setPropStr("NT_ERROR_CODE", String.valueOf(code));
							SdkMgr.getInst().setPropStr("NT_ERROR_SUB_CODE", String.valueOf(subcode));
							SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", statusMsg);
							resetLoginAndFinish(base, E_JF_LOG_KEY_EMPTY);
							return false;
						}

						// Success: stores the login JSON, syncs the clock, saves the realname and
						// aas messages, then hands requestCode to the real-name step.
						if (200 == code) {
							String unisdk_login_json = jres.optString("unisdk_login_json");
							SdkMgr.getInst().setPropStr("UNISDK_LOGIN_JSON", unisdk_login_json);
							base.setBackSauthLoginJson(unisdk_login_json);
							try {
								if (!TextUtils.isEmpty(unisdk_login_json)) {
									// unisdk_login_json is Base64 text of a UTF-8 JSON object. Any
									// decode or parse failure is only printed and does not stop
									// the success path.
									String unisdk_login_info = new String(Base64.decode(unisdk_login_json, Base64.DEFAULT), "UTF-8");
									if (!TextUtils.isEmpty(unisdk_login_info)) {
										JSONObject jsonObject = new JSONObject(unisdk_login_info);
										long serverTime = jsonObject.optLong("server_time");
										UniSdkUtils.d(TAG, "serverTime = " + serverTime);
										if (serverTime > 0) {
											// The offset is in seconds: server_time 1000 with a
											// local clock of 990000 ms gives 1000 - 990 = 10.
											ApiRequestUtil.setTimestampDiff(serverTime - System.currentTimeMillis() / 1000L);
										}
									}
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
							SdkMgr.getInst().setPropStr("SAUTH_RESPONSE_REALNAME_MSG", jres.optString("realname_msg"));
							SdkMgr.getInst().setPropStr("SAUTH_RESPONSE_AAS_MSG", jres.optString("aas_msg"));
							// With client-side checking on, setLoginSauthInfo is skipped on
							// success.
							if (!isClientCheck) base.setLoginSauthInfo();

							if (isSpecialCheck) {
								base.checkRealName(requestCode);
							} else {
								RealNameFlow.start(base, requestCode);
							}
							return false;
						}

						// Reached only by codes not matched above. The dialog is optional, and the
						// failure is still reported below.
						if (popup == 1) {
							if (!TextUtils.isEmpty(msg)
									&& SdkMgr.getInst().getPropInt("DISABLE_UNISDK_UNISAUTH_DIALOG",0) != 1) {
								((Activity) ctx).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
									}
								});
							}
						}

						try {
							JSONObject jo2 = new JSONObject();
							jo2.putOpt("methodId", "UniSauthDone");
							jo2.putOpt("request", request);
							jo2.putOpt("response", response);
							jo2.putOpt("responseCode", responseCode);
							jo2.putOpt("exception", throwable);
							// Notifies the UniSauthDone extension with the full exchange before
							// the generic failure is recorded.
							SdkMgr.getInst().ntExtendFunc(jo2.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

						SdkMgr.getInst().setPropStr("NT_ERROR_CODE", String.valueOf(code));
						SdkMgr.getInst().setPropStr("NT_ERROR_SUB_CODE", String.valueOf(subcode));
						// Unlike the popup branches, the message holds the whole raw response, not
						// the status field.
						String err = "uni_sauth result code != 200, result:" + response;
						SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", err);
						UniSdkUtils.e(TAG, err);
						resetLoginAndFinish(base, E_JF_LOG_KEY_EMPTY);
					} catch (Exception e) {
						base.saveClientLog(null, jo.toString());

						// Any exception while handling a non-empty reply ends here, including one
						// thrown inside a matched branch.
						SdkMgr.getInst().setPropStr("NT_ERROR_CODE", String.valueOf(E_JF_LOG_KEY_EMPTY));
						String err = "uni_sauth result json exception:" + e.getMessage();
						SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", err);
						UniSdkUtils.d(TAG, err);
						resetLoginAndFinish(base, E_JF_LOG_KEY_EMPTY);
					}
				} else {

					base.saveClientLog(null, jo.toString());

					SdkMgr.getInst().setPropStr("NT_ERROR_CODE", String.valueOf(E_JF_LOG_KEY_EMPTY));
					String err = "uni_sauth result is invalid";
					SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", err);
					UniSdkUtils.d(TAG, err);
					resetLoginAndFinish(base, E_JF_LOG_KEY_EMPTY);
				}
				// Every path returns false.
				return false;
			}
		};

		// The request is queued only when a signing key exists. Without one, the login fails
		// without sending anything.
		String sdk_log_key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
		if (!TextUtils.isEmpty(sdk_log_key)) {
			try {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The signature covers the method, URL and exact body text, so it must match the
				// body set on the item.
				ApiRequestUtil.addSecureHeader(headers,sdk_log_key, item.method, url, postBody.toString(), false);
				item.setHeaders(headers);

				// The request goes on the queue named "PAY". The callback above handles its
				// result.
				HTTPQueue.getInstance("PAY").addItem(item);
			} catch (Exception e) {
				SdkMgr.getInst().setPropStr("NT_ERROR_CODE", String.valueOf(E_JF_LOG_KEY_EMPTY));
				String err = "header signature exception:" + e.getMessage();
				SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", err);
				UniSdkUtils.d(TAG, err);
				resetLoginAndFinish(base, E_JF_LOG_KEY_EMPTY);
			}
		} else {
			SdkMgr.getInst().setPropStr("NT_ERROR_CODE", String.valueOf(E_JF_LOG_KEY_EMPTY));

			String err = "JF_LOG_KEY is empty";
			SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", err);
			UniSdkUtils.d(TAG, err);
			resetLoginAndFinish(base, E_JF_LOG_KEY_EMPTY);
		}

	}

    /**
     * Shared failure exit: clears LOGIN_STAT, SAUTH_STR and SAUTH_JSON on base, then reports
     * errno. Because SAUTH_JSON is cleared, a later retry needs it set again.
     */
    private static void resetLoginAndFinish(SdkBase base, int errno) {
        base.setPropInt("LOGIN_STAT", 0);
        base.setPropStr("SAUTH_STR", null);
        base.setPropStr("SAUTH_JSON", null);
        base.jfCheckRealNameDone(errno);
    }
}
