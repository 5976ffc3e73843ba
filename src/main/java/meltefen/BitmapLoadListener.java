/*
 * Turns image loader callbacks into RxJava emitter events: a cancel completes with no value, a
 * finished load emits the bitmap and then completes, and a failure becomes an error.
 */
package meltefen;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.cc.common.log.CLog;
import com.nostra13.universalimageloader.core.assist.FailReason;

import io.reactivex.ObservableEmitter;

/**
 * 图片加载监听类，负责将图片加载过程数据传给onSubscribe
 */
public class BitmapLoadListener extends ImageLoadingAdapter {
    public final ObservableEmitter<? super Bitmap> emitter;

    public BitmapLoadListener(BitmapLoadOnSubscribe onSubscribe, ObservableEmitter<? super Bitmap> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // A cancelled load completes the stream without a value, so subscribers see an empty
        // result instead of an error.
        emitter.onComplete();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage == null) {
            CLog.d("GameHighlight", "url:%s empty", imageUri);
        }

        // The value is emitted even when null; only a debug log records the empty result.
        emitter.onNext(loadedImage);
        emitter.onComplete();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The error is the cause carried by the loader's FailReason.
        emitter.onError(failReason.getCause());

    }

}
