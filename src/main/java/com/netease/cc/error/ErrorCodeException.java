/*
 * Throwable carrying an integer error code, which its message also includes as "error code N".
 */
package com.netease.cc.error;

public class ErrorCodeException extends Throwable {
    public ErrorCodeException(int code) {
        super("error code " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    private int code = 0;

}
