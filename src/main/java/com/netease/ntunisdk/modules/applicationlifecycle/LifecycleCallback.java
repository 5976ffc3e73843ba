/*
 * Tracks activity lifecycle events across the app and forwards them to the
 * ApplicationLifecycleModule set by registerCallback. Each event is passed on as a numeric status
 * plus the activity's simple class name. A running count of started activities becomes foreground
 * and background notifications. Events arriving while no module is set are dropped.
 */
package com.netease.ntunisdk.modules.applicationlifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class LifecycleCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Created by getInstance on first use.
     */
    private static LifecycleCallback mInstance = null;
    /**
     * Only stored and returned here; this class never changes it itself.
     */
    private boolean mIsRegister = false;
    private boolean mIsForeground = false;
    private long mApkStartTime = 0;
    /**
     * Number of activities between started and stopped. For example, A starts (1, foreground
     * reported), B starts (2), A stops (1), then B stops (0, background reported).
     */
    private int mFrontNums = 0;
    private ApplicationLifecycleModule applicationLifecycleModule;

    public static LifecycleCallback getInstance() {
        if(mInstance == null) {
            mInstance = new LifecycleCallback();
        }
        return mInstance;
    }

    public LifecycleCallback() {

    }

    public void registerCallback(ApplicationLifecycleModule module) {
        applicationLifecycleModule = module;
    }

    public boolean isRegister() {
        return mIsRegister;
    }

    public void setRegister(boolean isRegister) {
        mIsRegister = isRegister;
    }

    public void setApkStartTime(long startTime) {
        mApkStartTime = startTime;
    }

    public long getApkStartTime() {
        return mApkStartTime;
    }

    public boolean isIsForeground() {
        return mIsForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.d("LifecycleModule", "onActivityCreated:"+activity.getClass().getSimpleName());
        callbackRes(1, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("LifecycleModule", "onActivityStarted:"+activity.getClass().getSimpleName()+"_"+mFrontNums);
        // Counting before the check makes the step from 0 to 1 the only one that reports
        // foreground, and that report comes before the status 2 event.
        mFrontNums++;
        if(mFrontNums == 1) {
            this.mIsForeground = true;
            callbackRes();
        }
        callbackRes(2,activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("LifecycleModule", "onActivityResumed:"+activity.getClass().getSimpleName());
        callbackRes(5,activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("LifecycleModule", "onActivityPaused:"+activity.getClass().getSimpleName());
        callbackRes(6, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("LifecycleModule", "onActivityStopped:"+activity.getClass().getSimpleName()+"_"+mFrontNums);
        // Reaching 0 reports background before the status 3 event.
        mFrontNums--;
        if(this.mFrontNums == 0) {
            this.mIsForeground = false;
            callbackRes();
        }
        callbackRes(3,activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        callbackRes(7,activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("LifecycleModule", "onActivityDestroyed:"+activity.getClass().getSimpleName());
        callbackRes(4,activity.getClass().getSimpleName());
    }

    private void callbackRes() {
        if (applicationLifecycleModule != null) {
            applicationLifecycleModule.callbackRes(this.mIsForeground);
        }
    }

    /**
     * Status codes sent here: 1 created, 2 started, 5 resumed, 6 paused, 3 stopped, 7 state saved,
     * 4 destroyed.
     */
    private void callbackRes(int status, String activityName) {
        if (applicationLifecycleModule != null) {
            applicationLifecycleModule.callActivityLife(status, activityName);
        }
    }
}
