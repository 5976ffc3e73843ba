/*
 * Drives video editing through native routines for trimming, merging and audio mixing, and adds
 * Java paths that transcode with a MediaCodec-based transcoder and save a cover image from a
 * video. The static block loads three native libraries before any native method runs.
 * probeMediaInfo turns a probe of a file into a flat JSON object, which transcodeVideoByMediaCodec
 * reads to pick audio format and frame size from a reference video. getCover pulls frames, rejects
 * black ones through blackBmpCheck, and writes the chosen frame with saveBmpToFile. Transcoder
 * events reach the listener given to setListener, which the callbacks call without a null check.
 */
package com.netease.cc.videoedit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.cc.videoedit.ffmpeg.FFmpegCmd;
import com.netease.cc.videoedit.ffmpeg.FFmpegUtil;
import com.netease.cc.videoedit.ffmpeg.FileUtil;
import com.netease.cc.videoedit.ffmpeg.handler.FFmpegHandler;
import com.netease.cc.videoedit.ffmpeg.handler.JsonParseTool;
import com.netease.cc.videoedit.ffmpeg.handler.MediaBean;
import com.netease.cc.videoedit.transcoder.Transcoder;
import com.netease.cc.videoedit.transcoder.TranscoderListener;
import com.netease.cc.videoedit.transcoder.TranscoderOptions;
import com.netease.cc.videoedit.transcoder.sink.DefaultDataSink;
import com.netease.cc.videoedit.transcoder.strategy.DefaultAudioStrategy;
import com.netease.cc.videoedit.transcoder.strategy.DefaultVideoStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrimVideo {

    /**
     * Distinct bit values for the flags argument of merge; mergeVideoList passes its flag through
     * unchanged.
     */
    public static final int MERGE_FLAG_NO_AUDIO = 0x01;
    public static final int MERGE_FLAG_NO_VIDEO = 0x02;

    private static final String TAG = "TrimVideo";
    /**
     * Receives the events that transcodeVideoByMediaCodec relays for each file, so with several
     * inputs the completion, cancel or failure callback fires per file rather than once for the
     * whole call.
     */
    public interface TrimVideoListener {
        public void onTranscodeProgress(double progress);
        public void onTranscodeCompleted(int result);
        public void onTranscodeCanceled();
        public void onTranscodeFailed(Throwable exception);
    }

    private TrimVideoListener mListener;

    /**
     * Bound to the main looper, so messages posted through it run on the UI thread; it is handed
     * to the FFmpegHandler built in the constructor.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) ;

    private FFmpegHandler ffmpegHandler;

    private boolean isJointing = false;

    public native int trim(String videoPath, String outPath, int startTime,int endTime);

    public native int merge(String videoList, String outPath, int flags);

    public native int mixaudio(String videoPath, String audioPath, String outPath, double original, double audio,
                        boolean isVolumeRatio, long startTime, long endTime,int loop);

    public native int addaudio(String videoPath, String audioPath, String outPath);

    public native void enableNativeLog(int enable);

    /**
     * Converts the flag to the 1 or 0 the native side takes.
     */
    public void enableLog(boolean enable){
        enableNativeLog(enable?1:0);
    }

    public String getSDCartPath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public TrimVideo() {
        ffmpegHandler = new FFmpegHandler(mHandler);
    }

    static {
        // The three libraries load in this order once per class load; a failure is only printed,
        // so the first native call then throws UnsatisfiedLinkError instead.
        try {
            System.loadLibrary("loghelp");
            System.loadLibrary("ijkffmpeg");
            System.loadLibrary("trimvideo");
        }catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public void setListener(TrimVideoListener listener) {
        mListener = listener;
    }

    /**
     * Needs at least two paths; with fewer it returns false without calling native code. The first
     * path is sent apart from the rest, and true comes back only when merge returns 0.
     */
    public boolean mergeVideoList(ArrayList<String> file_list, String save_path, int flag) {
        int file_num = file_list.size();
        if (file_num < 2) {
            return false;
        }

        int result = -1;

        // For paths a, b, c the string sent is {"first_file":"a","file_list_array":["b","c"]}.
        JSONObject fileListObject = new JSONObject() ;
        String firstFile = file_list.get(0);

        try {
            fileListObject.put("first_file", firstFile);
            JSONArray jsonArray = new JSONArray();
            for(int i = 1; i < file_num; i++) {
                jsonArray.put(file_list.get(i));
            }
            fileListObject.put("file_list_array", jsonArray);

            String jsonStr = fileListObject.toString();
            if(jsonStr != "") {
                Log.d("TrimVideo", "==========" + jsonStr);
                result = merge(jsonStr, save_path, flag);
            } else {
                result = -1;
            }
        } catch (JSONException e) {
            // A JSON error leaves result at -1, so the method reports false.
            e.printStackTrace();
        }
        return result == 0;
    }

    /**
     * Runs a probe command synchronously, parses its output into a MediaBean and copies its fields
     * into a JSON object whose keys all exist from the start with placeholder values. Returns null
     * when parsing yields no bean; a file with no video stream keeps the placeholder video fields,
     * and one without audio keeps the audio defaults, so callers reading with optInt get 0 for
     * them.
     */
    public JSONObject probeMediaInfo(String filePath) {
        String mediaFormat = FFmpegCmd.executeProbeSynchronize(FFmpegUtil.probeFormat(filePath));
        Log.i(TAG, "probe result " + mediaFormat);
        MediaBean mediaBean = JsonParseTool.parseMediaFormat(mediaFormat);
        JSONObject result = null;
        if (mediaBean != null) {
            try {
                result = new JSONObject("{\"video_path\" : \"null\",\"video_codec_name\" : \"null\",\"video_profile_name\" : \"null\",\"video_profile\" : 0,\"video_level\" : 0,\"video_r_frame_rate\" : 0,\"video_avg_frame_rate\" : 0,\"video_codec_time_base\" : 0,\"video_time_base\" : 0,\"video_bitrate\" : 0,\"video_width\" : 0,\"video_height\" : 0,\"audio_codec_name\" : \"null\",\"audio_sample_rate\" : 0,\"audio_time_base\" : 0,\"audio_channels\" : 0,\"audio_channel_layout\" : \"null\",\"flag\" : 0 }");
                if(mediaBean.getVideoBean() != null) {
                    result.put("video_path", filePath);
                    result.put("video_codec_name", mediaBean.getVideoBean().getVideoCodec());
                    result.put("video_profile", mediaBean.getVideoBean().getProfile());
                    // Maps the profile string to a name: 66 gives baseline, 77 main, 100 high, and
                    // 578 or any other value falls back to baseline.
                    switch (mediaBean.getVideoBean().getProfile()){
                        case "66":
                            result.put("video_profile_name", "baseline");
                            break;
                        case "77":
                            result.put("video_profile_name", "main");
                            break;
                        case "100":
                            result.put("video_profile_name", "high");
                            break;
                        case "578":
                            result.put("video_profile_name", "baseline");
                            break;
                        default:
                            result.put("video_profile_name", "baseline");
                    }
                    result.put("video_level", mediaBean.getVideoBean().getLevel());
                    result.put("video_r_frame_rate", mediaBean.getVideoBean().getFrameRate());
                    result.put("video_avg_frame_rate", mediaBean.getVideoBean().getAvgFrameRate());
                    result.put("video_width", mediaBean.getVideoBean().getWidth());
                    result.put("video_height", mediaBean.getVideoBean().getHeight());
                    result.put("flag", 0);
                }
                if(mediaBean.getAudioBean() != null) {
                    result.put("audio_codec_name", mediaBean.getAudioBean().getAudioCodec());
                    result.put("audio_sample_rate", mediaBean.getAudioBean().getSampleRate());
                    result.put("audio_channels", mediaBean.getAudioBean().getChannels());
                    result.put("audio_channel_layout", mediaBean.getAudioBean().getChannelLayout());
                }
            } catch (JSONException e) {
                // A failure after the template is built returns the partly filled object rather
                // than null.
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads every listed key with the throwing getters, so a missing or mistyped key aborts before
     * any native call; in that case, or with a null object, the method returns 0, otherwise it
     * returns the code from mixaudio. Both the absolute and the ratio volumes must be present even
     * though only one pair is used.
     */
    public int mixAudio(JSONObject object) {
        int result = 0;
        if (object != null) {
            try {
                String source_file = object.getString("video_path");
                String bgm_file = object.getString("audio_path");
                String output_file = object.getString("save_path");
                long start_time = object.getLong("start_time");
                long end_time = object.getLong("end_time");
                double original_volume = object.getDouble("video_volume");
                double bgm_volume = object.getDouble("audio_volume");
                int loop =  object.getInt("loop");
                int is_volume_ratio = object.getInt("is_volume_ratio");
                double original_volume_ratio = object.getDouble("video_volume_ratio");
                double bgm_volume_ratio = object.getDouble("audio_volume_ratio");
                // An is_volume_ratio of exactly 1 sends the ratio pair with the ratio flag true;
                // any other value sends the absolute volumes with the flag false.
                if(is_volume_ratio==1)
                    result =  mixaudio(source_file,bgm_file,output_file,original_volume_ratio,
                            bgm_volume_ratio,true,start_time,end_time,loop);
                else
                    result =  mixaudio(source_file,bgm_file,output_file,original_volume,bgm_volume,false,start_time,end_time,loop);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Transcodes each in_files entry to the out_files entry at the same index, matching sample
     * rate, channel count and frame size to a reference video. Returns -100 when the object, its
     * transcode_by_reference_video member or either array is absent, -101 when the array lengths
     * differ and -102 when an input file is missing; otherwise 0. Files are handled one after
     * another: the thread waits for each transcode to end before starting the next, but returns
     * right after starting the last.
     */
    public int transcodeVideoByMediaCodec(JSONObject jsonObject) {

        if (jsonObject == null) {
            Log.e(TAG, "fail to transcode video by ref video. json object is null.");
            return -100;
        }

        JSONObject inner = jsonObject.optJSONObject("transcode_by_reference_video");
        if (inner == null) {
            Log.e(TAG, "transcode_by_reference_video json object is null.");
            return -100;
        }

        final JSONArray outFiles = inner.optJSONArray("out_files");
        final JSONArray inFiles = inner.optJSONArray("in_files");
        String refFile = inner.optString("ref_file", "");
        if (outFiles == null
                || inFiles == null) {
            Log.e(TAG, "none transcode files specified. in[" + inFiles + "] out[" + outFiles + "]");
            return -100;
        }

        if (outFiles.length() != inFiles.length()) {
            Log.e(TAG, "transcode different amount of in files and out files.");
            return -101;
        }

        // the log level is read but not applied
        inner.optInt("log_level");

        JSONObject refVideoInfo = null;
        if (refFile != null) {
            refVideoInfo = probeMediaInfo(refFile);
        }

        int videoBitrate = 0;
        // Fallback values used only when probing the reference fails: 44100 Hz mono audio at
        // 1280x720.
        int sampleRate= 44100;
        int channelCount= 1;
        int width = 1280;
        int height = 720;

        // A probed file without an audio or video stream gives 0 here from the probe template, not
        // the fallback values above.
        if (refVideoInfo != null) {
            sampleRate = refVideoInfo.optInt("audio_sample_rate");
            videoBitrate = refVideoInfo.optInt("video_avg_frame_rate");
            channelCount = refVideoInfo.optInt("audio_channels");
            width = refVideoInfo.optInt("video_width");
            height = refVideoInfo.optInt("video_height");

        } else {
            Log.e(TAG, "Failed to probe reference video. set default sample rate[" + sampleRate + "] and channels[" + channelCount +"].");
        }

        Log.d(TAG, "sample rate-" + sampleRate +
                " fps-" + videoBitrate + " channels-" + channelCount + " width-" + width + " height-" + height);
        final Object lock = new Object();
        int ret = 0;
        for (int i = 0; i < inFiles.length(); i++) {
            String inFile = inFiles.optString(i);
            String outFile = outFiles.optString(i);

            // A missing input returns -102 at once; earlier pairs have already been started and
            // later ones are skipped.
            if (!FileUtil.checkFileExist(inFile)) {
                return -102;
            }

            // Makes sure the output path's directory exists before transcoding begins.
            FileUtil.ensureDir(new File(outFile).getParentFile().getAbsolutePath());
            // Set under the lock when this file's transcode ends, so an end that comes before the
            // wait below is not missed.
            final boolean[] ended = new boolean[1];
            // Audio is converted to the probed channel count and sample rate, and video to exactly
            // the probed frame size, passed as height then width.
            TranscoderOptions.Builder builder = Transcoder.into(new DefaultDataSink(outFile));
            builder.addDataSource(inFile);
            builder.setListener(new TranscoderListener() {
                @Override
                public void onTranscodeProgress(double progress) {
                    mListener.onTranscodeProgress(progress);
                }

                @Override
                public void onTranscodeCompleted(int result) {
                    Log.d(TAG,"[Transcode] completed transcoding.");
                    synchronized (lock) {
                        ended[0] = true;
                        lock.notify();
                    }
                    mListener.onTranscodeCompleted(result);
                }

                @Override
                public void onTranscodeCanceled() {
                    synchronized (lock) {
                        ended[0] = true;
                        lock.notify();
                    }
                    Log.d(TAG,"[Transcode] canceled transcoding.");
                    mListener.onTranscodeCanceled();
                }

                @Override
                public void onTranscodeFailed(Throwable exception) {
                    Log.e(TAG,"[Transcode] failed to transcode.");
                    synchronized (lock) {
                        ended[0] = true;
                        lock.notify();
                    }

                    mListener.onTranscodeFailed(exception);
                }
            })
             .setAudioTrackStrategy(DefaultAudioStrategy.builder()
                    .channels(channelCount)
                    .sampleRate(sampleRate)
                    .build())
              .setVideoTrackStrategy(DefaultVideoStrategy.exact(height, width)
                      .build())
              .transcode();

            // Waiting on every file except the last keeps the transcodes sequential; the final one
            // runs on after return and reports only through the listener. The while loop covers
            // wakeups that come before ended is set, and an interruption ends the wait early so
            // the next file starts.
            if (i < inFiles.length() - 1) {
                synchronized (lock) {
                    try {
                        while (!ended[0]) lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        isJointing = false;
        return ret;
    }

    /**
     * Scales by the same factor on both axes with filtering, so 1920x1080 at 0.5 becomes 960x540,
     * then writes at quality 100, which PNG ignores. Returns false for a null bitmap or empty
     * path, or when any step throws.
     */
    public boolean saveBmpToFile(Bitmap bmp, String outPath, Bitmap.CompressFormat format, float scale) {
        if (bmp == null
                || outPath == null
                || outPath.isEmpty()) {
            return false;
        }

        boolean success = false;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap out = Bitmap.createBitmap(bmp, 0, 0,
                bmp.getWidth(), bmp.getHeight(), matrix, true);
        // The input bitmap is recycled here whatever happens next, so callers must not read or
        // draw it after this call.
        bmp.recycle();

        try {
            File file = new File(outPath);
            // An existing file is removed and recreated empty before the stream opens it.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(outPath);
            out.compress(format, 100, fos);
            fos.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Samples four pixels, the top-left corner, the centre and two random points, and reports
     * black only when all four equal opaque black exactly; a near-black frame counts as not black.
     * Because two points are random, repeated calls on one bitmap can differ. Returns false for a
     * null or recycled bitmap.
     */
    public boolean blackBmpCheck(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }

        Random random = new Random();
        int widthLimit = bmp.getWidth();
        int heightLimit = bmp.getHeight();

        int halfWidth = widthLimit/2;
        int halfHeight = heightLimit/2;
        // Random coordinates range from 0 to width minus 1 and 0 to height minus 1, so they always
        // fall inside the bitmap.
        int rand1 = random.nextInt(widthLimit);
        int rand2 = random.nextInt(widthLimit);
        int rand3 = random.nextInt(heightLimit);
        int rand4 = random.nextInt(heightLimit);

        if (Color.BLACK == bmp.getPixel(0, 0)
                && Color.BLACK == bmp.getPixel(halfWidth, halfHeight)
                && Color.BLACK == bmp.getPixel(rand1, rand3)
                && Color.BLACK == bmp.getPixel(rand2, rand4)) {
            return true;
        }

        return false;
    }

    /**
     * Saves one frame of video_path as the cover at image_path, preferring a frame that
     * blackBmpCheck does not flag. It tries the sync frame at time 0, then up to ten later frames,
     * and if every one is black or null it saves the first frame anyway. Returns false when the
     * object is null, a key is missing, the file cannot be read or the first frame is null.
     */
    public boolean getCover(JSONObject jsonObject) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        int maxRetryCover = 10;

        if (jsonObject != null) {
            try {
                String videoPath = jsonObject.getString("video_path");
                String outPath = jsonObject.getString("image_path");
                // A mode of 0 selects PNG and any other value JPEG.
                int format = jsonObject.getInt("mode");
                float scale = (float) jsonObject.getDouble("scale");

                Log.i(TAG,"video_path is : " + videoPath);
                mmr.setDataSource(new File(videoPath).getAbsolutePath());

                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Duration metadata is in milliseconds and is cut to whole seconds here, so 10500
                // ms gives 10.
                int max_duration = Integer.parseInt(duration) / 1000;

                Log.i(TAG,"video_path is : " + max_duration);

                Bitmap frame = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                Bitmap.CompressFormat saveFormat;

                if (format == 0) {
                    saveFormat = Bitmap.CompressFormat.PNG;
                } else {
                    saveFormat = Bitmap.CompressFormat.JPEG;
                }

                if (frame != null && !blackBmpCheck(frame)) {
                    return saveBmpToFile(frame, outPath, saveFormat, scale);
                } else {
                    if (frame != null) {
                        // first frame is black: try later frames, keeping the first one as fallback
                        for (int i = 1; maxRetryCover > 5; i++) {
                            // The time is i fifths of the duration in whole seconds, converted to
                            // microseconds: with max_duration 10, i from 1 to 5 gives 2, 4, 6, 8
                            // and 10 seconds, that is 2000000 up to 10000000. Integer division
                            // means a clip under 5 seconds asks for time 0 at i=1.
                            Bitmap retryFrame = mmr.getFrameAtTime((i * max_duration /5) * 1000L * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            if (retryFrame != null && !blackBmpCheck(retryFrame)) {
                                return saveBmpToFile(retryFrame, outPath, saveFormat, scale);
                            }
                            maxRetryCover--;
                        }

                        // The counter is at 5 after the first pass, so this pass again tries i
                        // from 1 to 5 at the same times, now with OPTION_CLOSEST, which can return
                        // a non-key frame nearer the requested time.
                        for (int i = 1; maxRetryCover > 0; i++) {
                            Bitmap retryFrame = mmr.getFrameAtTime((i * max_duration /5) * 1000L * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                            if (retryFrame != null && !blackBmpCheck(retryFrame)) {
                                return saveBmpToFile(retryFrame, outPath, saveFormat, scale);
                            }
                            maxRetryCover--;
                        }

                        Log.e(TAG, "get blackbmp as cover");

                        // Every retry was black or null, so the original first frame is written.
                        return saveBmpToFile(frame, outPath, saveFormat, scale);
                    }
                }
            } catch (JSONException | IllegalArgumentException e) {
                // IllegalArgumentException covers an unreadable file and missing duration metadata.
                e.printStackTrace();
            } finally {
                // release can throw IOException on newer platforms; it is ignored so cleanup does
                // not change the result.
                try { mmr.release(); } catch (IOException e) { }
            }
        }

        return false;
    }
}
