/* Stand-in for the UniSDK framework's extend-function result codes (outside code, not served). */
package com.netease.ntunisdk;

public enum ExtendCode {
    SUCCESS(0, "success");

    private final int code;
    private final String describe;

    ExtendCode(int code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    public int getCode() { return code; }
    public String getDescribe() { return describe; }
}
