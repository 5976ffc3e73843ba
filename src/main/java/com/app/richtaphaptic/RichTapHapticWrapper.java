package com.app.richtaphaptic;

import android.content.Context;

import com.ralverix.haptic.RichTapUtils;

/**
 * Wrapper around RichTapUtils.
 */
public final class RichTapHapticWrapper {

    /** Returns true if the device supports RichTap haptics */
    public boolean deviceSupportsRichTapEffect() {
        return RichTapUtils.getInstance().isSupportedRichTap();
    }

    /** Initialize the RichTap engine */
    public void init(Context context) {
        RichTapUtils.getInstance().init(context);
    }

    /** Shut down the RichTap engine */
    public void unInit() {
        RichTapUtils.getInstance().quit();
    }

    /** Play a haptic effect from a file */
    public void playHaptic(String fileName, int frequency, int bpm, int milliseconds) {
        // The last argument to playHaptic is always 0 here.
        RichTapUtils.getInstance().playHaptic(fileName, frequency, bpm, milliseconds, 0);
    }

    /** Play a built-in prebaked effect by ID */
    public void playPrebakeById(int prebakeId, int repetition) {
        // An ID outside 10001–10050 or a repetition outside 1–255 is dropped silently, with no
        // error and no playback.
        if (prebakeId >= 10001 && prebakeId <= 10050) {
            if (repetition >= 1 && repetition <= 255) {
                RichTapUtils.getInstance().playExtPrebaked(prebakeId, repetition);
            }
        }
    }

    /** Stop playback */
    public void stop() {
        RichTapUtils.getInstance().stop();
    }
}
