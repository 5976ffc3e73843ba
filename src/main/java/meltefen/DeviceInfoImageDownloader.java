/*
 * Adds appVersion and deviceSN request headers to each HTTP connection the base downloader opens,
 * and skips any field left null. The fields are read as each connection is created, so setting
 * them later affects only later downloads.
 */
package meltefen;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Image downloader that sends the app version and the device's serial with each request.
 */
public class DeviceInfoImageDownloader extends BaseImageDownloader {
    public String appVersion;
    public String deviceSN;

    public DeviceInfoImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        // The base class opens the connection and applies its own settings before the headers are
        // added.
        HttpURLConnection conn = super.createConnection(url, extra);
        if (appVersion != null) conn.setRequestProperty("appVersion", appVersion);
        if (deviceSN != null) conn.setRequestProperty("deviceSN", deviceSN);
        return conn;
    }
}
