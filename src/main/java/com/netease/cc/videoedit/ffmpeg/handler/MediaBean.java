/*
 * Plain holder filled by JsonParseTool.parseMediaFormat, with one slot for each kind of stream.
 * The nested beans expose only getters, and their fields are package-private, so only code in this
 * package sets them. Frame rates are stored as doubles that are already divided out, and profile
 * is stored as text rather than as a number.
 */
package com.netease.cc.videoedit.ffmpeg.handler;

/**
 * A probed media file: its first video and first audio stream, null when absent.
 */
public class MediaBean {
    private VideoBean videoBean;
    private AudioBean audioBean;

    public VideoBean getVideoBean() { return videoBean; }
    public void setVideoBean(VideoBean videoBean) { this.videoBean = videoBean; }
    public AudioBean getAudioBean() { return audioBean; }
    public void setAudioBean(AudioBean audioBean) { this.audioBean = audioBean; }

    public static class VideoBean {
        String videoCodec;
        /** The H.264 profile idc as text, e.g. "100" for High. */
        String profile;
        int level;
        /**
         * Both rates come from JsonParseTool.rate, so an unreadable fraction or a zero denominator
         * is stored as 0.
         */
        double frameRate;
        double avgFrameRate;
        int width;
        int height;

        public String getVideoCodec() { return videoCodec; }
        public String getProfile() { return profile; }
        public int getLevel() { return level; }
        public double getFrameRate() { return frameRate; }
        public double getAvgFrameRate() { return avgFrameRate; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
    }

    public static class AudioBean {
        String audioCodec;
        int sampleRate;
        int channels;
        /**
         * Holds the text "null", not a Java null, when the probe gave no layout.
         */
        String channelLayout;

        public String getAudioCodec() { return audioCodec; }
        public int getSampleRate() { return sampleRate; }
        public int getChannels() { return channels; }
        public String getChannelLayout() { return channelLayout; }
    }
}
