/*
 * Drives an H.264 encoder that reads frames from an EGL window surface and hands its output to
 * RecordLib. startEncoder configures a MediaCodec in callback mode with this object as callback,
 * wraps its input surface in an NEglCore and makes it current; after drawing, the caller calls
 * renderFrame, which queues a microsecond timestamp, stamps the frame and swaps buffers. In
 * onOutputBufferAvailable the first buffer after a start, or any codec-config buffer, goes to
 * initVideoSpsPps and every other one to addVideoFrame with a queued timestamp that never goes
 * backwards. stopEncoder releases codec, surface and EGL; static CheckSupportedRes picks and
 * caches a size the encoder accepts.
 */
package com.netease.cc.encoder.videoencoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Range;
import android.view.Surface;

import com.netease.cc.RecordConfig;
import com.netease.cc.neglcore.NEglCore;
import com.netease.cc.recordlib.RecordLib;
import com.netease.cc.utils.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class VideoEncoder extends MediaCodec.Callback {

  private static String logTag = "VEnc";

  private RecordConfig config;

  private MediaCodec encoder = null;
  private NEglCore eglCore = null;
  private Surface inputSurface = null;
  /**
   * True until the first output buffer is handled and set again by stopEncoder, so the first
   * output after each start is treated as SPS/PPS even without the codec-config flag.
   */
  private boolean awaitingConfig = true;

  private boolean waitingForKeyFrame = false;
  /**
   * One entry is removed from the front for each non-config output buffer, and the list is cleared
   * in stopEncoder.
   */
  private List<Long> frameTimestamps = new ArrayList<>();// renderFrame 时记录的帧时间戳(us), 按顺序对应编码输出
  private long lastTimestamp = 0; // 上一帧的 timestamp
  /**
   * Set by requestKeyFrame and cleared by renderFrame only once the sync-frame request reaches the
   * codec.
   */
  private boolean keyFrameRequested = false;
  private long startTime; // 编码器启动时的 realtime(ns)

  public VideoEncoder(RecordConfig config) {
    this.config = config;
  }

  /**
   * Maps the requested size, keyed as "width_height" (1280x720 gives "1280_720"), to the size
   * returned for it; null results are not stored, so an unsupported request rescans the codec list
   * each time.
   */
  private static HashMap<String,int[]> resolutionCache = new HashMap<>();

  //基于MediaCodec的硬编码，需要检查硬编码支持的分辨率
  public static int[] CheckSupportedRes(int width, int height) {
    // Before Lollipop the requested size is returned as is, without even rounding or caching.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return new int[] {width, height};
    }

    String key = String.format(Locale.US, "%d_%d",width,height);
    int[] value;
    if (resolutionCache.containsKey(key)) {
      value = resolutionCache.get(key);
      return value;
    }

    // Fast path: a trial encoder starts at the exact size, and odd dimensions are then rounded
    // down, e.g. 1281x721 becomes 1280x720.
    if (checkEncoder(width, height)) {
      value = new int[] {width, height};
      value[0] = value[0] %2==0? value[0]:value[0]-1;
      value[1] = value[1] %2==0? value[1]:value[1]-1;
      resolutionCache.put(key,value);
      return value;
    }

    value = null;
    // Otherwise the first AVC encoder whose capabilities can be read decides the result, since the
    // loop breaks after it either way.
    MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
    MediaCodecInfo[] availableCodecs = codecList.getCodecInfos();
    for (int i = 0; i < availableCodecs.length; i++) {

      MediaCodecInfo codecInfo = availableCodecs[i];
      Set<String> MIMETypeSet = new HashSet<>(Arrays.asList(codecInfo.getSupportedTypes()));

      //编码器检测
      if (codecInfo.isEncoder() && MIMETypeSet.contains(MediaFormat.MIMETYPE_VIDEO_AVC)) {
        //进行视频分辨率检测，获取该编码器支持的视频分辨率范围
        try {
          MediaCodecInfo.VideoCapabilities videoCapabilities =
            codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities();
          Range<Integer> widthRange = videoCapabilities.getSupportedWidths();
          Range<Integer> heightRange = videoCapabilities.getSupportedHeights();
          Logger.logDebug(logTag, String.format(Locale.US,"CheckSupportedRes:%s " +
            "MIMEType:%s Width:%s, Height:%s", codecInfo.getName(), MediaFormat.MIMETYPE_VIDEO_AVC,
            widthRange.toString(), heightRange.toString()));
          //检测用户传入的width，height是否在范围内
          boolean isWidthContain = widthRange.contains(width);
          boolean isHeightContain = heightRange.contains(height);
          // A size inside both ranges is kept; a dimension below its lower bound with neither
          // above its upper bound also passes the clamp below unchanged.
          if (isWidthContain && isHeightContain) {
            value = new int[2];
            value[0] = width;
            value[1] = height;
            break;
          }
          //如果用户传入的width，height超出编码器支持的最大分辨率范围，则调整到编码器支持的范围内
          int widthUpper = widthRange.getUpper();
          int heightUpper = heightRange.getUpper();
          // Clamping keeps the aspect ratio: 3840x2160 against upper bounds 1920x1088 gives width
          // 1920 and height round(1920/1.778)=1080, which fits; portrait 1080x2400 against the
          // same bounds gives height 1088 and width round(1088*0.45)=490.
          float ratio = (float) width / (float) height;
          // width and height are overwritten here, while the cache key was already built from the
          // requested values.
          if (width > widthUpper || height > heightUpper) {
            if (width > height) {
              width = widthUpper;
              height = Math.round(width / ratio);
              if (height > heightUpper) {
                height = heightUpper;
                width = Math.round(height * ratio);
              }
            } else {
              height = heightUpper;
              width = Math.round(height * ratio);
              if (width > widthUpper) {
                width = widthUpper;
                height = Math.round(width / ratio);
              }
            }
          }
          Logger.logDebug(logTag,String.format(Locale.US,"CheckSupportedRes:%s " +
            "MIMEType:%s Adjusted Width:%d, Adjusted Height:%d", codecInfo.getName(),
            MediaFormat.MIMETYPE_VIDEO_AVC, width, height));
          value = new int[2];
          value[0] = width;
          value[1] = height;
          break;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    // value stays null when no AVC encoder gave readable capabilities; only non-null results are
    // rounded down to even and cached.
    if (value != null) {
      value[0] = value[0]%2==0?value[0]:value[0]-1;
      value[1] = value[1]%2==0?value[1]:value[1]-1;
      resolutionCache.put(key,value);
    }
    return value;
  }

  /**
   * Returns at once if an encoder already exists, so a second startEncoder without stopEncoder
   * keeps the old codec and input surface. A negative keyFrameInterval becomes 1; from API 25 it
   * is set as a float, before that truncated to an int.
   */
  private void configureEncoder(int width, int height, int fps,
                                int vbitrate, float keyFrameInterval) throws IOException {
    if (encoder != null)
      return;
    MediaFormat videoFormat = MediaFormat.createVideoFormat(
      MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
    videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
      MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, vbitrate);
    videoFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
      MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
    videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
      videoFormat.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL,keyFrameInterval >= 0 ? keyFrameInterval : 1);
    } else {
      videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,(int)keyFrameInterval < 0 ? 1 : (int)keyFrameInterval);
    }
    Logger.logDebug(logTag,String.format(Locale.US,
      "Width-%d Height-%d Fps-%d Vbr-%d",width,height,fps,vbitrate));
    Logger.logDebug(logTag,"Keyframe interval "+keyFrameInterval);
    Logger.logDebug(logTag,"Video Format "+videoFormat);
    encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
    // In callback mode setCallback must come before configure; output then arrives through
    // onOutputBufferAvailable instead of being polled.
    encoder.setCallback(this);
    encoder.configure(videoFormat,null,null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    // MediaCodec requires the input surface to be created after configure and before start.
    inputSurface = encoder.createInputSurface();
    encoder.start();
  }

  /**
   * Probes one size by configuring and starting a real AVC encoder with fixed settings (1 Mbit/s,
   * 15 fps, 1 s key-frame interval); any Throwable yields false, and the codec is stopped and
   * released in the finally block.
   */
  private static boolean checkEncoder(int width, int height) {
    boolean success = false;
    int vbitrate = 1024*1024;
    int fps = 15;
    int keyFrameInterval = 1;
    MediaCodec codec = null;
    try {
      MediaFormat videoFormat = MediaFormat.createVideoFormat(
        MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
      videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
      videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, vbitrate);
      videoFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
        MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
      videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
        videoFormat.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
      } else {
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
      }
      Logger.logDebug(logTag, String.format(Locale.US,
        "CheckEncoder Width-%d Height-%d Fps-%d Vbr-%d", width, height, fps, vbitrate));
      Logger.logDebug(logTag, "Keyframe interval " + keyFrameInterval);
      Logger.logDebug(logTag, "Video Format " + videoFormat);
      codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
      codec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      codec.start();
      success = true;
    } catch (Throwable e) {
      Logger.logInfo(logTag, "CheckEncoder Start Exception " + e.toString());
    } finally {
      try {
        if (codec != null) {
          codec.stop();
        }
      } catch (Throwable e) {
        Logger.logInfo(logTag, "CheckEncoder Stop Exception " + e.toString());
      }
      // Release sits in its own try so a failing stop does not skip it.
      try {
        if (codec != null) {
          codec.release();
        }
      } catch (Throwable e) {
        Logger.logInfo(logTag, "CheckEncoder Stop Exception " + e.toString());
      }
    }
    Logger.logDebug(logTag, String.format(Locale.US, "checkEncoder MIMEType:%s Width:%d, Height:%d is %s",
      MediaFormat.MIMETYPE_VIDEO_AVC, width, height, (success ? "OK" : "Not OK")));
    return success;
  }

  /**
   * Always returns 0; an IllegalStateException from stop is caught on its own so release still
   * runs, and any other failure is only logged.
   */
  public int stopEncoder() {
    try {
      if (encoder != null) {
        try {
          encoder.stop();
        } catch (IllegalStateException ie) {
          Logger.logInfo("[CCR]", "catch IllegalStateException when stop encoder.");
          ie.printStackTrace();
        }
        encoder.release();
        encoder = null;
      }
      // Reset so the next start treats its first output as SPS/PPS and does not pair frames with
      // timestamps queued before the stop.
      awaitingConfig = true;
      frameTimestamps.clear();
      if (inputSurface != null) {
        inputSurface.release();
        inputSurface = null;
      }
      if (eglCore != null) {
        eglCore.release();
        eglCore = null;
      }
      Logger.logDebug(logTag, "Video Encoder Stopped");
    } catch (Throwable e) {
      Logger.logInfo(logTag, "Video Encoder Stop Exception:"+e.toString());
    }

    return 0;
  }

  /**
   * Returns 0 on success and -1 if configuring the codec or creating the EGL core throws; objects
   * created before the failure remain until stopEncoder. An eglShared of 0 falls back to the
   * config's shared context handle, or 0 if there is none.
   */
  public int startEncoder(int width, int height, int fps, int vbitrate, int keyFrameInterval, long eglShared) {
    try {
      configureEncoder(width, height, fps, vbitrate, keyFrameInterval);
      if (eglShared == 0) {
        eglShared = config.getSharedContext() != null ? config.getSharedContext().getNativeHandle() : 0;
      }
      eglCore = new NEglCore(inputSurface, eglShared,  1);
      makeEglCurrent();
      // renderFrame measures frame times from this point, taken after the EGL setup.
      startTime = SystemClock.elapsedRealtimeNanos();
      Logger.logDebug(logTag, "VideoEncoder start. shared context " + eglShared);
    } catch (Exception e) {
      Logger.logDebug(logTag,"VideoEncoder start exception "+e.toString());
      return -1;
    }

    return 0;
  }

  /**
   * 将当前渲染结果提交给编码器, 并在有请求时向编码器请求关键帧
   */
  public void renderFrame () {
    // Before startEncoder or after stopEncoder no frame is submitted and no timestamp is queued,
    // but a pending key-frame request can still be sent.
    if (this.eglCore != null) {
      // Elapsed time since start, e.g. 33,366,000 ns, is queued as 33366 us and set in ns as the
      // surface presentation time, which the swap then submits with the frame.
      long time = SystemClock.elapsedRealtimeNanos() - startTime;
      frameTimestamps.add(time/1000); // 保存 us 级别的 timestamp
      eglCore.setPresentationTime(time);
      eglCore.swapBuffers();
    }
    // The flag is cleared only when setParameters succeeds, so a failed request, or one made while
    // no encoder runs, is retried on the next frame.
    if (keyFrameRequested && encoder != null) {
      Bundle bundle = new Bundle();
      bundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
      try {
        encoder.setParameters(bundle);
        keyFrameRequested = false;
        Logger.logDebug(logTag, "[KeyFrame] Req Key Frame");
      } catch (MediaCodec.CodecException e) {
        Logger.logInfo(logTag, "MediaCodec SetParameters SYNC_FRAME Failed: " + e.getMessage());
      }
    }
  }
  
  /**
   * eglCore must exist, so calling this before startEncoder or after stopEncoder throws a
   * NullPointerException.
   */
  public void makeEglCurrent() {
    eglCore.makeCurrent();
  }

  public void requestKeyFrame () {
    keyFrameRequested = true;
  }

  @Override
  public void onInputBufferAvailable(MediaCodec codec, int index) {
    Logger.logDebug(logTag, "onInputBufferAvailable " + index);
  }

  @Override
  public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
    ByteBuffer buf = encoder.getOutputBuffer(index);
    if (awaitingConfig || (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
      awaitingConfig = false;
      int ret = RecordLib.initVideoSpsPps(buf, info.offset, info.size);
      Logger.logDebug(logTag, "Init SPS PPS Buffer " + (ret == 0 ? "Suc" : ("Fail "+ ret)));
    } else {
      long timestamp = info.presentationTimeUs;
      // With an empty queue the codec's own presentation time is used.
      if (!frameTimestamps.isEmpty()) {
        timestamp = frameTimestamps.remove(0);
      }

      // 保证时间戳单调递增
      if (timestamp < lastTimestamp) {
        timestamp = lastTimestamp + 1000;
      }
      // A timestamp ahead of the codec's presentation time is also replaced by last + 1000 us,
      // e.g. codec 50000, queued 66000 and last 33000 give 34000, so a queued value survives only
      // between the last timestamp and the codec time.
      if (info.presentationTimeUs < timestamp) {
        timestamp = lastTimestamp + 1000;
      }
      lastTimestamp = timestamp;

      boolean isKeyFrame = ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
      if (waitingForKeyFrame && isKeyFrame) {
        waitingForKeyFrame = false;
        Logger.logDebug(logTag, "Get Key Frame "+ info.presentationTimeUs + " "+timestamp);
      }

      // Integer division truncates, so 33366 us is passed as 33 ms; both the codec time and the
      // adjusted time are sent.
      RecordLib.addVideoFrame(buf, info.offset, info.size,
        info.presentationTimeUs/1000, //us -> ms
        timestamp/1000,  //us -> ms
        (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
    }
    // Each output buffer goes back to the codec after handling, with render false since the
    // encoder has no output surface.
    encoder.releaseOutputBuffer(index, false);
  }

  @Override
  public void onError(MediaCodec codec, MediaCodec.CodecException e) {

  }

  @Override
  public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {

  }
}
