package com.lanbeno.nshm;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (see README): launches NSHMActivity under Robolectric and prints the app's log.
 * Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        ActivityController<NSHMActivity> controller = Robolectric.buildActivity(NSHMActivity.class);
        controller.create().start().resume().visible();
        NSHMActivity.init();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();
        controller.get().finish();
        // onDestroy of a finishing NSHMActivity ends the process with System.exit(0): the run ends here.
        System.out.println("NSHMActivity started, paused and stopped; finishing it would now exit the process.");
    }
}
