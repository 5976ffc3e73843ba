/*
 * Wraps an image loader request in an RxJava source, so each subscription starts a new load of the
 * stored url and a BitmapLoadListener feeds the emitter.
 */
package meltefen;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 扩展ImageLoader.loadImage操作为RX管道
 */
public final class BitmapLoadOnSubscribe implements ObservableOnSubscribe<Bitmap> {
    public final String url;

    public BitmapLoadOnSubscribe(String url) {
        this.url = url;
    }

    @Override
    public void subscribe(ObservableEmitter<Bitmap> emitter) {
        // No target size is passed. The loader must already have been set up by initImageLoader.
        ImageLoader.getInstance().loadImage(url, null, ImageLoaderBase.defaultOptions,
                new BitmapLoadListener(this, emitter));
    }

}
