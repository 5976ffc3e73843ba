package com.ralverix.haptic;

import android.content.Context;

import com.ralverix.haptic.base.HapticEngine;
import com.ralverix.haptic.base.PrebakedEffectTable;
import com.richtap.vibrator.RichTapVibrator;

import java.io.File;

/**
 * Entry point of the RichTap haptics: one engine for the app, built on init.
 */
public class RichTapUtils {
    private static final RichTapUtils INSTANCE = new RichTapUtils();

    private HapticEngine engine;
    private RichTapVibrator device;

    public static RichTapUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        engine = HapticEngine.getInstance(context);
        device = RichTapVibrator.getInstance(context);
    }

    public synchronized boolean isSupportedRichTap() {
        return device != null && device.isSupported();
    }

    public synchronized void quit() {
        if (engine != null) engine.stopAll();
        engine = null;
    }

    /**
     * Plays an HE file; the ints go to the engine in its looper, interval, amplitude, freq order.
     */
    public synchronized void playHaptic(String file, int looper, int interval, int amplitude, int freq) {
        if (engine != null) engine.playFile(new File(file), looper, interval, amplitude, freq);
    }

    /**
     * Plays a prebaked effect repetition times in a row.
     */
    public synchronized void playExtPrebaked(int id, int repetition) {
        String pattern = PrebakedEffectTable.getPatternById(id);
        if (engine != null && pattern != null) engine.playPatternLooped(pattern, repetition - 1, 0, 255, 0);
    }

    public synchronized void stop() {
        if (engine != null) engine.stopAll();
    }
}
