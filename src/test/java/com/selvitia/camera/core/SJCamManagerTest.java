/*
 * Checks SJCamManager's fallback: with only an LYCameraStub running, connect must end with a
 * connected LYCamera, or with a single error when the stub's device id is invalid. Each connection
 * callback appends the model name or "error", followed by whether it ran on the main looper, so
 * "true" at the end shows that delivery happened on the main thread.
 */
package com.selvitia.camera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.selvitia.camera.Await;
import com.selvitia.camera.core.callback.OnConnectionCameraListener;
import com.selvitia.camera.ly.LYCamera;

import camstub.LYCameraStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * No Amba stand-in listens, so each connection tries the Amba camera, fails, and tries the LY one.
 */
@RunWith(RobolectricTestRunner.class)
public class SJCamManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LYCameraStub stub;
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() {
        SJCamManager.release();
        stub.stop();
    }

    /**
     * validDeviceId is passed to the stub. The method blocks until the listener has been heard
     * from at least once.
     */
    private void connect(boolean validDeviceId) throws Exception {
        stub = new LYCameraStub(folder.getRoot(), "CAM", validDeviceId);
        stub.start();
        SJCamManager.connect(RuntimeEnvironment.getApplication(), new OnConnectionCameraListener() {
            public void onConnectionToCameraSuccess(CameraInfoModel model) {
                heard.add(model.getCameraModel() + (Looper.myLooper() == Looper.getMainLooper()));
            }

            public void onCannectionToCameraError() {
                heard.add("error" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        Await.until(() -> !heard.isEmpty());
    }

    @Test
    public void keepsTheLyCameraWhenTheAmbaOneFails() throws Exception {
        connect(true);
        // The stub's model name, with "true" appended because the success callback ran on the main
        // looper.
        assertEquals("SJCAM655true", heard.get(0));
        assertTrue(SJCamManager.getCamera() instanceof LYCamera);
        assertTrue(SJCamManager.getCamera().isConnection());
        assertEquals("2002", SJCamManager.getCamera().getCurrentResolution().cmd);
    }

    @Test
    public void aModelWithoutParamsFailsTheConnection() throws Exception {
        connect(false);
        // Waiting a further second gives any second callback time to arrive, so the single-entry
        // list proves only one error was delivered.
        Await.idleFor(1000);
        assertEquals("[errortrue]", heard.toString());
        assertFalse(SJCamManager.hasCamera());
    }
}
