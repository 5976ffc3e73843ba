/* Stand-in for the vivo union SDK's shortcut data listener (outside code, not had here). */
package com.vivo.unionsdk.loader;

public interface ShortcutLoadListener {
    void onDataLoadFailed(ShortcutLoadError error);

    void onDataLoadSucceeded(ShortcutLoadResult result);
}
