package com.netease.Player;

/**
 * Supplied by the game: how the video of the given size is fitted, as {scaleX, scaleY, offsetX,
 * offsetY} of the texture coordinates.
 */
public interface CCPlayerUtilsInterface {
    float[] GetScaleAndOffset(int width, int height);
}
