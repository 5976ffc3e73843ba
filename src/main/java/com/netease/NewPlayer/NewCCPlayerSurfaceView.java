/*
 * Keeps the renderer it is given so it can tear it down later. setRenderer stores the renderer
 * cast to NewVideoRender before handing it to GLSurfaceView. Destroy queues a task on the GL
 * thread that calls the renderer's Destroy and drops the reference, with both steps under the
 * write lock.
 */
package com.netease.NewPlayer;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NewCCPlayerSurfaceView extends GLSurfaceView {

    private NewVideoRender m_VideoRender;


    private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private Lock readLock = rwl.readLock();
    private Lock writeLock = rwl.writeLock();

    public void Destroy()
    {

     // queueEvent runs the body on the GL rendering thread, so the renderer is destroyed on the
     // thread that draws with it.
     this.queueEvent(new Runnable() {
         @Override
         public void run() {

             writeLock.lock();
             if (m_VideoRender!=null)
             {
                 m_VideoRender.Destroy();
             }
             m_VideoRender = null;

             writeLock.unlock();

         }
     });

    }
    public NewCCPlayerSurfaceView(Context context) {
        super(context);
    }


    @Override
    public void setRenderer(Renderer renderer) {
        writeLock.lock();
        // The cast throws ClassCastException for any renderer that is not a NewVideoRender.
        m_VideoRender = (NewVideoRender)renderer;
        super.setRenderer(renderer);
        writeLock.unlock();

    }
}
