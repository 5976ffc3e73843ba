/*
 * Stand-in for the phone's RichTap vibrator (a device, not rebuilt here). It receives the int arrays
 * the haptic engine builds (header: type, version, event count; then per event: type, length, vibId,
 * relative time, intensity 0..100, frequency, duration, ...) with their parameters, keeps the last
 * one, and drives android.os.Vibrator with the on/off waveform computed from the events' times,
 * durations and intensities scaled by the amplitude (0..255), so a run shows what would be felt.
 */
package com.richtap.vibrator;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RichTapVibrator {
    private static RichTapVibrator instance;
    private final Vibrator vibrator;

    public int lastId = -1;
    public int[] lastData;
    public long[] lastTimings;
    public int[] lastAmplitudes;
    public final List<Integer> playedIds = new ArrayList<>();

    private RichTapVibrator(Context context) {
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static synchronized RichTapVibrator getInstance(Context context) {
        if (instance == null) instance = new RichTapVibrator(context);
        return instance;
    }

    public boolean isSupported() {
        return vibrator != null && vibrator.hasVibrator();
    }

    public synchronized void play(int id, int[] data, int amplitude, int freq) {
        lastId = id;
        lastData = data;
        playedIds.add(id);
        List<Long> timings = new ArrayList<>();
        List<Integer> amps = new ArrayList<>();
        long at = 0;
        int offset = 3;
        for (int e = 0; e < data[2]; e++) {
            int start = data[offset + 3], intensity = data[offset + 4], duration = data[offset + 6];
            if (start > at) {
                timings.add((long) (start - at));
                amps.add(0);
                at = start;
            }
            if (duration > 0 && start + duration > at) {
                timings.add((long) (start + duration - at));
                amps.add(Math.max(1, Math.min(255, intensity * amplitude / 100)));
                at = start + duration;
            }
            offset += 2 + data[offset + 1];
        }
        lastTimings = new long[timings.size()];
        lastAmplitudes = new int[amps.size()];
        for (int i = 0; i < timings.size(); i++) {
            lastTimings[i] = timings.get(i);
            lastAmplitudes[i] = amps.get(i);
        }
        Log.i("RichTapVibrator", "play id=" + id + " amplitude=" + amplitude + " freq=" + freq
                + " segments=" + timings.size());
        if (lastTimings.length > 0) vibrator.vibrate(VibrationEffect.createWaveform(lastTimings, lastAmplitudes, -1));
    }

    public synchronized void stop(int id) {
        if (id == lastId) stopAll();
    }

    public synchronized void stopAll() {
        lastId = -1;
        vibrator.cancel();
    }
}
