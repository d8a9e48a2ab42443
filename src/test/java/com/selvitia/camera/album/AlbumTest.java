/*
 * Drives the album screens under Robolectric. Each test writes empty files with chosen
 * modification times into the media folder, builds the main activity with storage permission
 * granted and runs the looper until the fragment in fl_album shows the expected number of cells. A
 * preview is opened by replaying the Intent that the grid tap started, so the tests check what the
 * grid passes as well as what the preview does. Rescanning, deleting, sharing, video playback and
 * the permission prompt are each checked through Robolectric shadows.
 */
package com.selvitia.camera.album;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selvitia.camera.AlbumPreviewActivity;
import com.selvitia.camera.Await;
import com.selvitia.camera.MediaScanTask;
import com.selvitia.camera.PhoneStorage;
import com.selvitia.camera.R;
import com.selvitia.camera.Tap;
import com.selvitia.camera.XMainActivity;
import com.selvitia.camera.model.AlbumItemModel;
import com.selvitia.camera.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    private ActivityController<XMainActivity> ctl;
    private XMainActivity main;
    private Fragment fragment;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the media folder lies in external storage and the FileProvider
        // works out its roots again for this test's folders.
        PhoneStorage.setUp();
    }

    private File put(String name, long time) throws Exception {
        // FileOutputStream does not create parent folders, so the media path must already exist.
        File f = new File(FileUtils.getMediaPath(), name);
        new FileOutputStream(f).close();
        // The times fix the grid order, newest first, whatever the order the files were written
        // in.
        f.setLastModified(time);
        return f;
    }

    /** The launcher with the photo grid, or the video grid, filled with n cells. */
    private RecyclerView grid(boolean video, int n) {
        // Permissions are granted before the activity is built, so it loads the album instead of
        // asking for them, unlike in withoutPermissionAsksAndTellsWhenRefused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // ctl is kept so that a test can later take the same activity through pause, stop, restart
        // and resume.
        main = (ctl = Robolectric.buildActivity(XMainActivity.class).setup()).get();
        if (video) {
            main.findViewById(R.id.tv_album_video).performClick();
        }
        // The fragment and its cells appear asynchronously, so the looper runs first until the
        // fragment exists and then until exactly n cells are laid out. A wrong count fails after
        // 10 s.
        Await.until(() -> (fragment = main.getSupportFragmentManager().findFragmentById(R.id.fl_album)) != null);
        RecyclerView rv = (RecyclerView) fragment.getView();
        Await.until(() -> rv.getChildCount() == n);
        return rv;
    }

    /** Taps cell i and opens the preview that the tap asked for. */
    private AlbumPreviewActivity preview(RecyclerView rv, int i) {
        // The click goes to the CommonAdapter listener, which reports the cell's adapter position.
        // The shadow records the started activity instead of launching it.
        rv.getChildAt(i).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The preview is built from that recorded Intent, so it receives the same extras the grid
        // sent.
        return Robolectric.buildActivity(AlbumPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void gridsShowPhotosAndVideos() throws Exception {
        put("a.jpg", 1000);
        put("b.PNG", 2000);
        put("c.mp4", 3000);
        put("d.txt", 4000);
        // b.PNG counts as a photo despite its upper-case extension and d.txt is left out, so the
        // photo grid has 2 cells and the video grid has 1.
        assertEquals(2, grid(false, 2).getAdapter().getItemCount());
        assertEquals(1, grid(true, 1).getAdapter().getItemCount());
    }

    @Test
    public void staleAlbumRescansOnReturn() throws Exception {
        put("a.jpg", 1000);
        RecyclerView rv = grid(false, 1);
        put("b.jpg", 2000);
        // Marks the album for a rescan. After the activity comes back, the grid shows the new file
        // and isRefresh() reads false.
        MediaScanTask.refresh();
        // Sends the activity to the background and back, keeping the same instance and the same
        // grid.
        ctl.pause().stop().restart().resume();
        Await.until(() -> rv.getAdapter().getItemCount() == 2);
        assertFalse(MediaScanTask.isRefresh());
    }

    @Test
    public void tapOpensPreviewAndSwipeSyncsTitle() throws Exception {
        put("old.jpg", 1000);
        put("new.jpg", 2000);
        // Cell 1 is old.jpg because the newest file comes first. The title counts from one, so
        // index 1 of 2 reads 2/2.
        AlbumPreviewActivity p = preview(grid(false, 2), 1);
        assertEquals("2/2", p.getTitle().toString());
        List<AlbumItemModel> data = p.getIntent().getParcelableArrayListExtra("data");
        assertTrue(data.get(1).getPath().endsWith("old.jpg"));
        ViewPager pager = p.findViewById(R.id.vpager);
        assertEquals(1, pager.getCurrentItem());
        // Moving the pager alone has to update the title, giving 1/2 for index 0.
        pager.setCurrentItem(0);
        assertEquals("1/2", p.getTitle().toString());
    }

    private void delete(AlbumPreviewActivity p) {
        // The tap goes through the window onto the text over the button instead of calling
        // performClick, so it passes through the real view hierarchy.
        Tap.onWord(p.findViewById(R.id.iv_delete));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmed deletion posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteRemovesFileRefreshesGridAndClosesAfterLast() throws Exception {
        File a = put("a.jpg", 1000);
        File b = put("b.jpg", 2000);
        RecyclerView rv = grid(false, 2);
        // Cell 0 is b.jpg, the newer file, so the first delete removes b and leaves a.
        AlbumPreviewActivity p = preview(rv, 0);
        delete(p);
        assertFalse(b.exists());
        assertEquals("1/1", p.getTitle().toString());
        assertFalse(p.isFinishing());
        // The pages are rebuilt for the shorter list, so one page remains.
        assertEquals(1, ((ViewPager) p.findViewById(R.id.vpager)).getChildCount());
        // The grid behind the preview also drops the deleted file, asynchronously.
        Await.until(() -> rv.getAdapter().getItemCount() == 1);
        delete(p);
        assertFalse(a.exists());
        // Deleting the last item finishes the preview.
        assertTrue(p.isFinishing());
        Await.until(() -> rv.getAdapter().getItemCount() == 0);
    }

    @Test
    public void shareStartsChooserWithContentUri() throws Exception {
        put("a.jpg", 1000);
        AlbumPreviewActivity p = preview(grid(false, 1), 0);
        Toolbar toolbar = p.findViewById(R.id.toolbar);
        // The menu can be filled after setup returns, so the test waits until the share item
        // exists.
        Await.until(() -> toolbar.getMenu().findItem(R.id.menu_share) != null);
        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is a FileProvider content Uri whose path is the file name under the
        // root named media, not a file path.
        assertEquals(Uri.parse("content://org.zckj.xcamera.fileProvider/media/a.jpg"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tapOnVideoPlaysItInSystemPlayer() throws Exception {
        put("c.mp4", 1000);
        AlbumPreviewActivity p = preview(grid(true, 1), 0);
        ViewPager pager = p.findViewById(R.id.vpager);
        Await.until(() -> pager.getChildCount() == 1);
        // Tapping a video's page starts ACTION_VIEW on the video's content Uri.
        pager.getChildAt(0).performClick();
        Intent play = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse("content://org.zckj.xcamera.fileProvider/media/c.mp4"), play.getData());
    }

    @Test
    public void withoutPermissionAsksAndTellsWhenRefused() {
        main = Robolectric.buildActivity(XMainActivity.class).setup().get();
        // No permission was granted in this test, so building the activity makes it request both
        // storage permissions.
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, req.requestedPermissions);
        // When both permissions are refused, the activity shows the requst_rw_permission toast.
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.requst_rw_permission), ShadowToast.getTextOfLatestToast());
    }
}
