/*
 * Carries a looped pattern request: the pattern string, the loop count, the gap and strength
 * settings, and progress fields (when, valid, hasVibNum, patternLastTime) that callers read and
 * write directly. The pattern and loop count have no setters, while interval, amplitude and
 * frequency can change after construction.
 */
package com.ralverix.haptic.base;

public class LooperInfo {
    String pattern;
        int looper;
        int interval;
        int amplitude;
        int freq;
        public long when;
        /**
         * Starts true, and no method here clears it, so callers change it directly.
         */
        public boolean valid = true;
    
        /**
         * The constructor does not set this, so it reads 0 until setPatternLastTime is called;
         * when also starts at 0.
         */
        int patternLastTime;
        public int hasVibNum;
    
        public LooperInfo(String pattern, int looper, int interval, int amplitude, int freq) {
            this.pattern = pattern;
            this.looper = looper;
            this.interval = interval;
            this.amplitude = amplitude;
            this.freq = freq;
            // The progress count starts at zero for each new request.
            hasVibNum = 0;
        }
    
        public int getPatternLastTime() {
            return patternLastTime;
        }
    
        public void setPatternLastTime(int patternLastTime) {
            this.patternLastTime = patternLastTime;
        }
    
        public String getPattern() {
            return pattern;
        }
    
        public void setInterval(int interval) {
            this.interval = interval;
        }
    
        public int getLooper() {
            return looper;
        }
    
        public void setAmplitude(int amplitude) {
            this.amplitude = amplitude;
        }
    
        public int getInterval() {
            return interval;
        }
    
        public void setFreq(int freq) {
            this.freq = freq;
        }
    
        public int getAmplitude() {
            return amplitude;
        }
    
        public int getFreq() {
            return freq;
        }
    
        @Override
        public String toString() {
            return "NonRichTapLooperInfo{" +
                    "mPattern='" + pattern + '\'' +
                    ", mLooper=" + looper +
                    ", mInterval=" + interval +
                    ", mAmplitude=" + amplitude +
                    ", mFreq=" + freq +
                    ", mWhen=" + when +
                    ", mValid=" + valid +
                    ", mPatternLastTime=" + patternLastTime +
                    ", mHasVibNum=" + hasVibNum +
                    '}';
        }
}
