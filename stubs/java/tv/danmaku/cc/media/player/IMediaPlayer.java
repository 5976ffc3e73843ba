/* Stand-in for the CC native video player's interface (a renderer, not rebuilt here): its listeners. */
package tv.danmaku.cc.media.player;

import java.nio.ByteBuffer;
import java.util.List;

public interface IMediaPlayer {
    int MEDIA_ERROR_IO = -1004;

    interface onReportStatics {
        void reportHttpStatics(String status);
    }

    interface onGetVbrListListener {
        void setVbrList(List<String> list, String curVbr);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer player, int what, int extra);
    }

    interface OnRawDecodeListener {
        void onRawImageAvailable(ByteBuffer yBuffer, int stridey, ByteBuffer uBuffer, int strideu, ByteBuffer vBuffer,
                                 int stridev, int width, int height, int totalbytes, int angle);
    }
}
