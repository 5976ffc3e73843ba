/*
 * Stand-in for vivo's network-turbo system service (a device service, not rebuilt here), with the
 * static methods VturboNetworkProxy looks up. It keeps the event registrations per handler (at most
 * DEFAULT_PER_PID_REGISTRATION_LIMIT for this process) and answers the info Bundles from its own
 * state: no network quality measured yet, no carrier limit, no dual-data support. The licence check
 * always refuses: a valid licence mask answers RESULT_CODE_ERROR_NOT_AUTH.
 */
package android.telephony.vturbo;

import android.os.Bundle;
import android.os.Handler;

import com.vivo.vturbo.VturboNetworkConstantsProxy;

import java.util.HashMap;
import java.util.Map;

public class VTurboNetworkManagerEx implements VturboNetworkConstantsProxy {
    private static final Map<Handler, Integer> REGISTRATIONS = new HashMap<>();

    static synchronized int registerVTurboNetworkEvents(Handler handler, int events) {
        if (handler == null || events == EVENT_VTURBO_NETWORK_NONE || (events & ~EVENT_ALL) != 0) {
            return RESULT_CODE_ERROR_PARAM_INVALID;
        }
        if (!REGISTRATIONS.containsKey(handler) && REGISTRATIONS.size() >= DEFAULT_PER_PID_REGISTRATION_LIMIT) {
            return RESULT_CODE_ERROR_LISTEN_REACH_LIMITED;
        }
        REGISTRATIONS.put(handler, events);
        return RESULT_CODE_SUCCESS;
    }

    static synchronized int unregisterVTurboNetworkEvents(Handler handler) {
        return REGISTRATIONS.remove(handler) != null ? RESULT_CODE_SUCCESS : RESULT_CODE_ERROR_PARAM_INVALID;
    }

    static String getVTurboNetworkVersion() {
        return "1.0";
    }

    static Bundle getVTurboNetworkQoEInfo() {
        Bundle b = new Bundle();
        b.putInt(QOE_KEY_LEVEL, QOE_LEVEL_UNKNOWN);
        b.putInt(QOE_KEY_SUBID, SUBID_INVALID);
        return b;
    }

    static Bundle getVTurboNetworkSystemInfo() {
        Bundle b = new Bundle();
        b.putBoolean(SYSTEM_INFO_SUPPORT_DUAL_DATA, false);
        return b;
    }

    static Bundle getVTurboNetworkCarrierInfo() {
        Bundle limit = new Bundle();
        limit.putLong(CARRIER_INFO_SPEED_LIMIT_KEY_AMBR_UP, 0);
        limit.putLong(CARRIER_INFO_SPEED_LIMIT_KEY_AMBR_DL, 0);
        Bundle b = new Bundle();
        b.putBoolean(CARRIER_INFO_OVERDUE_KEY_ID, false);
        b.putInt(CARRIER_INFO_SUBID_KEY_ID, SUBID_INVALID);
        b.putBundle(CARRIER_INFO_SPEED_LIMIT_KEY_ID, limit);
        return b;
    }

    static int checkVTurboNetworkAuthenticated(int licenseType) {
        if (licenseType == 0 || (licenseType & ~LICENSE_ALL) != 0) return RESULT_CODE_ERROR_PARAM_INVALID;
        return RESULT_CODE_ERROR_NOT_AUTH;
    }

    static int getVTurboNetworkCurProcDualDataUsable() {
        return getVTurboNetworkSystemInfo().getBoolean(SYSTEM_INFO_SUPPORT_DUAL_DATA)
                ? RESULT_CODE_SUCCESS : DUAL_DATA_ERROR_DEVICE_NOT_SUPPORT;
    }
}
