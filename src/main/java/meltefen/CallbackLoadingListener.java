/*
 * Bridges the image loader's listener events to an ImageLoadCallback and updates the shared
 * LoadRequest as it goes. Loading start records the URI. Completion, failure and cancellation each
 * set finished before calling the callback, so anyone polling the request sees it end no later
 * than the callback runs.
 */
package meltefen;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Reports the outcome of one load to its ImageLoadCallback.
 */
public class CallbackLoadingListener extends ImageLoadingAdapter {
    public final LoadRequest request;
    public final ImageLoadCallback callback;

    public CallbackLoadingListener(LoadRequest request, ImageLoadCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        request.imageUri = imageUri;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        request.finished = true;
        callback.onLoadSuccess(imageUri, loadedImage);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        request.finished = true;
        // The reason is the name of the FailReason type enum constant.
        callback.onLoadFailed(imageUri, failReason.getType().name());
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        request.finished = true;
        callback.onLoadFailed(imageUri, "CANCELLED");
    }
}
