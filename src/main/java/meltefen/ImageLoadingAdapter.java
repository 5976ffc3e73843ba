package meltefen;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loading listener whose callbacks do nothing until a subclass overrides them.
 */
public class ImageLoadingAdapter extends SimpleImageLoadingListener {
}
