/* Stand-in for the vivo union SDK's public shortcut callback (outside code, not had here). */
package com.vivo.unionsdk.open;

public interface DynamicShortcutsCallback {
    void onDynamicShortcutsStatus(int status);
}
