/*
 * Stand-in for the vivo union SDK's shortcut request builder (outside code, not had here): the
 * intent a shortcut launches, which opens this app at the shortcut's id.
 */
package com.vivo.unionsdk.loader;

import android.content.Intent;
import android.net.Uri;

public class ShortcutRequestBuilder {
    public Intent build(String id) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("vivounion://shortcut/" + Uri.encode(id)));
    }
}
