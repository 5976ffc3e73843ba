package meltefen;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options shared by the image helpers.
 */
public class ImageLoaderBase {

    /**
     * Base of the per-call options: memory and disk caching, EXIF orientation applied.
     */
    public static final DisplayImageOptions baseOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    /**
     * Options for plain loads and displays.
     */
    public static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cloneFrom(baseOptions)
            .build();
}
