package meltefen;

import java.io.File;

/**
 * Cache folders of the app. rootPath is the app's cache root on external storage, falling back to
 * the internal cache when there is none.
 */
public class CachePaths {
    public static String rootPath = root().getAbsolutePath();

    private static File root() {
        File dir = AppContextHolder.getContext().getExternalCacheDir();
        return dir != null ? dir : AppContextHolder.getContext().getCacheDir();
    }
}
