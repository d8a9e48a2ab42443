/*
 * Runs every UiFlows test against the LY camera server on ly.camera.host, with model 660. It adds
 * two LY-only tests: connecting with no camera, and changing the camera's Wi-Fi from the settings
 * list. The hooks read the server's recording, mode and shutdown state.
 */
package com.selvitia.camera.ui;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import camstub.LYCameraStub;

import com.google.android.material.textfield.TextInputLayout;
import com.selvitia.camera.R;
import com.selvitia.camera.XMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LyUiTest extends UiFlows {

    LYCameraStub cam;

    @Before
    public void setUp() throws Exception {
        cam = new LYCameraStub(tmp.getRoot(), "660", true);
        cam.start();
    }

    void stop() {
        cam.stop();
    }

    String host() {
        return System.getProperty("ly.camera.host");
    }

    boolean recording() {
        return cam.isRecording();
    }

    boolean photoMode() {
        return cam.getMode() == 0;
    }

    boolean off() {
        return cam.isShutdown();
    }

    int battery() {
        // Battery level 3 means UiFlows.batteryFollowsCamera waits for icon level 4.
        return 3;
    }

    boolean resetReturns() {
        // Reset here returns the app to the launcher, which also finishes the control screen.
        return true;
    }

    @Test
    public void noCameraShowsCheckWifi() {
        // The server is stopped before the click, so connecting fails: the button becomes enabled
        // again and the check_wifi toast shows.
        cam.stop();
        View b = Robolectric.buildActivity(XMainActivity.class).setup().get().findViewById(R.id.btn_connect);
        b.performClick();
        until(() -> b.isEnabled() && toast(R.string.check_wifi));
    }

    @Test
    public void wifiDialogChecksThenSetsCameraWifi() {
        ListView l = settings().findViewById(R.id.lv_cam_settings);
        // The Wi-Fi entry is third from the end, ahead of format and reset.
        l.performItemClick(null, l.getCount() - 3, 0);
        AlertDialog d = dialog();
        TextInputLayout name = d.findViewById(R.id.til_name), pwd = d.findViewById(R.id.til_password);
        Button ok = d.getButton(AlertDialog.BUTTON_POSITIVE);
        name.getEditText().setText("");
        ok.performClick();
        assertEquals(d.getContext().getString(R.string.camcore_wifi_tip_name_is_required), String.valueOf(name.getError()));
        name.getEditText().setText("MYCAM");
        pwd.getEditText().setText("1234567");
        // Pressing OK keeps the dialog open while a field has an error. An empty name fails, a
        // 7-character password fails, and 8 characters pass.
        ok.performClick();
        assertEquals(d.getContext().getString(R.string.camcore_wifi_password_length_wrong), String.valueOf(pwd.getError()));
        pwd.getEditText().setText("12345678");
        ok.performClick();
        assertFalse(d.isShowing());
        // After the dialog closes, the test polls until the server holds the new SSID and password
        // and the done toast has shown.
        until(() -> "MYCAM".equals(cam.getSsid()) && "12345678".equals(cam.getPassword()) && toast(R.string.ui_wifi_done));
    }
}
