/*
 * Tests the player wrappers (CCWrapperOpenGL, NewCCWrapperOpenGL, three background wrappers and
 * CCWrapperVulkan) under Robolectric on a 2 s 320x240 clip made by ffmpeg. Each test starts a
 * UnityPlayerActivity so that UnityPlayer.currentActivity and a focused view exist, and background
 * wrappers attach their GLSurfaceView two parents above that view. Messages sent out are seen as
 * log lines under tag "Unity", frames through bufferAddress.getFrontData keyed by GetCode, and the
 * shared EasyMovieTexture.m_objCtrl list is reset and read directly. GL callbacks on VideoRender
 * are called by hand, in the order the GL thread would.
 */
package com.netease.l10.cc;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import com.EasyMovieTexture.EasyMovieTexture;
import com.example.addressbuffer.bufferAddress;
import com.netease.Player.VideoRender;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CCPlayerTest {
    static String video;
    private Activity activity;

    @BeforeClass
    public static void makeVideo() throws Exception {
        // The clip is 2 s at 10 fps, so durations below are checked as 2000 ms.
        video = new File(Files.createTempDirectory("player").toFile(), "clip.mp4").getPath();
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=320x240:rate=10:duration=2", "-pix_fmt", "yuv420p", video).inheritIO().start().waitFor());
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The window's focused view, the Unity surface, as the device reports it.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
    }

    static void setInfo(CCWrapper w, String url, String src, String vbr, boolean assets) {
        // Only url, src, vbr and the assets flag vary between tests; every other SetInfo argument
        // is fixed.
        w.SetInfo(url, src, "urs", 1L, "sid", vbr, "", false, "agent", assets, false, true);
    }

    static boolean unityGot(String message) {
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals(message));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 20 ms, about four seconds, then asserts.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void openGlWrapperPlaysAndControlsTheVideo() {
        CCWrapperOpenGL w = new NewCCWrapperOpenGL();
        setInfo(w, video, "room", "high", false);
        // Load starts playback itself; no separate play call is needed.
        assertTrue(w.Load());
        assertTrue(w.IsPlaying());
        assertFalse(w.IsError());
        assertEquals(320, w.GetVideoWidth());
        assertEquals(2000, w.GetWholeTime());
        // The list of vbr names ends with a comma, even for a single entry.
        assertEquals("high,", w.GetVbrList());
        assertEquals("high", w.GetVbrName());
        w.Pause();
        assertFalse(w.IsPlaying());
        // Pause mutes the player and Resume unmutes it.
        assertEquals(1, w.m_Player.getMuted());
        w.Resume();
        assertEquals(0, w.m_Player.getMuted());
        w.Seek(0.5f);
        // Seek takes a fraction of the whole time: 0.5 of 2000 ms is 1000 ms, within 50.
        assertEquals(1000, w.GetCurrentTime(), 50);
        w.SetSpeed(1.5f);
        w.SetVolume(0.3f);
        w.SetLoop(true);
        w.MuteAudio(true);
        assertEquals(1.5f, w.m_Player.getSpeed(), 0);
        assertEquals(0.3f, w.m_Player.getVolume(), 0);
        assertEquals(0, w.m_Player.getLoopLocalFileNumber());
        assertEquals(1, w.m_Player.getMuted());
        w.Stop();
        assertFalse(w.IsPlaying());
        // Stop rewinds the position to 0.
        assertEquals(0, w.GetCurrentTime());
        w.Destroy();
    }

    @Test
    public void sharedControlListIsSynchronized() throws Exception {
        // ResetArrayList installs a NewCCWrapperOpenGLArrayList as the shared m_objCtrl.
        NewCCWrapperOpenGL.ResetArrayList();
        assertTrue(EasyMovieTexture.m_objCtrl instanceof NewCCWrapperOpenGLArrayList);
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            // Four threads each register 100 wrappers at once; 400 entries afterwards shows no
            // concurrent add was lost.
            Thread thread = new Thread(() -> {
                for (int i = 0; i < 100; i++) {
                    NewCCWrapperOpenGL w = new NewCCWrapperOpenGL();
                    w.InitNative(w);
                }
            });
            threads.add(thread);
            thread.start();
        }
        for (Thread t : threads) t.join();
        assertEquals(400, EasyMovieTexture.m_objCtrl.size());
    }

    @Test
    public void playersDestroyedAfterResetLeaveTheOthersIds() {
        NewCCWrapperOpenGL.ResetArrayList();
        List<NewCCWrapperOpenGL> players = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            NewCCWrapperOpenGL w = new NewCCWrapperOpenGL();
            // InitNative returns the wrapper's id, used later as its index in m_objCtrl.
            ids.add(w.InitNative(w));
            setInfo(w, video, "", "", false);
            w.InitPlayer();
            w.Load();
            players.add(w);
        }
        players.get(0).Destroy();
        players.get(1).Destroy();
        assertFalse(players.get(1).IsPlaying());
        // Destroying earlier players neither removes nor shifts entries: the third id still finds
        // its own wrapper and the size stays 3.
        assertSame(players.get(2), EasyMovieTexture.m_objCtrl.get(ids.get(2)));
        assertEquals(3, EasyMovieTexture.m_objCtrl.size());
        players.get(2).Destroy();
    }

    @Test
    public void playerErrorsReachUnity() {
        CCWrapperOpenGL w = new CCWrapperOpenGL();
        // A missing file sets IsError and sends "CCPlayer.VideoError()".
        setInfo(w, "/no/such/clip.mp4", "", "", false);
        w.Load();
        assertTrue(w.IsError());
        assertFalse(w.IsPlaying());
        assertTrue(unityGot("CCPlayer.VideoError()"));

        CCWrapperOpenGL text = new CCWrapperOpenGL();      // a readable asset that holds no video
        setInfo(text, "BootData/unity_internal_init_args", "", "", true);
        text.Load();
        assertTrue(text.IsError());
        assertFalse(text.IsPlaying());
        // A readable asset that is not video also errors, so the message has been sent twice in
        // total.
        assertEquals(2, ShadowLog.getLogsForTag("Unity").stream().filter(l -> l.msg.equals("CCPlayer.VideoError()")).count());
    }

    /**
     * Reads the private m_VideoFrameUtils field, declared on the given wrapper class, and then its
     * VideoRender, so the test can run GL callbacks itself.
     */
    private static VideoRender renderOf(CCWrapperBackGround w, Class<?> wrapperClass) throws Exception {
        Field utils = wrapperClass.getDeclaredField("m_VideoFrameUtils");
        utils.setAccessible(true);
        Object frameUtils = utils.get(w);
        Field render = com.netease.Player.VideoFrameUtils.class.getDeclaredField("render");
        render.setAccessible(true);
        return (VideoRender) render.get(frameUtils);
    }

    private ViewGroup root() {
        // Two levels above the focused view is the container the background GLSurfaceView is added
        // to.
        return (ViewGroup) ((ViewGroup) UnityPlayer.currentActivity.getCurrentFocus().getParent()).getParent();
    }

    private void backgroundWrapperShowsFramesUntilStop(CCWrapperBackGround w, Class<?> wrapperClass) throws Exception {
        setInfo(w, video, "", "", false);
        int children = root().getChildCount();
        w.ShowPlayerBackGround(null, true);
        w.ShowPlayerBackGround(null, true);
        shadowOf(Looper.getMainLooper()).idle();
        // ShowPlayerBackGround is called twice but adds only one view.
        assertEquals(children + 1, root().getChildCount());
        // The GLSurfaceView goes in at index 0, behind the existing views.
        assertTrue(root().getChildAt(0) instanceof GLSurfaceView);

        List<String> version = new ArrayList<>();
        // GetOpenglVersion is asked on its own thread, joined with a 5 s limit after
        // onSurfaceCreated has been called by hand.
        Thread asker = new Thread(() -> version.add(w.GetOpenglVersion()));
        asker.start();
        VideoRender render = renderOf(w, wrapperClass);
        render.onSurfaceCreated(null, null);           // as the GL thread does
        asker.join(5000);
        assertEquals(List.of(""), version);
        assertTrue(w.IsPlaying());

        render.onSurfaceChanged(null, 8, 4);
        render.onDrawFrame(null);
        w.SwapData();
        // An 8x4 surface gives 8*4*4 = 128 RGBA bytes once SwapData moves the drawn frame to the
        // front.
        assertEquals(8 * 4 * 4, bufferAddress.getFrontData(w.GetCode()).length);
        w.Stop();
        render.onDrawFrame(null);
        // After Stop, the next draw clears the front frame.
        assertNull(bufferAddress.getFrontData(w.GetCode()));
        w.Load();                                       // played again with a new player
        render.onDrawFrame(null);
        w.SwapData();
        assertNotNull(bufferAddress.getFrontData(w.GetCode()));
        w.SetBackGroundTop(true);                       // on top, the last frame is kept
        w.Stop();
        assertNotNull(bufferAddress.getFrontData(w.GetCode()));
        w.SetBackGroundTop(false);
        w.Stop();
        w.Close();
        shadowOf(Looper.getMainLooper()).idle();
        // Close removes the GLSurfaceView, bringing the child count back.
        assertEquals(children, root().getChildCount());
    }

    @Test
    public void backgroundWrappersShowFramesUntilStop() throws Exception {
        backgroundWrapperShowsFramesUntilStop(new CCWrapperBackGround(), CCWrapperBackGround.class);
        backgroundWrapperShowsFramesUntilStop(new CCWrapperBackGroundV2(), CCWrapperBackGroundV2.class);
        backgroundWrapperShowsFramesUntilStop(new CCWrapperBackGroundV3(), CCWrapperBackGroundV3.class);
        // CloseTransparent sends "SetSurfaceViewTransparent(false)".
        CCWrapperBackGround.CloseTransparent();
        assertTrue(unityGot("SetSurfaceViewTransparent(false)"));
    }

    @Test
    public void scaleAndOffsetFitTheVideo() {
        CCWrapperBackGroundV3 w = new CCWrapperBackGroundV3();
        setInfo(w, video, "", "", false);
        w.Load();                                       // 320x240: aspect 1.333
        w.SetScreenSize(1080, 1080);
        // The array is two scales then two offsets, each offset (1 - scale) / 2: on a square
        // screen one axis scales by 1 / 1.333 = 0.75 with offset 0.125; on 1920x1080 (aspect
        // 1.778) the other axis scales by 1.333 / 1.778 = 0.75.
        assertArrayEquals(new float[]{0.75f, 1f, 0.125f, 0f}, w.GetScaleAndOffset(), 1e-5f);
        w.SetScreenSize(1920, 1080);
        assertArrayEquals(new float[]{1f, 0.75f, 0f, 0.125f}, w.GetScaleAndOffset(), 1e-5f);
        // A supplied function gets the video's width and height, and its result replaces the
        // computed scale and offset.
        w.ShowPlayerBackGround((width, height) -> new float[]{width, height, 0, 0}, false);
        assertArrayEquals(new float[]{320, 240, 0, 0}, w.GetScaleAndOffset(), 0);
        CCWrapperBackGround plain = new CCWrapperBackGround();
        setInfo(plain, video, "", "", false);
        plain.Load();
        // The plain background wrapper always reports scale 1 and offset 0.
        assertArrayEquals(new float[]{1, 1, 0, 0}, plain.GetScaleAndOffset(), 0);
        w.Stop();
        plain.Stop();
    }

    @Test
    public void vulkanWrapperHandsRawFramesOfAServedRotatedClipToUnity() throws Exception {
        File rotated = new File(new File(video).getParentFile(), "rotated.mp4");
        // Copies the clip with rotate=90 stream metadata and no re-encode, so only the reported
        // angle differs.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-i", video, "-c", "copy",
                "-metadata:s:v:0", "rotate=90", rotated.getPath()).inheritIO().start().waitFor());
        // The JDK's built-in HTTP server serves the rotated clip on a free loopback port, so the
        // wrapper loads it over HTTP.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            exchange.sendResponseHeaders(200, rotated.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(rotated.toPath(), out);
            }
        });
        server.start();
        CCWrapperVulkan w = new CCWrapperVulkan();
        setInfo(w, "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4", "", "", false);
        assertTrue(w.Load());
        assertFalse(w.IsError());
        assertEquals(2000, w.GetWholeTime());
        // Width reads 0 until the first frame has been decoded.
        assertEquals(0, w.GetVideoWidth());
        // Each poll calls SwapData, since a decoded frame only shows through getFrontData after a
        // swap.
        waitFor(() -> {
            w.SwapData();
            return bufferAddress.getFrontData(w.GetCode()) != null;
        });
        assertEquals(320, w.GetVideoWidth());
        assertEquals(240, w.GetVideoHeight());
        assertEquals(320, w.GetVideoYStride());
        // The angle is reported as 90 while width and height stay 320x240, so frames arrive
        // unrotated.
        assertEquals(90, w.GetVideoAngle());
        // One 4:2:0 frame is full-size luma plus two quarter-size chroma planes: 320*240*3/2 =
        // 115200 bytes.
        assertEquals(320 * 240 * 3 / 2, bufferAddress.getFrontData(w.GetCode()).length);
        w.Stop();
        server.stop(0);
        // Stop clears the front frame.
        assertNull(bufferAddress.getFrontData(w.GetCode()));
    }
}
