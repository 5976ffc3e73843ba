/*
 * Stand-in for the CC native video player (a renderer, not rebuilt here). It opens the file, file://
 * URL, http(s) URL or asset it is given (Debian's ffprobe reads the size, rotation and duration) and
 * fails through the error listener for one it cannot open or that holds no video stream. It keeps play,
 * pause, seek, speed, volume, mute, loop and position state from the calls. With raw decoding on, a
 * started player hands its frames as stored to the raw listener as YUV 4:2:0 planes with the clip's
 * rotation, decoded by Debian's ffmpeg at the clip's own rate from the current position, on the
 * player's own thread. Nothing is drawn.
 */
package tv.danmaku.cc.media.player;

import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    private OnErrorListener errorListener;
    private onGetVbrListListener vbrListener;
    private OnRawDecodeListener rawListener;
    private final Map<String, Object> options = new HashMap<>();

    private String source;
    private String input;           // the path or URL that ffprobe and ffmpeg read
    private int width, height, angle;
    private long duration;
    private boolean playing;
    private long position;          // at the last start, pause or seek
    private long startedAt;         // uptime of the last start while playing
    private float speed = 1f;
    private float volume = 1f;
    private int muted;
    private int loopNumber = 1;
    private boolean mediaCodec;
    private boolean renderSurface;
    private int textureId = -1;
    private SurfaceTexture surfaceTexture;
    private int decodeRawData;
    private String currentVbr = "";
    private Process decoding;       // the raw decoder's ffmpeg

    /** The device's first H.264 decoder, or null when it has none. */
    public static String getPreferH264Decoder() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(type)) return info.getName();
            }
        }
        return null;
    }

    public void setOption(int category, String name, long value) { options.put(name, value); }
    public void setAvFormatOption(String name, String value) { options.put(name, value); }
    public void setRenderSurfaceEnabled(boolean enabled) { renderSurface = enabled; }
    public void setMediaCodecEnabled(boolean enabled) { mediaCodec = enabled; }
    public boolean isMediaCodec() { return mediaCodec; }
    public void setSurfaceTexture(SurfaceTexture texture) { surfaceTexture = texture; }
    public void setTextureId(int id) { textureId = id; }
    public int getTextureName() { return textureId; }
    public void updateTextureContent() { }
    public void setDecodeRawData(int on) { decodeRawData = on; }
    public void setRawDecoderListener(OnRawDecodeListener l) { rawListener = l; }
    public void setOnErrorListener(OnErrorListener l) { errorListener = l; }
    public void setOnGetVbrListListener(onGetVbrListListener l) { vbrListener = l; }

    public int StartPlay(String url) {
        return open(url, null);
    }

    public int StartPlay(String url, String src, String urs, long gameUid, String sid, String vbr, String extra, boolean free) {
        int r = open(url, null);
        if (r == 0) {
            currentVbr = vbr == null ? "" : vbr;
            if (vbrListener != null) {
                List<String> list = new ArrayList<>();
                if (!currentVbr.isEmpty()) list.add(currentVbr);
                vbrListener.setVbrList(list, currentVbr);
            }
        }
        return r;
    }

    public int StartPlayFromAssets(AssetManager assets, String name) {
        try (InputStream in = assets.open(name)) {
            File copy = File.createTempFile("asset", "-" + new File(name).getName());
            copy.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(copy)) {
                in.transferTo(out);
            }
            return open(name, copy);
        } catch (Exception e) {
            return fail();
        }
    }

    public int StartPlayFromAssets2(AssetManager assets, String name) {
        return StartPlayFromAssets(assets, name);
    }

    private int open(String url, File file) {
        source = url;
        try {
            if (file == null && url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                input = url;
            } else {
                if (file == null) file = new File(url.startsWith("file://") ? url.substring(7) : url);
                if (!file.canRead()) return fail();
                input = file.getPath();
            }
            if (!probe()) return fail();
        } catch (Exception e) {
            return fail();
        }
        position = 0;
        start();
        return 0;
    }

    private int fail() {
        playing = false;
        if (errorListener != null) errorListener.onError(this, MEDIA_ERROR_IO, 0);
        return MEDIA_ERROR_IO;
    }

    /** Reads the video stream's size and rotation and the duration; false when there is no video stream. */
    private boolean probe() throws Exception {
        width = height = angle = 0;
        duration = 0;
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-rw_timeout", "5000000", "-select_streams", "v:0",
                "-show_entries", "stream=width,height:stream_side_data=rotation:format=duration", "-of",
                "default=nw=1", input).start();
        for (String line : new String(p.getInputStream().readAllBytes()).split("\n")) {
            String[] kv = line.trim().split("=");
            if (kv.length != 2 || kv[1].equals("N/A")) continue;
            if (kv[0].equals("width")) width = Integer.parseInt(kv[1]);
            if (kv[0].equals("height")) height = Integer.parseInt(kv[1]);
            if (kv[0].equals("rotation")) angle = Math.floorMod(Integer.parseInt(kv[1]), 360);
            if (kv[0].equals("duration")) duration = (long) (Double.parseDouble(kv[1]) * 1000);
        }
        return p.waitFor() == 0 && width > 0 && height > 0;
    }

    public synchronized void start() {
        if (playing || source == null) return;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        startDecoder();
    }

    /** Starts (or restarts) the raw decoder at the current position; a no-op without raw decoding. */
    private synchronized void startDecoder() {
        endDecoder();
        if (decodeRawData == 0 || rawListener == null || input == null) return;
        try {
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-noautorotate", "-re", "-ss",
                    String.format(Locale.ROOT, "%.3f", position / 1000.0), "-i", input, "-f", "rawvideo",
                    "-pix_fmt", "yuv420p", "pipe:1").start();
            decoding = p;
            new Thread(() -> decodeRaw(p), "IjkRawDecoder").start();
        } catch (Exception e) {
            // no decoder: the player plays on with no frames
        }
    }

    private synchronized void endDecoder() {
        if (decoding != null) decoding.destroy();
        decoding = null;
    }

    private void decodeRaw(Process p) {
        int ySize = width * height, cSize = (width / 2) * (height / 2);
        byte[] frame = new byte[ySize + 2 * cSize];
        try (DataInputStream in = new DataInputStream(p.getInputStream())) {
            while (true) {
                in.readFully(frame);
                synchronized (this) {
                    if (decoding != p) break;
                }
                rawListener.onRawImageAvailable(ByteBuffer.wrap(frame, 0, ySize).slice(), width,
                        ByteBuffer.wrap(frame, ySize, cSize).slice(), width / 2,
                        ByteBuffer.wrap(frame, ySize + cSize, cSize).slice(), width / 2,
                        width, height, frame.length, angle);
            }
        } catch (Exception e) {
            // end of the media, or the player was stopped
        } finally {
            p.destroy();
        }
    }

    public synchronized void pause() {
        position = getCurrentPosition();
        playing = false;
        endDecoder();
    }

    public synchronized void stop() {
        playing = false;
        position = 0;
        endDecoder();
    }

    public void stopPlay() {
        stop();
    }

    public synchronized void release() {
        stop();
        source = null;
        input = null;
    }

    public synchronized boolean isPlaying() { return playing; }

    public synchronized void seekTo(long ms) {
        position = Math.max(0, duration > 0 ? Math.min(ms, duration) : ms);
        startedAt = SystemClock.uptimeMillis();
        if (playing) startDecoder();
    }

    public synchronized long getCurrentPosition() {
        if (!playing) return position;
        long now = position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        if (duration <= 0) return now;
        return loopNumber == 0 ? now % duration : Math.min(now, duration);
    }

    public long getDuration() { return duration; }
    public int getVideoWidth() { return width; }
    public int getVideoHeight() { return height; }
    public String getCurrentPlayVbr() { return currentVbr; }

    public synchronized void setSpeed(float s) {
        position = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        speed = s;
    }

    public float getSpeed() { return speed; }
    public void setVolume(float left, float right) { volume = left; }
    public float getVolume() { return volume; }
    public void setMuted(int m) { muted = m; }
    public int getMuted() { return muted; }

    /** 0 loops without end; n plays n times. */
    public void setLoopLocalFileNumber(int n) { loopNumber = n; }
    public int getLoopLocalFileNumber() { return loopNumber; }
}
