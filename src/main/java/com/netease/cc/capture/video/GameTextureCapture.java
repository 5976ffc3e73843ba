/*
 * Draws a game-supplied GL texture into the current render target on each tick. The constructor
 * picks the texture id, where a config id other than -1 wins over the argument. It also sets the
 * flips and rotation, where config rotation params, if present, replace the arguments, and pushes
 * them into the shared RotationState. attach must run before drawFrame because it builds the
 * renderer that drawFrame uses; start only checks that some texture id was found.
 */
package com.netease.cc.capture.video;

import android.os.Handler;

import com.netease.cc.RecordConfig;
import com.netease.cc.error.ErrorCodeException;
import com.netease.cc.utils.Logger;
import com.netease.cc.utils.texture.BaseTextureRender;
import com.netease.cc.utils.texture.RotationState;
import com.netease.cc.utils.texture.TextureRender;

import java.util.Locale;

import lombok.SneakyThrows;

public class GameTextureCapture implements VideoCapture {
    public GameTextureCapture(RecordConfig config, int textureId, int flipHorizontal, int flipVertical, int rotation) {
        this.config = config;
        // Example: config id 7 with argument 3 gives 7, and config id -1 with argument 3 gives 3.
        this.textureId = this.config.getTextureId() != -1 ? this.config.getTextureId() : textureId;

        // Entries are read in the order horizontal flip, vertical flip, rotation, and each must be
        // an Integer for the unboxing cast to succeed.
        Object[] rotations = this.config.getRotationParams();
        if (rotations != null) {
            flipHorizontal = (int) rotations[0];
            flipVertical = (int) rotations[1];
            rotation = (int) rotations[2];
        }
        RotationState.setRotation(flipHorizontal, flipVertical, rotation);
        Logger.logDebug("GameTexture", String.format(Locale.US, "GameTextureCapture texId-%d hFlip-%d vFlip-%d Rotation-%d", textureId, flipHorizontal, flipVertical, rotation));
    }

    @Override
    public int stop() {
        return 0;
    }

    @Override
    public int attach(Handler handler, int screenRegionX, int screenRegionY, int width, int height) {
        /*获取纹理绘制器*/
        renderer = new TextureRender(screenRegionX, screenRegionY, width, height);
        return 0;
    }

    @Override
    @SneakyThrows
    public int start()  {
        // -1 here means neither the config nor the caller supplied a texture; @SneakyThrows lets
        // the checked error code -304 escape undeclared.
        if (textureId == -1 ) {
            throw new ErrorCodeException(-304 );
        }
        else {
            Logger.logDebug("GameTexture", "GameTextureCapture Start OK");
        }
        return 0;
    }

    @Override
    public int drawFrame() {
        renderer.render(textureId, identityMatrix);
        return 0;
    }

    private int textureId = -1;
    private BaseTextureRender renderer = null;
    private RecordConfig config = null;
    /**
     * With the identity transform, the texture is drawn with no extra matrix change.
     */
    private float[] identityMatrix = new float[] {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
}
