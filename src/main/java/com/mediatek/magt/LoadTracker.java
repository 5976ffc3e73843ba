/*
 * Keeps per-session state for a load tracker. start records the service, init data and frame
 * parameters and sets started. markPending takes effect only after start. updateLoads stores the
 * latest load array and copies each newly seen thread's identity into a map that is never cleared
 * here.
 */
package com.mediatek.magt;

import java.util.HashMap;

public final class LoadTracker {
    public MAGTService service;

    public int sessionId;

    public int targetFps;

    public int frameBudget;

    public int sampleRate;

    public SystemInit init;

    public boolean started;

    public boolean pending;

    public boolean boosted;

    public boolean throttled;

    // Copies of every thread seen so far, keyed by thread id
    public final HashMap<Integer, ThreadLoad> threadLoads = new HashMap<>();

    public GameConfig[] configs;

    public int configCount;

    public ThreadLoad[] loads;

    public int loadCount;

    public boolean hasLoads;

    public void start(final MAGTService service, final SystemInit sysInit, final int targetFps,
                         final int frameBudget, final int sampleRate) {
        this.service = service;
        this.targetFps = targetFps;
        this.frameBudget = frameBudget;
        this.sampleRate = sampleRate;
        this.init = sysInit;

		started = true;
		pending = false;

    }

    public void markPending() { if (started) pending = true; }

    /**
     * The first loadCount entries of loads must be non-null, since each entry's tid is read.
     */
    public void updateLoads(final ThreadLoad[] loads, final int loadCount) {

        this.loads = loads;
        this.loadCount = loadCount;

        // Keep a copy of each thread not tracked yet
        for (int i = 0; i < loadCount; ++i) {
            final ThreadLoad src = loads[i];

            // Only the first sighting of a tid is copied: for tids 5, 7, 5 the map gets entries 5
            // and 7, and a later priority change for 5 is not reflected.
            if (!threadLoads.containsKey(src.tid)) {
                final ThreadLoad copy = new ThreadLoad();
                copy.tid = src.tid;
                copy.priority = src.priority;
                copy.tidGroup = src.tidGroup;
                threadLoads.put(src.tid, copy);
            }
        }

        // Any load so far?
        hasLoads = !threadLoads.isEmpty();
    }

}
