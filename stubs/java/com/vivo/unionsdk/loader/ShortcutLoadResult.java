/* Stand-in for the vivo union SDK's load result (outside code, not had here): the loaded items. */
package com.vivo.unionsdk.loader;

public class ShortcutLoadResult {
    private final Object data;

    public ShortcutLoadResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
