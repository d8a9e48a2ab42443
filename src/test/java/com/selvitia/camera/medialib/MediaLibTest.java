/*
 * Runs MediaListActivity and MediaPreActivity against each camera stub, chosen by the test
 * parameter. Amba keeps photos and videos in one folder, while ly uses separate PHOTO and MOVIE
 * folders. open writes the named files, connects through SJCamManager with no listener, waits for
 * a camera and builds the list activity. Rows are then found by name among the RecyclerView's
 * children, selected with their checkbox and acted on with the download or delete button, and the
 * AlertDialog is answered through ShadowDialog. tearDown destroys any open activity, releases the
 * manager and then stops the stub.
 */
package com.selvitia.camera.medialib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selvitia.camera.Await;
import com.selvitia.camera.MediaScanTask;
import com.selvitia.camera.PhoneStorage;
import com.selvitia.camera.R;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.medialib.mediadetails.MediaPreActivity;
import com.selvitia.camera.medialib.medialist.MediaListActivity;
import com.selvitia.camera.utils.FileUtils;

import camstub.AmbaCameraStub;
import camstub.LYCameraStub;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

/**
 * The media library against each camera stand-in (an SJ8 Pro for Amba), connected through
 * SJCamManager.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MediaLibTest {

    // A 1x1 PNG: the camera's files are real images, so the preview can decode them.
    private static final byte[] IMG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Each run is named "amba" or "ly" after its parameter.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> cameras() {
        return Arrays.asList(new Object[]{"amba"}, new Object[]{"ly"});
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final boolean amba;
    private AmbaCameraStub ambaStub;
    private LYCameraStub lyStub;
    private File photos;
    private File videos;
    /**
     * Set to null when a test destroys the activity itself, so tearDown skips it.
     */
    private ActivityController<MediaListActivity> list;

    public MediaLibTest(String camera) {
        amba = camera.equals("amba");
    }

    @Before
    public void setUp() throws Exception {
        PhoneStorage.setUp();
        File root = tmp.getRoot();
        if (amba) {
            ambaStub = new AmbaCameraStub(root, "SJCAMSJ8PRO", true);
            ambaStub.start();
            photos = videos = new File(root, "SD/DCIM/100MEDIA");
            photos.mkdirs();
        } else {
            lyStub = new LYCameraStub(root, "660", true);
            lyStub.start();
            photos = new File(root, "DCIM/PHOTO");
            videos = new File(root, "DCIM/MOVIE");
        }
    }

    @After
    public void tearDown() {
        if (list != null) list.pause().stop().destroy();
        SJCamManager.release();
        stopCamera();
    }

    private void stopCamera() {
        if (amba) ambaStub.stop();
        else lyStub.stop();
    }

    private void open(File dir, String... names) throws Exception {
        for (String name : names) Files.write(new File(dir, name).toPath(), IMG);
        // With a null listener there is no callback, so hasCamera is polled instead.
        SJCamManager.connect(RuntimeEnvironment.getApplication(), null);
        Await.until(SJCamManager::hasCamera);
        list = Robolectric.buildActivity(MediaListActivity.class).setup();
    }

    private View view(int id) {
        return list.get().findViewById(id);
    }

    /**
     * Only rows currently laid out are children, so a row scrolled off screen returns null. That
     * is why deletesTwo makes room for five rows.
     */
    private View row(String name) {
        RecyclerView rv = (RecyclerView) view(R.id.rv_media);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.tv_media_name);
            if (tv.getText().toString().equals(name)) return rv.getChildAt(i);
        }
        return null;
    }

    private Object thumb(String name) {
        return ((ImageView) row(name).findViewById(R.id.iv_media_kind)).getDrawable();
    }

    /**
     * Idles briefly so the layout settles, and sorts the names so row order does not matter.
     */
    private List<String> names() {
        Await.idleFor(50);
        RecyclerView rv = (RecyclerView) view(R.id.rv_media);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_media_name)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Clicks each row's checkbox, which toggles its selection.
     */
    private void choose(String... names) {
        for (String name : names) row(name).findViewById(R.id.cb_media_select).performClick();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsDownloadsAndPlaysWhileInAlbumMode() throws Exception {
        Files.write(new File(photos, "P1.JPG").toPath(), IMG);
        Files.write(new File(videos, "V3.MP4").toPath(), "not a picture".getBytes());
        // Undecodable data is rejected as on a phone, so V3's row cannot get a bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone
        open(videos, "V1.MP4", "V2.MP4");
        // Opening the list puts the camera in its browsing mode; for ly that is mode 2.
        Await.until(() -> amba ? ambaStub.isBrowsing() : lyStub.getMode() == 2);
        // The photo tab shows first, so only P1 is listed at this point.
        Await.until(() -> names().equals(Arrays.asList("P1.JPG")));
        Await.until(() -> thumb("P1.JPG") instanceof BitmapDrawable);
        view(R.id.tv_media_video).performClick();
        Await.until(() -> names().equals(Arrays.asList("V1.MP4", "V2.MP4", "V3.MP4")));
        // V3's bytes are not a picture: its row keeps the video placeholder.
        Await.until(() -> thumb("V1.MP4") instanceof BitmapDrawable);
        Await.idleFor(300);
        assertFalse(thumb("V3.MP4") instanceof BitmapDrawable);

        choose("V1.MP4", "V2.MP4");
        new MediaScanTask(null, "", 1).execute();
        view(R.id.btn_media_download).performClick();
        // The progress dialog closes when the download finishes.
        Await.until(() -> !dialog().isShowing());
        File local = new File(FileUtils.getMediaPath());
        // Local copies have lowercase names and hold the IMG bytes that open wrote for V1 and V2.
        assertArrayEquals(IMG, Files.readAllBytes(new File(local, "v1.mp4").toPath()));
        assertArrayEquals(IMG, Files.readAllBytes(new File(local, "v2.mp4").toPath()));
        assertTrue(MediaScanTask.isRefresh());

        row("V2.MP4").performClick();
        Intent play = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());

        list.pause().stop().destroy();
        list = null;
        // Destroying the list takes the camera out of browsing; for ly that is mode 1.
        Await.until(() -> amba ? !ambaStub.isBrowsing() : lyStub.getMode() == 1);
    }

    @Test
    public void deletesTwo() throws Exception {
        RuntimeEnvironment.setQualifiers("h1000dp"); // room for five rows
        open(photos, "P1.JPG", "P2.JPG", "P3.JPG", "P4.JPG", "P5.JPG");
        Await.until(() -> names().size() == 5);
        choose("P1.JPG", "P3.JPG");
        view(R.id.btn_media_delete).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> names().equals(Arrays.asList("P2.JPG", "P4.JPG", "P5.JPG")));
        String[] left = photos.list();
        Arrays.sort(left);
        assertArrayEquals(new String[]{"P2.JPG", "P4.JPG", "P5.JPG"}, left);

        // closing the screen does not stop the deletion
        choose("P2.JPG", "P4.JPG", "P5.JPG");
        view(R.id.btn_media_delete).performClick();
        synchronized (amba ? ambaStub : lyStub) { // the camera answers once the screen is closed
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Await.idleFor(10); // the dialog posts its click
            list.pause().stop().destroy();
        }
        list = null;
        // The three remaining photos are deleted even though the screen has been destroyed.
        Await.until(() -> photos.list().length == 0);
    }

    @Test
    public void cancelsDownload() throws Exception {
        try (RandomAccessFile big = new RandomAccessFile(new File(photos, "BIG.JPG"), "rw")) {
            // 64 << 20 is 67108864 bytes, so the cancel lands before the transfer can finish.
            big.setLength(64 << 20);
        }
        open(photos);
        Await.until(() -> names().size() == 1);
        choose("BIG.JPG");
        view(R.id.btn_media_download).performClick();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Await.until(() -> !dialog().isShowing());
        // The pause gives any late write time to land before the test checks that nothing was
        // kept.
        Thread.sleep(1000);
        assertEquals(0, new File(FileUtils.getMediaPath()).list().length);

        // closing the screen does not stop a download
        choose("BIG.JPG");
        view(R.id.btn_media_download).performClick();
        list.pause().stop().destroy();
        list = null;
        File big = new File(FileUtils.getMediaPath(), "big.jpg");
        // The download keeps running after the activity is destroyed, until all 67108864 bytes are
        // written.
        Await.until(() -> big.length() == 64 << 20);
    }

    @Test
    public void opensPhotoInPreview() throws Exception {
        open(photos, "P1.JPG", "P2.JPG");
        Await.until(() -> names().size() == 2);
        row("P2.JPG").performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        MediaPreActivity pre = Robolectric.buildActivity(MediaPreActivity.class, intent).setup().get();
        assertEquals("P2.JPG", pre.getTitle().toString());
        ViewPager pager = pre.findViewById(R.id.vp_media_pre);
        // The ViewPager lays out the neighbouring page too, so both pages must end up with
        // bitmaps.
        Await.until(() -> ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) pager.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void emptyCameraThenFailedList() throws Exception {
        open(photos);
        // An SJ8 Pro reports an empty first page as an error.
        Await.until(() -> view(amba ? R.id.tv_media_error : R.id.tv_media_empty).isShown());
        // With the stub stopped, switching to the video tab sends a list request that fails and
        // shows the error view.
        stopCamera();
        view(R.id.tv_media_video).performClick();
        Await.until(() -> view(R.id.tv_media_error).isShown());
    }
}
