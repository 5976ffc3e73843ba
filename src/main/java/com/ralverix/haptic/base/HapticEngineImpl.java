/*
 * Haptics engine over the RichTap device. HeUtils parses HE text of version 1 or 2, toHePattern
 * flattens it into Event objects on one timeline, and send plays them with the amplitude scaled by
 * the global gain and the channel-0 gain. Looped playback keeps one LooperInfo at a time. Each
 * RepeatExecutor tick replays the pattern once, using the executor's current amplitude and
 * frequency. stopLoop marks the old LooperInfo invalid so that a late tick does nothing, and
 * stopById or stopAll also stop the device.
 */
package com.ralverix.haptic.base;

import android.content.Context;
import android.util.Log;

import com.ralverix.haptic.duration.common.PatternItem;
import com.ralverix.haptic.duration.multi.MultiPatternDuration;
import com.ralverix.haptic.duration.multi.PatternListItem;
import com.ralverix.haptic.duration.single.PatternDuration;
import com.richtap.vibrator.RichTapVibrator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The engine HapticEngine.getInstance builds: HE text is turned into an HePattern of events whose
 * int array goes to the device; loops run on a RepeatExecutor.
 */
class HapticEngineImpl extends HapticEngine {
    private static final String TAG = "HapticEngineImpl";

    /**
     * Type codes written into each event, marking it as continuous or transient.
     */
    static final int EVENT_TYPE_CONTINUOUS = 4096;
    static final int EVENT_TYPE_TRANSIENT = 4097;
    /** Command type of an HE pattern sent to the device. */
    static final int PATTERN_TYPE_HE = 3;
    /** Effect id of patterns that are not prebaked effects. */
    static final int PATTERN_ID = 0;
    /**
     * The HE text gives transient events no duration, so each one gets this fixed length.
     */
    private static final int TRANSIENT_DURATION = 48;

    private final RichTapVibrator device;
    private final RepeatExecutor executor = new RepeatExecutor();
    private LooperInfo looperInfo;
    /**
     * The id under which the current loop plays. It is only ever PATTERN_ID, so
     * stopById(PATTERN_ID) is what stops the loop.
     */
    private int looperId;
    /**
     * 255 means no scaling, because applyGain divides by 255.
     */
    private int globalGain = 255;
    /**
     * Gains keyed by channel index, each clamped to 0..255. applyGain reads only channel 0.
     */
    private final HashMap<Integer, Integer> channelGains = new HashMap<>();
    /**
     * Gives every event that toHePattern builds a new id. It is never reset, so ids keep growing
     * across patterns.
     */
    private int nextVibId = 1;

    HapticEngineImpl(Context ctx) {
        device = RichTapVibrator.getInstance(ctx);
    }

    @Override
    public int findEffectId(String effect) {
        // Scans every prebaked id in order and returns the first whose name equals effect, or -1
        // when none does.
        for (int id = PrebakedEffectPatterns.FIRST_ID; id <= PrebakedEffectPatterns.LAST_ID; id++) {
            if (PrebakedEffectTable.getEffectNameById(id).equals(effect)) return id;
        }
        return -1;
    }

    @Override
    public void playPrebaked(int id, int amplitude, int freq) {
        HePattern pattern = toHePattern(PrebakedEffectTable.getPatternById(id));
        if (pattern == null) return;
        int intensity = scaleIntensity(amplitude, freq);
        for (Event event : pattern.events) {
            // A positive intensity overrides every event's own intensity. Zero or less keeps the
            // intensities from the pattern.
            if (intensity > 0) event.intensity = intensity;
        }
        // The device amplitude is fixed at 255 here, so only the gains scale it.
        send(id, pattern, 255, freq);
    }

    @Override
    public void playHePattern(String pattern, int looper, int interval, int amplitude, int freq) {
        HePattern he = toHePattern(pattern);
        if (he == null) {
            Log.w(TAG, "playHePattern: invalid HE pattern");
            return;
        }
        // looper and interval are ignored here, and the pattern plays once under PATTERN_ID.
        send(PATTERN_ID, he, amplitude, freq);
    }

