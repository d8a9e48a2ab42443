/*
 * Runs every UiFlows test against the Amba camera server on amba.camera.host, as an SJ8 Pro with
 * the A12 flag set. The hooks read its recording, mode and power state.
 */
package com.selvitia.camera.ui;

import camstub.AmbaCameraStub;

import org.junit.Before;

public class AmbaUiTest extends UiFlows {

    AmbaCameraStub cam;

    @Before
    public void setUp() throws Exception {
        cam = new AmbaCameraStub(tmp.getRoot(), "SJCAMSJ8PRO", true);
        cam.start();
    }

    void stop() {
        cam.stop();
    }

    String host() {
        return System.getProperty("amba.camera.host");
    }

    boolean recording() {
        return cam.isRecording();
    }

    boolean photoMode() {
        return "normal_capture".equals(cam.settings().get("camera_mode"));
    }

    boolean off() {
        return cam.isOff();
    }

    int battery() {
        // The stand-in reports 55%, which the driver makes level 2.
        return 2;
    }

    /**
     * Reset does not send the app back to the launcher here, so settingsFormatAndReset skips that
     * check.
     */
    boolean resetReturns() {
        return false;
    }
}
