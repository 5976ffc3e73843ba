/*
 * Named constants for the network service: bit flags for event and license masks, Bundle key
 * strings, level, scene and message ids, reason codes and call result codes. As interface fields
 * they are implicitly public static final. Javac copies the int and String values into classes
 * that use them, so a changed value reaches those classes only after they are recompiled.
 */
package com.vivo.vturbo;

public interface VturboNetworkConstantsProxy {

    /**
     * register event (bitmap mask)
     */
    int EVENT_VTURBO_NETWORK_NONE = 0;
    /**
     * Each event owns one bit, so masks combine with |. For example QOE_INFO | CARRIER_INFO is 1 |
     * 4 = 5, and a single event is tested with &.
     */
    int EVENT_VTURBO_NETWORK_QOE_INFO = 0x0000_0001;
    int EVENT_VTURBO_NETWORK_PRELOAD = 0x0000_0002;
    int EVENT_VTURBO_NETWORK_CARRIER_INFO = 0x0000_0004;
    /**
     * 1 | 2 | 4 = 7; a new event takes the next free bit, 0x8, and must be added here.
     */
    int EVENT_ALL = EVENT_VTURBO_NETWORK_QOE_INFO |
            EVENT_VTURBO_NETWORK_PRELOAD |
            EVENT_VTURBO_NETWORK_CARRIER_INFO;

    /**
     * license type
     */
    int LICENSE_VTURBO_NETWORK_AWARE = 0x0000_0001;
    int LICENSE_VTURBO_NETWORK_CONCURRENCY = 0x0000_0002;
    /**
     * License bits combine the same way: 1 | 2 = 3.
     */
    int LICENSE_ALL = LICENSE_VTURBO_NETWORK_AWARE | LICENSE_VTURBO_NETWORK_CONCURRENCY;

    /**
     * qoe info keys
     */
    String QOE_KEY_LEVEL = "qoeLevel";
    String QOE_KEY_SUBID = "qoeSubId";

    /**
     * qoe info level
     */
    int QOE_LEVEL_BAD = 1;
    int QOE_LEVEL_GOOD = 2;
    /**
     * -1 is also SUBID_INVALID and several error codes, so compare a value only against constants
     * of the group its key belongs to.
     */
    int QOE_LEVEL_UNKNOWN = -1;

    /**
     * carrier info overdue
     */
    String CARRIER_INFO_OVERDUE_KEY_ID = "carrierInfoOverdue";

    int SUBID_INVALID = -1;

    String CARRIER_INFO_SUBID_KEY_ID = "carrierInfoSubId";

    /**
     * carrier info speed limit
     */
    String CARRIER_INFO_SPEED_LIMIT_KEY_ID = "carrierInfoSpeedLimit";
    String CARRIER_INFO_SPEED_LIMIT_KEY_AMBR_UP = "ambr_up";
    String CARRIER_INFO_SPEED_LIMIT_KEY_AMBR_DL = "ambr_dl";

    /**
     * system info
     */
    String SYSTEM_INFO_SUPPORT_DUAL_DATA = "support_dual_data";

    /**
     * reason code for dualdata support check
     */
    int DUAL_DATA_ERROR_NO_IN_ALLOW_LIST = -3;
    /**
     * Reasons are all negative, from -1 to -7, declared out of numeric order; they do not overlap
     * the -100 range below.
     */
    int DUAL_DATA_ERROR_NOT_DSDA = -4;
    int DUAL_DATA_ERROR_DEVICE_NOT_SUPPORT = -5;
    int DUAL_DATA_ERROR_GET_SUBSIMSUBID_FAIL = -6;
    int DUAL_DATA_ERROR_OTHER_REASON = -7;
    int DUAL_DATA_ERROR_UNSPECIFIED = -1;
    int DUAL_DATA_ERROR_USERSWITCH_DISABLE = -2;

    /**
     * Message Types
     */
    int MESSAGE_ID_SERVICE_RESET = 100;
    /**
     * Message ids run from 100 to 103, with 102 and 103 declared among the preload constants
     * below.
     */
    int MESSAGE_ID_QOE_INFO_NOTIFY = 101;