    /**
     * Plays once with looper 0, otherwise looped (-1 without end).
     */
    @Override
    public void playPattern(String pattern, int looper, int interval, int amplitude, int freq) {
        // Any non-zero looper, for example 3, goes to playPatternLooped, which hands it to the
        // executor unchanged.
        if (looper == 0) playHePattern(pattern, looper, interval, amplitude, freq);
        else playPatternLooped(pattern, looper, interval, amplitude, freq);
    }

    @Override
    public synchronized void updatePattern(String pattern, int looper, int interval, int amplitude, int freq) {
        if (looperInfo == null) {
            Log.w(TAG, "updatePattern: nothing is looping");
            return;
        }
        // Only the timing and strength change; the running loop's pattern text and looper count
        // stay as they were. Both LooperInfo and the executor are updated, because onRepeat reads
        // amplitude and frequency from the executor.
        looperInfo.setInterval(interval);
        looperInfo.setAmplitude(amplitude);
        looperInfo.setFreq(freq);
        executor.updateLoopParams(interval, amplitude, freq);
    }

    @Override
    public void playFile(File pattern, int looper, int interval, int amplitude, int freq) {
        // The file's text is played like a pattern string, so looper chooses between one play and
        // looped play, as in playPattern.
        playPattern(HeUtils.readFile(pattern), looper, interval, amplitude, freq);
    }

    @Override
    public void playFileLooped(File pattern, int looper, int interval, int amplitude, int freq) {
        // Goes straight to playPatternLooped, skipping playPattern's looper-0 check.
        playPatternLooped(HeUtils.readFile(pattern), looper, interval, amplitude, freq);
    }

    @Override
    public synchronized void playPatternLooped(String pattern, int looper, int interval, int amplitude, int freq) {
        // The duration is needed to space the repeats. A pattern without a positive duration is
        // rejected before any running loop is touched.
        int duration = patternDuration(pattern);
        if (duration <= 0) {
            Log.w(TAG, "playPatternLooped: invalid HE pattern");
            return;
        }
        // Stops the previous executor loop before a new LooperInfo replaces it.
        executor.quit2();
        // Declared final so that onRepeat tests this loop's own valid flag, which a later loop's
        // LooperInfo does not affect.
        final LooperInfo info = new LooperInfo(pattern, looper, interval, amplitude, freq);
        info.setPatternLastTime(duration);
        info.when = System.currentTimeMillis();
        looperInfo = info;
        looperId = PATTERN_ID;
        // Seeds the executor's amplitude and frequency, which onRepeat reads on each tick and
        // updatePattern later changes.
        executor.updateLoopParams(interval, amplitude, freq);
        executor.start2(looper, interval, duration, new RepeatCallback() {
            @Override
            public void onRepeat() {
                if (!info.valid) return;
                // Counts the repeats that actually play.
                info.hasVibNum++;
                // Each tick plays the text once through playHePattern, so every repeat rebuilds
                // the HePattern and its events get new ids.
                playHePattern(info.getPattern(), 0, 0, executor.getAmplitude(), executor.getFrequency());
            }
        });
    }

    @Override
    public synchronized void stopById(int id) {
        // Only PATTERN_ID, the loop's id, stops the loop. Every id is still passed to the device.
        if (looperInfo != null && id == looperId) stopLoop();
        device.stop(id);
    }

    @Override
    public synchronized void stopAll() {
        stopLoop();
        device.stopAll();
    }

    private void stopLoop() {
        executor.quit2();
        if (looperInfo != null) looperInfo.valid = false;
        looperInfo = null;
    }

    @Override
    public void pausePrebaked(int index) {
        stopById(index);
    }

    @Override
    public synchronized void setGlobalGain(int globalGain) {
        // Clamped to 0..255, so 300 becomes 255 and -5 becomes 0.
        this.globalGain = Math.max(0, Math.min(255, globalGain));
    }

    @Override
    public synchronized void setChannelGain(int channelIndex, int channelGain) {
        channelGains.put(channelIndex, Math.max(0, Math.min(255, channelGain)));
    }

