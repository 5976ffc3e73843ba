/*
 * Sets up EGL for drawing into an encoder or window Surface. The constructor picks an RGBA8888
 * config that is GLES 2 and recordable, and creates a GLES 2 context that shares the game's
 * context when given a nonzero native handle. It also creates a window surface over the Surface
 * and makes both current on the calling thread. Callers draw, then set the frame's presentation
 * time, then call swapBuffers. release unbinds and destroys everything, and a second call does
 * nothing.
 */
package com.netease.cc.neglcore;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

import java.lang.reflect.Constructor;

/**
 * An EGL context (GLES 2, recordable) drawing into a window surface, optionally sharing the
 * game's context given by its native handle.
 */
public class NEglCore {
    private static final String TAG = "NEglCore";
    /**
     * EGL14 has no constant for it, so it is given by value; it asks for a config whose surfaces a
     * video encoder's input Surface can accept.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display;
    private EGLContext context;
    private EGLSurface surface;

    public NEglCore(Surface window, long sharedContext, int swapInterval) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor into version[1].
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialise EGL");
        }
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // At most one config is asked for; a count of 0 means nothing matched the attributes.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("no recordable EGL config");
        }
        // Client version 2 matches the EGL_OPENGL_ES2_BIT asked of the config.
        context = EGL14.eglCreateContext(display, configs[0], shared(sharedContext),
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreateWindowSurface(display, configs[0], window, new int[]{EGL14.EGL_NONE}, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT || surface == null) {
            throw new RuntimeException("unable to create EGL context or surface: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        makeCurrent();
        // An interval of 0 lets swaps return without waiting for vsync; 1 waits one refresh.
        EGL14.eglSwapInterval(display, swapInterval);
    }

    private static EGLContext shared(long handle) {
        // A handle of 0 means no sharing.
        if (handle == 0) return EGL14.EGL_NO_CONTEXT;
        try {
            // EGLContext has no public constructor from a native handle, so its hidden long
            // constructor is reached by reflection; any failure leaves the context unshared.
            Constructor<EGLContext> c = EGLContext.class.getDeclaredConstructor(long.class);
            c.setAccessible(true);
            return c.newInstance(handle);
        } catch (Exception e) {
            Log.w(TAG, "shared context not usable: " + e);
            return EGL14.EGL_NO_CONTEXT;
        }
    }

    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers() {
        // Returns false when the swap fails; the caller decides what to do.
        return EGL14.eglSwapBuffers(display, surface);
    }

    /** The time of the frame being drawn, in ns, which the encoder stamps on it. */
    public void setPresentationTime(long nsecs) {
        // It has to come before swapBuffers so the stamp applies to the frame being swapped.
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
        Log.v(TAG, "frame at " + nsecs);
    }

    public void release() {
        // Fields are nulled afterwards, so a second release skips the EGL calls.
        if (display != null && display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds first, so the surface and context are no longer current when they are
            // destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
        }
        display = null;
        context = null;
        surface = null;
    }
}