    int MESSAGE_ID_PRELOAD_NOTIFY = 102;
    /**
     * preload keys
     */
    String PRELOAD_KEY_SCENE = "preloadScene";

    String PRELOAD_TRACE_KEY_ID = "preloadTraceId";

    int MESSAGE_ID_CARRIER_INFO_NOTIFY = 103;

    /**
     * preload scene
     */
    int PRELOAD_SCENE_SUBWAY = 1;
    int PRELOAD_SCENE_COMMUTE = 2;
    int PRELOAD_SCENE_TUNNEL = 3;
    int PRELOAD_SCENE_ELEVATOR = 4;
    int PRELOAD_SCENE_HIGH_SPEED_RAIL = 5;
    int PRELOAD_SCENE_AIRPORT = 6;

    /**
     * preload feedback results
     */
    int APPTOSYS_EVENT_ID_PRELOAD_FEEDBACK = 2;
    /**
     * Event ids 2, 3 and 10 share one numbering, so a new app-to-system event needs an unused id.
     */
    String APPTOSYS_KEY_PRELOAD_FEEDBACK_RESULT = "isSuccess";
    String APPTOSYS_KEY_PRELOAD_FEEDBACK_IS_USED = "isUsed";
    String APPTOSYS_KEY_TRACE_ID = "traceId";
    int APPTOSYS_PRELOAD_FEEDBACK_RESULT_FAIL = 0;
    int APPTOSYS_PRELOAD_FEEDBACK_RESULT_SUCCESS = 1;
    int APPTOSYS_PRELOAD_FEEDBACK_USED = 1;
    int APPTOSYS_PRELOAD_FEEDBACK_RECEIVED = 3;
    int APPTOSYS_PRELOAD_FEEDBACK_RECEIVED_NOT_EXECUTE = 4;

    int APPTOSYS_EVENT_ID_PRELOAD_CACHE_USED = 3;

    /**
     * NET_CONCURRENCY
     */
    int APPTOSYS_EVENT_ID_MUTIL_NET_CONCURRENCY = 10;
    String APPTOSYS_KEY_NET_CONCURRENCY_RESULT = "networkResult";
    String APPTOSYS_KEY_NET_CONCURRENCY_NETWORK_TYPE = "networkType";

    int APPTOSYS_VALUE_NET_CONCURRENCY_RESULT_OK = 0;
    int APPTOSYS_VALUE_NET_CONCURRENCY_RESULT_ERROR = -1;

    int APPTOSYS_VALUE_NET_CONCURRENCY_TYPE_WIFI_USE_DEFAULT = 0;
    int APPTOSYS_VALUE_NET_CONCURRENCY_TYPE_USE_VICE = 1;

    String APPTOSYS_KEY_EVENT_ID = "appToSysEventId";

    /**
     * result code on successful call
     */
    int RESULT_CODE_SUCCESS = 0;
    /**
     * result code on failed call
     */
    int RESULT_CODE_ERROR_UNSPECIFIED = -100;

    /**
     * 0 is success and failures run from -100 down to -109, so any negative value means the call
     * failed.
     */
    int RESULT_CODE_ERROR_SERVICE_NOT_FOUND = -101;
    int RESULT_CODE_ERROR_REMOTE_EXCEPTION = -102;
    int RESULT_CODE_ERROR_PARAM_INVALID = -103;
    int RESULT_CODE_ERROR_SYSTEM_EXCEPTION = -104;

    /**
     * result code related to permission & license
     */
    int RESULT_CODE_ERROR_LACK_PERMISSION = -105;
    int RESULT_CODE_ERROR_AUTH_ERROR = -106;
    int RESULT_CODE_ERROR_NOT_AUTH = -107;

    int RESULT_CODE_ERROR_NOT_FOREGROUND = -108;
    int RESULT_CODE_ERROR_LISTEN_REACH_LIMITED = -109;

    int DEFAULT_PER_PID_REGISTRATION_LIMIT = 6;

}