    /** Amplitude after the global gain and the gain of channel 0, where the engine plays. */
    private synchronized int applyGain(int amplitude) {
        Integer channel = channelGains.get(0);
        // Integer math divides after each multiply. For example, amplitude 200 with global gain
        // 128 and no channel gain gives 200*128/255 = 100, then 100*255/255 = 100.
        return amplitude * globalGain / 255 * (channel == null ? 255 : channel) / 255;
    }

    private void send(int id, HePattern pattern, int amplitude, int freq) {
        // Every play goes through here, so the gains apply to prebaked and HE patterns alike.
        device.play(id, pattern.toIntArray(PATTERN_TYPE_HE), applyGain(amplitude), freq);
    }

    private static int patternDuration(String text) {
        int version = HeUtils.getHeVersion(text);
        // Version 1 and version 2 texts are each measured by their own parser. Any other version,
        // or a failed parse, counts as 0, which playPatternLooped rejects.
        if (version == 1) {
            PatternDuration pd = HeUtils.parseHe10(text);
            return pd == null ? 0 : pd.getDuration();
        }
        if (version == 2) {
            MultiPatternDuration mpd = HeUtils.parseHe20(text);
            return mpd == null ? 0 : mpd.getDuration();
        }
        return 0;
    }

    /** The pattern's events on one timeline, or null for text that is not an HE v1 or v2 pattern. */
    HePattern toHePattern(String text) {
        int version = HeUtils.getHeVersion(text);
        List<PatternItem> items = new ArrayList<>();
        List<Integer> offsets = new ArrayList<>();
        if (version == 1) {
            PatternDuration pd = HeUtils.parseHe10(text);
            if (pd == null) return null;
            for (PatternItem item : pd.pattern) {
                items.add(item);
                // Version 1 has a single timeline, so its events get no offset.
                offsets.add(0);
            }
        } else if (version == 2) {
            MultiPatternDuration mpd = HeUtils.parseHe20(text);
            if (mpd == null) return null;
            for (PatternListItem list : mpd.patternList) {
                for (PatternItem item : list.pattern) {
                    items.add(item);
                    // Each list's absoluteTime is added to the relativeTime of its events, putting
                    // all lists on one timeline. For example, a list at 1000 with an event at 200
                    // gives 1200.
                    offsets.add(list.absoluteTime);
                }
            }
        } else {
            return null;
        }
        List<Event> events = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            PatternItem.Event e = items.get(i).event;
            // Items without an event or without parameters are skipped, as are event types other
            // than continuous and transient.
            if (e == null || e.parameters == null) continue;
            Event event;
            if ("continuous".equals(e.type)) {
                ContinuousEvent c = new ContinuousEvent(this);
                c.type = EVENT_TYPE_CONTINUOUS;
                c.duration = e.duration;
                int n = e.parameters.curve == null ? 0 : e.parameters.curve.size();
                c.pointNum = n;
                c.points = new CurvePoint[n];
                for (int k = 0; k < n; k++) {
                    PatternItem.CurvePoint p = e.parameters.curve.get(k);
                    // Curve intensities become whole numbers for CurvePoint's 0..100 range, so 0.5
                    // becomes 50.
                    c.points[k] = new CurvePoint(p.time, Math.round(p.intensity * 100), p.frequency);
                }
                event = c;
            } else if ("transient".equals(e.type)) {
                event = new TransientEvent(this);
                event.type = EVENT_TYPE_TRANSIENT;
                event.duration = TRANSIENT_DURATION;
            } else {
                continue;
            }
            // Ids are taken only by events that are kept, so skipped items use up no id.
            event.vibId = nextVibId++;
            event.relativeTime = offsets.get(i) + e.relativeTime;
            // The event's own intensity and frequency are copied unscaled, unlike the curve
            // points.
            event.intensity = e.parameters.intensity;
            event.freq = e.parameters.frequency;
            events.add(event);
        }
        HePattern pattern = new HePattern(this);
        pattern.version = version;
        // Events keep the order of the text and are not sorted by relativeTime.
        pattern.events = events.toArray(new Event[0]);
        return pattern;
    }
}
