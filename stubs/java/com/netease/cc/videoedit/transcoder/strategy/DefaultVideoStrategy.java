/* Stand-in for the transcoding library's video strategy (a library that would outgrow its one caller):
 * an exact output size, given height first. */
package com.netease.cc.videoedit.transcoder.strategy;

public class DefaultVideoStrategy {
    public final int width;
    public final int height;

    private DefaultVideoStrategy(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static Builder exact(int height, int width) {
        return new Builder(width, height);
    }

    public static class Builder {
        private final int width;
        private final int height;

        Builder(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public DefaultVideoStrategy build() { return new DefaultVideoStrategy(width, height); }
    }
}
