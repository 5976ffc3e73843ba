/*
 * Defines the public haptic playback API and hands out one lazily built shared engine. Playback,
 * pattern, looping, stop and gain operations are left to the implementation. scaleIntensity maps
 * an amplitude and a frequency to a small intensity level.
 */
package com.ralverix.haptic.base;

import android.content.Context;

import java.io.File;

public abstract class HapticEngine {

    /**
     * volatile lets the unlocked first check in getInstance see a fully built engine.
     */
    private static volatile HapticEngine instance;

    public static HapticEngine getInstance(Context ctx) {
        // Double-checked locking means only the first call builds the engine, so the first Context
        // is the one kept and later Contexts are ignored.
        if(instance == null) {
            synchronized(HapticEngine.class) {
                if(instance == null) {
                    instance = new HapticEngineImpl(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Amplitude 1..100 maps to a level and anything else maps to 0. Frequencies 41..68 get three
     * steps (15, 20, 30) and other frequencies get two (10, 15). For example, amplitude 60 gives
     * 20 at freq 50 and 15 at freq 100.
     */
    public static int scaleIntensity(int amplitude, int freq) {
        if (freq >= 41 && freq <= 68) {
            if(amplitude>0 && amplitude <50){
                return 15;
            }else if(amplitude>=50 && amplitude<75){
                return 20;
            }else if(amplitude>=75 && amplitude<=100 ){
                return 30;
            }else{
                return 0;//when amplitude out of limits 0~100
            }
        } else {
            if(amplitude>0 && amplitude <50){
                return 10;
            }else if(amplitude>=50 && amplitude<=100 ){
                return 15;
            }else{
                return 0;//when amplitude out of limits 0~100
            }
        }
    }

    public abstract int findEffectId(String effect);

    public abstract void playPrebaked(int id, int amplitude, int freq);

    public abstract void playHePattern(String pattern, int looper, int interval, int amplitude, int freq);

    public abstract void playPattern(String pattern, int looper, int interval, int amplitude, int freq);

    public abstract void updatePattern(String pattern, int looper, int interval, int amplitude, int freq);

    public abstract void playFile(File pattern,int looper, int interval, int amplitude, int freq);

    public abstract void playFileLooped(File pattern, int looper, int interval, int amplitude, int freq);

    public abstract void playPatternLooped(String pattern,int looper, int interval, int amplitude, int freq);

    public abstract void stopById(int id);

   public abstract void stopAll();

    public abstract void pausePrebaked(int index);

    public abstract void setGlobalGain(int globalGain);

    public abstract void setChannelGain(int channelIndex, int channelGain);

}
