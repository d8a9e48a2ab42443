/*
 * Drives the control and settings screens through user actions, as a suite of shared tests run
 * once per camera subclass. Each subclass starts its server in setUp and supplies the abstract
 * hooks that read that server's state or give the values expected of it. control() and settings()
 * walk from the launcher to a screen and record the control activity in a. until, next, toast,
 * dialog and value let tests wait for asynchronous camera replies and then read the UI.
 */
package com.selvitia.camera.ui;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.selvitia.camera.*;
import com.selvitia.camera.core.SJCamManager;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The control and settings screens as a user drives them, from the launcher, against a camera
 * stand-in (started by the subclass).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UiFlows {

    /**
     * Each test gets its own folder, which subclasses pass to their server as its media root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by control(). Tests that open a screen through control() or settings() read the control
     * activity from here.
     */
    CamControlSJ8ProActivity a;

    abstract void stop();

    abstract String host();

    abstract boolean recording();

    abstract boolean photoMode();

    abstract boolean off();

    /**
     * The battery value the server reports. The icon's drawable level is expected to be one
     * higher.
     */
    abstract int battery();

    /**
     * Whether a reset from settings also returns the app to the launcher.
     */
    abstract boolean resetReturns();

    @After
    public void tearDown() {
        // Releases the static camera manager before the subclass stops its server, so no
        // connection carries into the next test.
        SJCamManager.release();
        stop();
    }

    /**
     * Each check first idles the main looper for 200 ms, so posted UI work and handled camera
     * replies land before the condition is read.
     */
    static void until(Callable<Boolean> c) {
        Await.until(() -> {
            Await.idleFor(200);
            return c.call();
        });
    }

    /**
     * The next activity of this class that was started (others, e.g. the permission request, are
     * passed over).
     */
    static Intent next(Class<?> c) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = {null};
        until(() -> {
            // Taking the next started activity removes it from the queue. So any intent for
            // another class, such as a permission request, is dropped, and each poll looks at one
            // intent.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static boolean toast(int id) {
        // Only the latest toast is compared, so an earlier matching toast that was replaced does
        // not count.
        return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    static AlertDialog dialog() {
        // A short idle lets a dialog that was just requested show before the latest one is
        // fetched.
        Await.idleFor(10);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String value(ListView l, int i) {
        // Builds a fresh row from the adapter, so the value reflects the adapter's current data
        // rather than a row already laid out.
        return ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.tv_setting_value)).getText().toString();
    }

    CamControlSJ8ProActivity control() {
        View b = Robolectric.buildActivity(XMainActivity.class).setup().get().findViewById(R.id.btn_connect);
        b.performClick();
        // The connect button disables itself as soon as it is clicked.
        assertFalse(b.isEnabled());
        return a = Robolectric.buildActivity(CamControlSJ8ProActivity.class, next(CamControlSJ8ProActivity.class)).setup().get();
    }

    CamSettingsActivity settings() {
        Toolbar t = control().findViewById(R.id.toolbar);
        // The settings menu item appears only after the screen has set up its toolbar menu, so the
        // test waits for it before invoking it.
        until(() -> t.getMenu().findItem(R.id.menu_cam_settings) != null);
        t.getMenu().performIdentifierAction(R.id.menu_cam_settings, 0);
        return Robolectric.buildActivity(CamSettingsActivity.class, next(CamSettingsActivity.class)).setup().get();
    }

    long photos() throws Exception {
        // Counts .JPG files anywhere under the media root, in every nested folder.
        return Files.walk(tmp.getRoot().toPath()).filter(p -> p.toString().endsWith(".JPG")).count();
    }

    @Test
    public void connectOpensControlPlayingPreview() {
        String url = ((TextView) control().findViewById(R.id.ss_video)).getText().toString();
        assertEquals(SJCamManager.getCamera().getPreviewVideoUrl(), url);
        // The preview address must point at the camera's host.
        assertTrue(url.contains(host()));
    }

    @Test
    public void shutterRecordsThenStopsAndUnlocks() {
        ImageView shutter = control().findViewById(R.id.iv_take);
        TextView time = a.findViewById(R.id.tv_recordtime);
        View tabs = a.findViewById(R.id.jftab);
        shutter.performClick();
        // Waiting for the clock to move off 00:00:00 proves the record time is updating.
        until(() -> recording() && !time.getText().toString().equals("00:00:00"));
        assertEquals(View.VISIBLE, time.getVisibility());
        assertFalse(tabs.isEnabled());
        // Shutter levels in these tests: 1 in photo mode, 2 for idle video, 3 while recording.
        assertEquals(3, shutter.getDrawable().getLevel());
        a.findViewById(R.id.iv_cam_mode_capture).performClick();
        Await.idleFor(500);
        // Tapping the photo tab while recording must not switch the camera's mode.
        assertFalse(photoMode());
        shutter.performClick();
        until(() -> !recording() && time.getVisibility() == View.GONE && tabs.isEnabled());
        assertEquals("00:00:00", time.getText().toString());
        assertEquals(2, shutter.getDrawable().getLevel());
    }

    @Test
    public void photoTabThenShutterTakesPhoto() throws Exception {
        ImageView shutter = control().findViewById(R.id.iv_take);
        TextView size = a.findViewById(R.id.tv_size);
        String video = size.getText().toString();
        a.findViewById(R.id.iv_cam_mode_capture).performClick();
        // The photo tab has taken effect only once the camera is in photo mode and the size label
        // has switched to the camera's current resolution value.
        until(() -> photoMode() && !size.getText().toString().equals(video)
                && size.getText().toString().equals(SJCamManager.getCamera().getCurrentResolutionValue()));
        assertEquals(1, shutter.getDrawable().getLevel());
        shutter.performClick();
        until(() -> photos() == 1 && a.findViewById(R.id.jftab).isEnabled());
    }

    @Test
    public void resolutionMenuSetsLabel() {
        control().findViewById(R.id.iv_resulotion_menu).performClick();
        TextView size = a.findViewById(R.id.tv_size);
        ListView list = dialog().getListView();
        assertEquals(SJCamManager.getCamera().getResolution().size(), list.getCount());
        // Picks row 0 when row 1 is checked, and row 1 otherwise, so the choice always differs
        // from the checked row.
        int p = list.getCheckedItemPosition() == 1 ? 0 : 1;
        String pick = String.valueOf(list.getItemAtPosition(p));
        assertNotEquals(size.getText().toString(), pick);
        list.performItemClick(null, p, p);
        until(() -> pick.equals(size.getText().toString()));
    }

    @Test
    public void shutdownAsksThenCloses() {
        Tap.onWord(control().findViewById(R.id.iv_shutdown));
        assertFalse(off());
        dialog().getButton(BUTTON_POSITIVE).performClick();
        until(() -> off() && a.isFinishing());
    }

    @Test
    public void batteryFollowsCamera() {
        ImageView b = control().findViewById(R.id.iv_battery);
        // For example, Amba reports battery level 2, so the icon must reach level 3.
        until(() -> b.getDrawable().getLevel() == battery() + 1);
    }

    @Test
    public void lostConnectionClosesWithCheckWifi() {
        control();
        // Stopping the server drops the live connection, and the control screen must close itself.
        stop();
        until(() -> a.isFinishing() && toast(R.string.check_wifi));
    }

    @Test
    public void settingsListAndChangeOne() {
        ListView l = settings().findViewById(R.id.lv_cam_settings);
        // One row per camera command plus three extra rows at the end: Wi-Fi, format and reset.
        assertEquals(SJCamManager.getCamera().getAllCommands().size() + 3, l.getCount());
        String before = value(l, 0);
        l.performItemClick(null, 0, 0);
        ListView options = dialog().getListView();
        int p = options.getCheckedItemPosition() == 1 ? 0 : 1;
        String pick = String.valueOf(options.getItemAtPosition(p));
        assertNotEquals(before, pick);
        options.performItemClick(null, p, p);
        until(() -> pick.equals(value(l, 0)));
    }

    @Test
    public void settingsFormatAndReset() {
        CamSettingsActivity s = settings();
        ListView l = s.findViewById(R.id.lv_cam_settings);
        // The second-to-last row is format; the last is reset.
        l.performItemClick(null, l.getCount() - 2, 0);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        until(() -> toast(R.string.ui_format_done));
        l.performItemClick(null, l.getCount() - 1, 0);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        until(() -> toast(R.string.ui_reset_done) && s.isFinishing());
        if (resetReturns()) {
            next(XMainActivity.class);
            // When reset returns to the launcher, the control screen opened earlier must be
            // finishing as well.
            assertTrue(a.isFinishing());
        }
    }
}
