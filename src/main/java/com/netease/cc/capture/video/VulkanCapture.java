/*
 * Draws a frame shared through an Android HardwareBuffer, bound to an external OES texture, into
 * the current GL target. The constructor sets the shared flip and rotation, with config rotation
 * params replacing the arguments. attach picks the first buffer source that is present, in the
 * order primary, secondary, then the config's own hardware buffer, each only on Android O or
 * later. It wraps that buffer in a SharedTexture bound to a new OES texture and builds the
 * renderer. drawFrame renders that texture with an identity matrix; start and stop do nothing.
 */
package com.netease.cc.capture.video;

import android.hardware.HardwareBuffer;
import android.os.Build;
import android.os.Handler;

import com.netease.cc.RecordConfig;
import com.netease.cc.sharedtexture.SharedTexture;
import com.netease.cc.utils.Logger;
import com.netease.cc.utils.texture.BaseTextureRender;
import com.netease.cc.utils.texture.ExternalOesRender;
import com.netease.cc.utils.texture.GlUtils;
import com.netease.cc.utils.texture.RotationState;

import java.util.Locale;

public class VulkanCapture  implements VideoCapture {
    public VulkanCapture(RecordConfig config, int flipHorizontal, int flipVertical, int rotation) {
        this.config = config;
        Object[] rotations = this.config.getRotationParams();
        if (rotations != null) {
            // Example: params {1, 0, 90} give a horizontal flip, no vertical flip and rotation 90;
            // each entry must be an Integer for the cast.
            flipHorizontal = (int) rotations[0];
            flipVertical = (int) rotations[1];
            rotation = (int) rotations[2];
        }
        RotationState.setRotation(flipHorizontal, flipVertical, rotation);
        Logger.logDebug("GameTexture", String.format(Locale.US, "VulkanCapture hFlip-%d vFlip-%d Rotation-%d", flipHorizontal, flipVertical, rotation));
    }

    @Override
    public int stop() {
        return 0;
    }

    @Override
    public int attach(Handler handler,  int screenRegionX, int screenRegionY, int width, int height) {

        GlUtils.bindScreenFramebuffer();
        // Sources are checked in priority order, so a present primary source hides the other two.
        if ( this.config.getPrimaryBufferSource() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.sharedTexture = new SharedTexture((HardwareBuffer) this.config.getPrimaryBufferSource().GetHardwareBuffer());
        } else if (this.config.getSecondaryBufferSource() != null &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.sharedTexture = new SharedTexture((HardwareBuffer) this.config.getSecondaryBufferSource().GetHardwareBuffer());
        }
        else if(this.config.getHardwareBuffer() != null &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            this.sharedTexture= new SharedTexture(this.config.getHardwareBuffer());
        }

        textureId = GlUtils.createOesTexture();
        sharedTexture.bindToTexture(textureId);
        renderer = new ExternalOesRender(screenRegionX, screenRegionY, width, height, true);
        return 0;
    }


    @Override
    public int start()  {
        return 0;
    }

    @Override
    public int drawFrame()  {
        // The identity matrix draws the bound texture as is, with no per-frame transform.
        renderer.render(textureId, identityMatrix);
        return 0;
    }


    private int textureId = -1;
    private BaseTextureRender renderer = null;
    private RecordConfig config = null;
    private SharedTexture sharedTexture = null;
    private float[] identityMatrix = new float[] {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };

}
