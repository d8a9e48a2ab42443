/*
 * Checks the control screen's reactions to camera notices, a close broadcast and rotation. Each
 * test connects from the launcher, as a user would, then builds the control activity from the
 * intent that the connection started. Most notices are handed straight to the connected
 * AmbaCamera's response callback, so the UI sees them without the server sending them. Tear-down
 * releases the shared camera manager before closing the server.
 */
package com.selvitia.camera.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import camstub.AmbaCameraStub;

import com.selvitia.camera.*;
import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.core.SJCamResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The camera events the control screen handles beyond record start/stop, battery and lost
 * connection (UiFlows), against the Amba stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlEventsTest {

    /**
     * A fresh folder per test, used as the server's media root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    AmbaCameraStub cam;
    ActivityController<CamControlSJ8ProActivity> c;
    CamControlSJ8ProActivity a;
    ImageView shutter;
    View tabs, tip;

    @Before
    public void setUp() throws Exception {
        cam = new AmbaCameraStub(tmp.getRoot(), "SJCAMSJ8PRO", true);
        cam.start();
        Robolectric.buildActivity(XMainActivity.class).setup().get().findViewById(R.id.btn_connect).performClick();
        // Builds the control activity from the intent that the connect click started, so it gets
        // the same extras.
        c = Robolectric.buildActivity(CamControlSJ8ProActivity.class, UiFlows.next(CamControlSJ8ProActivity.class)).setup();
        a = c.get();
        shutter = a.findViewById(R.id.iv_take);
        tabs = a.findViewById(R.id.jftab);
        tip = a.findViewById(R.id.fl_preview_disabled_timelapse);
    }

    @After
    public void tearDown() {
        // SJCamManager is static, so it is released here to keep its camera from carrying into the
        // next test.
        SJCamManager.release();
        cam.stop();
    }

    /** A notice as the camera sends it on the command socket. */
    void notice(String type) {
        ((AmbaCamera) SJCamManager.getCamera()).onResponseCallback(new SJCamResponse("{\"msg_id\":7,\"type\":\"" + type + "\"}"));
        // The 100 ms idle lets the UI apply the notice before the test asserts. For example,
        // notice("menu_on") injects {"msg_id":7,"type":"menu_on"}.
        Await.idleFor(100);
    }

    boolean locked() {
        // The shutter is left out because it differs by case: it stays enabled during timelapse
        // recording but not while the camera menu is open or a burst runs.
        return !tabs.isEnabled() && !a.findViewById(R.id.iv_resulotion_menu).isEnabled() && !a.findViewById(R.id.iv_medialib).isEnabled();
    }

    @Test
    public void menuOnCameraAndStorageFull() {
        View menu = a.findViewById(R.id.iv_remote_cam_setting);
        // While the camera's own menu is open, the menu indicator shows and every control, the
        // shutter included, is disabled.
        notice("menu_on");
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(locked() && !shutter.isEnabled());
        notice("menu_off");
        assertEquals(View.GONE, menu.getVisibility());
        assertTrue(tabs.isEnabled() && shutter.isEnabled());
        notice("start_normal_record");
        // Running out of storage during a recording ends it in the UI: the record time hides, the
        // shutter returns to level 2 (the idle video level) and the tabs unlock.
        notice("STORAGE_RUNOUT");
        assertTrue(UiFlows.toast(R.string.storage_runout));
        assertEquals(View.GONE, a.findViewById(R.id.tv_recordtime).getVisibility());
        assertEquals(2, shutter.getDrawable().getLevel());
        assertTrue(tabs.isEnabled());
    }

    @Test
    public void timelapseAndBurstShowTipAndHoldShutter() {
        SJCamManager.getCamera().setting("camera_mode", "timelapse_video", null);
        // The mode change reaches the app asynchronously, so the test polls until the camera
        // reports mode 3 before pressing the shutter.
        UiFlows.until(() -> SJCamManager.getCamera().getCameraMode() == 3);
        shutter.performClick();
        UiFlows.until(() -> cam.isRecording() && tip.getVisibility() == View.VISIBLE);
        assertEquals(3, shutter.getDrawable().getLevel());
        // During timelapse recording the other controls lock, but the shutter stays enabled so the
        // same button can stop it.
        assertTrue(locked() && shutter.isEnabled());
        shutter.performClick();
        UiFlows.until(() -> !cam.isRecording() && tip.getVisibility() == View.GONE && tabs.isEnabled());
        notice("start_burst_capture");
        // A burst selects and disables the shutter and shows the same tip as timelapse, until its
        // stop notice arrives.
        assertTrue(shutter.isSelected() && locked() && !shutter.isEnabled());
        assertEquals(View.VISIBLE, tip.getVisibility());
        notice("stop_burst_capture");
        assertFalse(shutter.isSelected());
        assertTrue(tabs.isEnabled() && shutter.isEnabled());
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void closeBroadcastFinishesWithCheckWifi() {
        assertFalse(a.isFinishing());
        // A "close" broadcast finishes the screen and shows the check_wifi toast, the same as a
        // lost connection.
        a.sendBroadcast(new Intent("close"));
        Await.idleFor(100);
        assertTrue(a.isFinishing() && UiFlows.toast(R.string.check_wifi));
    }

    @Test
    public void landscapeTapHidesBarsAndPortraitShowsThem() {
        View bar = a.findViewById(R.id.toolbar), control = a.findViewById(R.id.rl_control);
        RuntimeEnvironment.setQualifiers("+land");
        // Changing qualifiers alone does not reach the running activity; configurationChange
        // passes the new configuration to it, and the idle lets the new layout run.
        c.configurationChange(new Configuration(a.getResources().getConfiguration()));
        Await.idleFor(100);
        assertEquals(a.getResources().getDimensionPixelSize(R.dimen.control_area_landscape_height), control.getHeight());
        // In landscape the toolbar and the control area leave a gap between them, and the test
        // taps inside it.
        assertTrue(bar.getBottom() < control.getTop());
        // Tapping halfway between the toolbar's bottom and the control area's top hides both bars.
        tap((bar.getBottom() + control.getTop()) / 2f);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, control.getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        // Turning back to portrait shows the toolbar again and restores the portrait height of the
        // control area.
        c.configurationChange(new Configuration(a.getResources().getConfiguration()));
        Await.idleFor(100);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(a.getResources().getDimensionPixelSize(R.dimen.control_area_portait_height), control.getHeight());
    }

    void tap(float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up share the same down time and are 50 ms apart at x = 10, so together they
        // form a single tap.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
