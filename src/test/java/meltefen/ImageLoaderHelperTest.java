/*
 * Tests the image loader helper on top of the Universal Image Loader singleton: one-time setup
 * with a disk cache under the app's cache root, loading with a callback, through an RxJava
 * observable or straight into an ImageView, and the placeholder used for empty or failing URIs.
 * setUp resets the storage-state holder and the cache root and writes an 8×6 PNG to a temporary
 * file; tearDown destroys the loader so that each test's init configures it afresh. The last test
 * checks the clear button of an input fragment.
 */
package meltefen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderHelperTest {
    private Activity activity;
    private String image;

    @Before
    public void setUp() throws Exception {
        // The activity supplies the external cache directory and hosts the fragment test.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // A fresh process for each test: the holders are read again from this app's context.
        StorageStateHolder.externalStorageState = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CachePaths.rootPath = activity.getExternalCacheDir().getAbsolutePath();
        File png = new File(Files.createTempDirectory("images").toFile(), "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // 8 × 6 pixels, the size the load tests check.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image = "file://" + png.getAbsolutePath();
    }

    @After
    public void tearDown() throws InterruptedException {
        Thread.sleep(100);      // lets a load task that already reported finish with the disk cache
        // Destroying the singleton lets the next test's initImageLoader configure it again.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of idling the main looper with 20 ms of real time each, since loads run
        // on worker threads and may post their results to the main looper.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void initConfiguresTheLoaderOnceWithDiskCacheUnderRoot() {
        ImageLoaderHelper.initImageLoader("test");
        assertTrue(ImageLoader.getInstance().isInited());
        // With storage mounted, the disk cache sits in images under the root.
        assertEquals(new File(CachePaths.rootPath, "images"), ImageLoader.getInstance().getDiskCache().getDirectory());
        File first = ImageLoader.getInstance().getDiskCache().getDirectory();
        // Marking storage unmounted and calling init again keeps the very same directory object,
        // so init configures the loader only once.
        StorageStateHolder.externalStorageState = Environment.MEDIA_UNMOUNTED;
        ImageLoaderHelper.initImageLoader("test");
        assertSame(first, ImageLoader.getInstance().getDiskCache().getDirectory());
    }

    @Test
    public void unmountedStorageLeavesNoDiskCacheUnderRoot() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ImageLoaderHelper.initImageLoader("test");
        // Unmounted storage keeps the cache out of the root.
        assertNotEquals(new File(CachePaths.rootPath, "images"), ImageLoader.getInstance().getDiskCache().getDirectory());
    }

    @Test
    public void loadWithCallbackReportsBitmapOrFailure() throws Exception {
        ImageLoaderHelper.initImageLoader("test");
        List<String> outcomes = new ArrayList<>();
        ImageLoadCallback callback = new ImageLoadCallback() {
            @Override public void onLoadSuccess(String uri, Bitmap bitmap) {
                outcomes.add("ok " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
            @Override public void onLoadFailed(String uri, String reason) { outcomes.add("failed " + reason); }
        };
        ImageLoaderHelper.loadImageWithCallback(image, callback);
        waitFor(() -> outcomes.size() == 1);
        assertEquals("ok 8x6", outcomes.get(0));
        // A missing file is reported with reason IO_ERROR.
        ImageLoaderHelper.loadImageWithCallback("file:///no/such/image.png", callback);
        waitFor(() -> outcomes.size() == 2);
        assertEquals("failed IO_ERROR", outcomes.get(1));
        // A null callback must be accepted without error.
        ImageLoaderHelper.loadImageWithCallback(image, null);
    }

    @Test
    public void displayPutsImageOrPlaceholderIntoTheView() throws Exception {
        ImageLoaderHelper.initImageLoader("test");
        ImageView view = new ImageView(activity);
        ImageLoaderHelper.displayImage2(image, view);
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        assertEquals(8, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        int placeholder = android.R.drawable.ic_delete;
        ImageView empty = new ImageView(activity);
        // An empty URI sets the placeholder at once, with no wait.
        ImageLoaderHelper.displayImageWithPlaceholder(empty, "", placeholder);
        assertEquals(placeholder, shadowOf(empty.getDrawable()).getCreatedFromResId());

        ImageView failed = new ImageView(activity);
        failed.setImageDrawable(null);
        // A failing URI gets the placeholder after the load fails.
        ImageLoaderHelper.displayImageWithPlaceholder(failed, "file:///no/such/image.png", placeholder);
        waitFor(() -> failed.getDrawable() != null);
        assertEquals(placeholder, shadowOf(failed.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loadBitmapEmitsOneBitmapOrAnError() {
        ImageLoaderHelper.initImageLoader("test");
        List<Bitmap> bitmaps = new ArrayList<>();
        // blockingForEach collects every emitted item, and exactly one bitmap is expected.
        ImageLoaderHelper.loadBitmap(image).blockingForEach(bitmaps::add);
        assertEquals(1, bitmaps.size());
        assertEquals(6, bitmaps.get(0).getHeight());
        // A failed load ends the stream with an error that blockingFirst rethrows as a
        // RuntimeException.
        assertThrows(RuntimeException.class,
                () -> ImageLoaderHelper.loadBitmap("file:///no/such/image.png").blockingFirst());
    }

    @Test
    public void cancelledLoadCompletesWithNoItem() {
        io.reactivex.observers.TestObserver<Bitmap> observer = io.reactivex.Observable.<Bitmap>create(
                emitter -> new BitmapLoadListener(null, emitter).onLoadingCancelled("u", null)).test();
        observer.assertNoValues();
        observer.assertComplete();
    }

    @Test
    public void typingShowsTheClearViewAndEmptyingHidesIt() {
        AuthFillInfoFragment fragment = new AuthFillInfoFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ViewGroup root = (ViewGroup) fragment.getView();
        // The input field is the first child of the fragment's root view.
        EditText field = (EditText) root.getChildAt(0);
        View clear = AuthFillInfoFragment.getClearView(fragment);
        field.setText("Zhang San");
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals("Zhang San", fragment.getCurrentInput().toString());
        // Clicking the clear view empties the field and hides the view as INVISIBLE, not GONE.
        clear.performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
        assertEquals("", fragment.getCurrentInput().toString());
    }
}
