/*
 * Sets up the shared Universal Image Loader singleton and offers static helpers that display
 * images in views, load them with a callback, or load them as an RxJava Observable.
 * initImageLoader has to run before any helper, because each helper goes through
 * ImageLoader.getInstance(). It uses a disk cache under external storage when that storage is
 * mounted and the folder can be read and written. It also installs a downloader that carries the
 * device serial and sets the memory cache limits.
 */
package meltefen;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ImageLoaderHelper extends ImageLoaderBase {

    /**
     * A null callback gives a null listener, so the image is still loaded and cached but nobody is
     * told.
     */
    public static void loadImageWithCallback(String imgPath, final ImageLoadCallback callback) {
        LoadRequest loadRequest = new LoadRequest();

        ImageLoader.getInstance().loadImage(imgPath, defaultOptions,
                callback == null ? null : new CallbackLoadingListener(loadRequest, callback));
    }

    public static void initImageLoader(String logTag) {
        // The storage state is read only once and then kept in the holder, so later calls reuse
        // the first value.
        if (StorageStateHolder.externalStorageState == null) {
            StorageStateHolder.externalStorageState = Environment.getExternalStorageState();
        }

        File fImageCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(StorageStateHolder.externalStorageState)) {
            fImageCacheDir = new File(CachePaths.rootPath + "/images");
            // A failed mkdirs is only logged; the read and write check below then decides whether
            // the folder is used.
            if (!(fImageCacheDir.isDirectory() && fImageCacheDir.exists())) {
                boolean ok = fImageCacheDir.mkdirs();
                if (!ok) {
                    CLog.w(logTag, "new IMAGES_DIRECTORY failed!");
                }
            }

            // If the folder cannot be read or written, no disk cache is set.
            if (!fImageCacheDir.canRead() || !fImageCacheDir.canWrite()) {
                fImageCacheDir = null;
            }
        }

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                AppContextHolder.getContext()).threadPriority(Thread.NORM_PRIORITY);

        if (fImageCacheDir != null) {
            LruDiskCache diskCache = null;
            try {
                // Caps the disk cache at 50 * 1024 * 1024 = 52,428,800 bytes, with file names
                // built from the image URI's hash code.
                diskCache = new LruDiskCache(fImageCacheDir, new HashCodeFileNameGenerator(),
                        50 * 1024 * 1024);
            } catch (Exception e) {
                CLog.e(logTag, "new LruDiskCache error", e);
            }
            config.diskCache(diskCache);
        }
        // Queued requests run in arrival order on a pool of three threads, as set below.
        config.tasksProcessingOrder(QueueProcessingType.FIFO);
        DeviceInfoImageDownloader dInfo = new DeviceInfoImageDownloader(
                AppContextHolder.getContext());
        String deviceSN = AppConfig.getDeviceSN();
        // Every download request goes through this downloader, which holds a fixed app version and
        // the device serial.
        dInfo.appVersion = "0.0.1";
        dInfo.deviceSN = deviceSN;
        config.imageDownloader(dInfo);
        // Images decoded for the memory cache are limited to 480 by 800 pixels.
        config.memoryCacheExtraOptions(480, 800);
        config.threadPoolSize(3);
        // 8 * 1048576 = 8,388,608 bytes of memory cache, with the least recently used entries
        // evicted first.
        config.memoryCache(new LRULimitedMemoryCache(8 * 1048576));
        config.memoryCacheSize(8 * 1048576);
        // Keeps only one decoded size per URI in memory.
        config.denyCacheImageMultipleSizesInMemory();
        ImageLoaderConfiguration imageloader = config.build();
        ImageLoader.getInstance().init(imageloader);
        // Turns off the library's own logging.
        L.writeLogs(false);
    }

    public static void displayImage2(String imgPath, ImageView iv) {
        ImageLoader.getInstance().displayImage(imgPath, iv, defaultOptions);
    }

    public static void displayImageWithPlaceholder(ImageView iv, String imagePath, int errorBgResId) {
        DisplayImageOptions options;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Copies baseOptions, then uses one resource for loading, empty URI and failure;
        // power-of-two sampling decodes at 1/2, 1/4 and so on.
        options = builder.cloneFrom(baseOptions)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnLoading(errorBgResId)
                .showImageForEmptyUri(errorBgResId)
                .showImageOnFail(errorBgResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().displayImage(imagePath, iv, options, null);
    }

    /**
     * Rx加载图片
     *
     * @param url 地址
     * @return 返回可观察变量
     */
    public static Observable<Bitmap> loadBitmap(String url) {
        // The load request is made on an io scheduler thread when the Observable is subscribed.
        return Observable.create(new BitmapLoadOnSubscribe(url)).subscribeOn(Schedulers.io());
    }
}
