/*
 * Captures the screen through MediaProjection into a SurfaceTexture and draws each new frame, as
 * an external OES texture, into the current GL target. start creates the SurfaceTexture and, on
 * Lollipop and later when the config holds a projection, a virtual display that renders into it.
 * attach registers the frame listener on the given handler and builds the renderer. Between frames
 * the SurfaceTexture is kept detached from GL: drawFrame attaches it to textureId, latches every
 * pending frame, renders with the buffer's transform, then detaches. The call order is start,
 * attach, drawFrame repeatedly, then stop to release the display and texture.
 */
package com.netease.cc.capture.video;

import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import com.netease.cc.RecordConfig;
import com.netease.cc.error.ErrorCodeException;
import com.netease.cc.utils.Logger;
import com.netease.cc.utils.texture.BaseTextureRender;
import com.netease.cc.utils.texture.ExternalOesRender;
import com.netease.cc.utils.texture.GlUtils;
import com.netease.cc.utils.texture.RotationState;

import lombok.SneakyThrows;

public class ScreenCapture implements VideoCapture, SurfaceTexture.OnFrameAvailableListener {

    public ScreenCapture(RecordConfig config, int width, int height) {
        this.config = config;
        this.width =width;
        this.height = height;
        // Screen frames are drawn without flip or rotation, and this overwrites whatever
        // RotationState a texture capture set earlier.
        RotationState.setRotation(0, 0, 0);
    }

    @Override
    public int stop() {
        if ( virtualDisplay != null ) {
            virtualDisplay.release();
            virtualDisplay = null;
            Logger.logDebug(LOG_TAG, "ScreenCapture Stopped" );
        }
        if (surfaceTexture != null) surfaceTexture.release();
        return 0;
    }

    @Override
    public int attach(Handler handler, int screenRegionX, int screenRegionY, int width, int height) {
        // Frame callbacks run on the handler's thread; with the ticker's handler that is the same
        // thread that reads pendingFrames in drawFrame.
        surfaceTexture.setOnFrameAvailableListener(this,handler);
        textureId = GlUtils.createOesTexture();
        try {
            // A failure to attach is only logged, so attach still goes on to latch a buffer and
            // detach.
            surfaceTexture.attachToGLContext(textureId);
            Logger.logDebug(LOG_TAG, "attachToGLContext success" );
        } catch (Exception e) {
            Logger.logInfo(LOG_TAG, "attachToGLContext " + e.toString() );
        }
        // Latches the current buffer once, then detaches so that drawFrame can reattach on every
        // frame.
        surfaceTexture.updateTexImage();
        try {
            surfaceTexture.detachFromGLContext();
            Logger.logDebug(LOG_TAG, "detachFromGLContext success" );
        } catch (Exception e) {
            Logger.logInfo(LOG_TAG, "detachFromGLContext " + e.toString() );
        }

        renderer = new ExternalOesRender(screenRegionX, screenRegionY, width, height, false);
        return 0;
    }

    @Override
    @SneakyThrows
    public int start()  {
        try {
            surfaceTexture = new SurfaceTexture(GlUtils.createOesTexture());
            // The buffer size matches the stream size, so the virtual display renders at exactly
            // width by height.
            surfaceTexture.setDefaultBufferSize(width, height);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if ( config.getMediaProjection() != null ) {
                    MediaProjection projection = config.getMediaProjection();
                    Surface surface = new Surface(surfaceTexture);
                    // The display's output goes into a Surface wrapping surfaceTexture, so each
                    // screen frame triggers onFrameAvailable.
                    virtualDisplay = projection.createVirtualDisplay("screen",
                            width, height, 1, 1,
                            surface, null, null);
                    virtualDisplay.resize(width, height, 1);
                }
            }
        }catch(Throwable e) {
            Logger.logDebug(LOG_TAG, "ScreenCapture Start Fail " + e.toString() );
            throw new ErrorCodeException(-302 );
        }

        Logger.logDebug(LOG_TAG, "ScreenCapture Start OK" );
        return 0;
    }

    @Override
    public int drawFrame() {
        try {
            surfaceTexture.attachToGLContext(textureId);
            // Each pending frame is latched in turn, and only the last one stays in the texture,
            // so a slow tick skips frames instead of falling behind; for example, 3 pending frames
            // give three updates and the third is drawn.
            while (pendingFrames > 0) {
                pendingFrames--;
                surfaceTexture.updateTexImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logInfo(LOG_TAG, "[Error] onFrameAvailable " + e.toString() );
        }
        // The transform comes from the last latched buffer and maps texture coordinates for that
        // buffer's orientation.
        surfaceTexture.getTransformMatrix(transformMatrix);
        renderer.render(textureId, transformMatrix);
        try {
            surfaceTexture.detachFromGLContext();
        } catch (Exception e) {
            Logger.logDebug(LOG_TAG, "detachFromGLContext 1 " + e.toString() );
        }
        return 0;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Counts frames the producer has queued; drawFrame drains the count back to zero.
        pendingFrames++;
    }

    private int pendingFrames = 0;
    private static final String LOG_TAG = "ScreenCapture";

    private SurfaceTexture surfaceTexture;
    private int textureId = -1;

    private VirtualDisplay virtualDisplay = null;
    private BaseTextureRender renderer;
    private RecordConfig config = null;

    private int width, height;
    private float[] transformMatrix = new float[] {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };

}
