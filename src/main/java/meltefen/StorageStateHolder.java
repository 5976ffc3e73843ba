package meltefen;

/**
 * External storage state as read once by ImageLoaderHelper.initImageLoader.
 */
public class StorageStateHolder {
    public static String externalStorageState;
}
