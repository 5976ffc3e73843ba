package meltefen;

import android.graphics.Bitmap;

/**
 * Outcome of ImageLoaderHelper.loadImageWithCallback.
 */
public interface ImageLoadCallback {
    void onLoadSuccess(String imageUri, Bitmap bitmap);

    /**
     * reason is the failure type's name (IO_ERROR, DECODING_ERROR, ...), or "CANCELLED".
     */
    void onLoadFailed(String imageUri, String reason);
}
