/*
 * Hosts one NewCCPlayerSurfaceView. The constructor builds it with an OpenGL ES 3 context and a
 * NewVideoRender tied to the wrapper and the frame utils, then adds it as a child. SetVideoViewTop
 * changes the surface's Z-order. DestroyCCPlayer queues the renderer teardown and drops the view
 * reference, after which SetVideoViewTop does nothing.
 */
package com.netease.NewPlayer;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NewVideoFrameLayout extends FrameLayout {

    private NewCCPlayerSurfaceView m_GlSurfaceView;
    private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private Lock readLock = rwl.readLock();
    private Lock writeLock = rwl.writeLock();

    public void DestroyCCPlayer()
    {
        writeLock.lock();
        if (m_GlSurfaceView != null) {
            m_GlSurfaceView.Destroy();
        }
        m_GlSurfaceView = null;
        writeLock.unlock();
    }

    public void BringToTop()
    {
        m_GlSurfaceView.setZOrderOnTop(true);
    }

    public void SetVideoViewTop(boolean isBackGroundTop)
    {
        writeLock.lock();
        if (m_GlSurfaceView != null) {
            m_GlSurfaceView.setZOrderOnTop(isBackGroundTop);
            m_GlSurfaceView.setZOrderMediaOverlay(isBackGroundTop);
        }
        writeLock.unlock();
    }

    public NewVideoFrameLayout(boolean isVersionGreaterKat,Context context, boolean isBackGroundTop, NewCCWrapperBackGround ccPlayerWrapper, final NewVideoFrameUtils videoFrameUtils) {
        super(context);
        writeLock.lock();
        m_GlSurfaceView= new NewCCPlayerSurfaceView(context);
        // GLSurfaceView accepts the client version only before setRenderer and throws
        // IllegalStateException afterwards.
        m_GlSurfaceView.setEGLContextClientVersion(3);
        m_GlSurfaceView.setRenderer(new NewVideoRender(ccPlayerWrapper, videoFrameUtils));
        m_GlSurfaceView.setZOrderMediaOverlay(true);
        addView(m_GlSurfaceView);
        writeLock.unlock();
    }
}
