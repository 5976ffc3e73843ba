/* Stand-in for the transcoding library's audio strategy (a library that would outgrow its one caller). */
package com.netease.cc.videoedit.transcoder.strategy;

public class DefaultAudioStrategy {
    public final int channels;
    public final int sampleRate;

    private DefaultAudioStrategy(int channels, int sampleRate) {
        this.channels = channels;
        this.sampleRate = sampleRate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int channels;
        private int sampleRate;

        public Builder channels(int channels) { this.channels = channels; return this; }
        public Builder sampleRate(int sampleRate) { this.sampleRate = sampleRate; return this; }
        public DefaultAudioStrategy build() { return new DefaultAudioStrategy(channels, sampleRate); }
    }
}
