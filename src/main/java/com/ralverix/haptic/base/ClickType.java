/*
 * Enumerates three click kinds, each carrying a fixed integer code that getCode returns.
 */
package com.ralverix.haptic.base;

public enum ClickType {
    SOFT_CLICK(0),DOUBLE_CLICK(1),CLICK(2);

    private final int code;

    ClickType(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
