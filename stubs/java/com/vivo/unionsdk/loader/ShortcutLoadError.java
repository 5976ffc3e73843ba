/* Stand-in for the vivo union SDK's load error (outside code, not had here): a code and a message. */
package com.vivo.unionsdk.loader;

public class ShortcutLoadError {
    public final int code;
    public final String message;

    public ShortcutLoadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ShortcutLoadError{code=" + code + ", message=" + message + "}";
    }
}
