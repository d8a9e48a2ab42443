/*
 * Exercises AmbaCamera end to end against an AmbaCameraStub that serves files from a temporary
 * folder. Each test calls connect, which starts the stub, builds a camera and wires an
 * OnCameraListener that writes battery level, record time, lost connection and events into fields,
 * then blocks until the connection listener reports. Requests use ok(), which clears the shared
 * got field and returns a listener that fills it, and await() polls until got is set. Because got
 * is shared, only one request can be pending at a time, and each ok() call must come just before
 * the request that uses it.
 */
package com.selvitia.camera.amba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.selvitia.camera.Await;
import com.selvitia.camera.core.CameraInfoModel;
import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.SJCamera.MediaType;
import com.selvitia.camera.core.callback.OnCameraListener;
import com.selvitia.camera.core.callback.OnConnectionCameraListener;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.model.MediaModel;

import camstub.AmbaCameraStub;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AmbaCameraTest {

    private static final String SJ8 = "SD/DCIM/100MEDIA/";
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private AmbaCameraStub stub;
    private AmbaCamera cam;
    /**
     * Last reply handed to a listener, or the string "error". Null means still waiting, so it is
     * cleared before every request.
     */
    private Object got;
    private boolean refreshed, lost;
    private String time;
    /**
     * Starts at -9 so the wait for level 2 passes only after a real battery report.
     */
    private int battery = -9;
    /**
     * Byte count from the download listener, compared with the pulled file's length.
     */
    private long pulled;
    // camera events; -1 resolution change, -2 mode change
    private final List<Integer> events = new ArrayList<>();

    @After
    public void tearDown() {
        cam.release();
        stub.stop();
    }

    /**
     * got is cleared here rather than in the callback, so passing ok() as an argument resets the
     * state just before the request goes out.
     */
    private <T> SJCamResponseListener<T> ok() {
        got = null;
        return new SJCamResponseListener<T>() {
            public void onResponseSuccess(T r) {
                // a list is emptied after delivery, so keep a copy
                got = r instanceof List ? new ArrayList<>((List<?>) r) : r;
            }

            public void onResponseError() {
                got = "error";
            }
        };
    }

    @SuppressWarnings("unchecked")
    private <T> T await() {
        // Polls until any listener sets got, then casts it unchecked to the caller's type, such as
        // List<MediaModel> for getMediaList. A wrong type fails only where the value is used.
        Await.until(() -> got != null);
        return (T) got;
    }

    private boolean success() {
        // An error reply leaves got as the String "error", so this cast throws ClassCastException
        // rather than returning false.
        return this.<SJCamResponse>await().isSuccess();
    }

    /**
     * Returns the CameraInfoModel on success or "error" on failure. The amba12 flag is passed
     * straight to the stub.
     */
    private Object connect(String model, boolean amba12) throws Exception {
        stub = new AmbaCameraStub(dir.getRoot(), model, amba12);
        stub.start();
        cam = new AmbaCamera();
        cam.setCameraListener(new OnCameraListener() {
            public void onCameraBatteryChange(int level) {
                battery = level;
            }

            public void onCameraResolutionChange() {
                events.add(-1);
            }

            public void onCameraModeChange() {
                events.add(-2);
            }

            public void onCameraLostConnection() {
                lost = true;
            }

            public void onCameraRecordTime(String t) {
                time = t;
            }

            public void onCameraEvent(int event, Bundle args) {
                events.add(event);
            }
        });
        cam.setOnRefreshDataListener(() -> refreshed = true);
        // Cleared because the connection listener fills the same field that await() watches.
        got = null;
        cam.connection(RuntimeEnvironment.getApplication(), new OnConnectionCameraListener() {
            public void onConnectionToCameraSuccess(CameraInfoModel m) {
                got = m;
            }

            public void onCannectionToCameraError() {
                got = "error";
            }
        });
        return await();
    }

    /**
     * Writes the path text itself as the content, so every file is non-empty with a known length.
     * For example, "SD/DCIM/100MEDIA/A.JPG" is 22 bytes.
     */
    private File put(String path) throws Exception {
        File f = new File(dir.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), path.getBytes());
        return f;
    }

    @Test
    public void connectsAndReadsOptions() throws Exception {
        CameraInfoModel info = (CameraInfoModel) connect("SJCAMSJ8PRO", true);
        assertEquals("SJCAMSJ8PRO", info.getCameraModel());
        assertEquals(1, info.getMode());
        assertEquals(0, info.getRecordeTime());
        assertEquals("1080P 60fps", cam.getCurrentResolutionValue());
        // The resolution list is read only after the refresh listener fires, once the camera's own
        // list has replaced the params data.
        Await.until(() -> refreshed);
        // the camera's three video resolutions replace the params data's six
        assertEquals(3, cam.getResolution().size());
        assertTrue(cam.getCameraExInfo().getBoolean(AmbaCamera.EX_IS_SJ8PRO));
        assertEquals("rtsp://" + System.getProperty("amba.camera.host") + "/live", cam.getPreviewVideoUrl());
        // Called directly so connect can start a fresh stub and camera. @After then tears down
        // this second pair.
        tearDown();
        // device info without a model
        assertEquals("error", connect(null, true));
    }

    @Test
    public void changesResolutionAndSettings() throws Exception {
        connect("SJCAMSJ8PRO", true);
        Await.until(() -> refreshed);
        // Index 1 in the camera's three-item list is the 4K entry, as the stub's stored value
        // shows.
        cam.changeResolution(1, ok());
        assertTrue(success());
        assertEquals("3840x2160 30P 16:9", stub.settings().get("video_resolution"));
        assertEquals("4K 30fps", cam.getCurrentResolutionValue());
        // The resolution change also sends camera event 15.
        assertTrue(events.contains(15));
        cam.setting("video_stamp", "date", ok());
        assertTrue(success());
        assertEquals("date", stub.settings().get("video_stamp"));
        cam.getCurrentSettings(ok());
        assertTrue(success());
        cam.reSetCamera(ok());
        assertTrue(success());
        assertEquals("off", stub.settings().get("video_stamp"));
    }

    @Test
    public void shutterAndModes() throws Exception {
        connect("SJCAMSJ8PRO", true);
        cam.changeCameraMode(0, ok());
        assertTrue(success());
        // Mode 0 is confirmed three ways: camera event 10, a mode change (-2) and the stub's
        // camera_mode value.
        Await.until(() -> events.contains(10) && events.contains(-2));
        assertEquals("normal_capture", stub.settings().get("camera_mode"));
        cam.shutter(true, ok());
        assertTrue(success());
        assertEquals(1, new File(dir.getRoot(), SJ8).list().length);
        cam.changeCameraMode(1, ok());
        assertTrue(success());
        cam.shutter(true, ok());
        assertTrue(success());
        Await.until(() -> events.contains(1) && "00:00:01".equals(time));
        assertTrue(stub.isRecording() && cam.isRecording());
        // Idling one more second lets the record timer tick again, moving time from 00:00:01 to
        // 00:00:02.
        Await.idleFor(1000);
        assertEquals("00:00:02", time);
        cam.shutter(false, ok());
        assertTrue(success());
        Await.until(() -> events.contains(2));
        assertFalse(stub.isRecording() || cam.isRecording());
        // One photo from the first shutter plus one video from the recording.
        assertEquals(2, new File(dir.getRoot(), SJ8).list().length);
    }

    @Test
    public void cardClockBatteryThumbShutdown() throws Exception {
        connect("SJCAMSJ8PRO", true);
        File f = put(SJ8 + "A.JPG");
        cam.getThumb("/tmp/SD0/DCIM/100MEDIA/A.JPG", "thumb", ok());
        // The thumb reply's source carries the file size as "size":N, which is matched against the
        // file put wrote (22 bytes here).
        assertTrue(this.<SJCamResponse>await().getSource().contains("\"size\":" + f.length()));
        cam.send261("10.0.0.2", ok());
        assertTrue(success());
        cam.formatCameraSDCard(ok());
        assertTrue(success());
        assertFalse(f.exists());
        // syncCameraClock takes no listener, so its effect is checked only after the battery wait
        // below has given it time to land.
        cam.syncCameraClock();
        cam.refreshBatteryStatus();
        Await.until(() -> battery == 2);
        assertFalse(stub.settings().get("camera_clock").startsWith("2024"));
        cam.shutdown();
        Await.until(stub::isOff);
    }

    @Test
    public void sj8ListsPagesPullsAndDeletes() throws Exception {
        connect("SJCAMSJ8PRO", true);
        File a = put(SJ8 + "A.JPG");
        put(SJ8 + "B.JPG");
        File c = put(SJ8 + "C.MP4");
        // listed and counted in total, but dropped for its size 0
        assertTrue(new File(dir.getRoot(), SJ8 + "D.JPG").createNewFile());
        // Mode 2 puts the stub into browsing, and the lists are requested only after that.
        cam.changeCameraMode(2, ok());
        Await.until(stub::isBrowsing);
        cam.getMediaList(MediaType.PHOTO, ok());
        List<MediaModel> photos = await();
        // Only A and B are returned, because D has size 0.
        assertEquals(2, photos.size());
        cam.getMediaList(MediaType.VIDEO, ok());
        assertEquals("C.MP4", this.<List<MediaModel>>await().get(0).getName());
        cam.getSJ8ProFilePage(MediaType.PHOTO, ok());
        assertEquals(2, this.<List<MediaModel>>await().size());
        cam.addDownBitmapEventListener((md5, size) -> pulled = size);
        cam.getFile("/tmp/SD0/DCIM/100MEDIA/C.MP4", ok());
        assertTrue(success());
        Await.until(() -> pulled == c.length());
        // The order of the photo list is not fixed, so A is picked by name.
        MediaModel photo = photos.get(0).getName().equals("A.JPG") ? photos.get(0) : photos.get(1);
        cam.deleteMediaFile(photo.getPath(), ok());
        assertTrue(success());
        assertFalse(a.exists());
        cam.changeCameraMode(1, ok());
        Await.until(() -> !stub.isBrowsing());
    }

    @Test
    public void httpListsOnBothChips() throws Exception {
        // Runs once per folder layout. The folder starting with "SD" sets amba12 to true; the
        // other sets it to false.
        for (String folder : Arrays.asList("SD/AMBA/230415/", "DCIM/100MEDIA/")) {
            // cam is null on the first pass. Later passes tear down the previous camera and stub
            // before connecting again.
            if (cam != null) tearDown();
            // no params data for this model: the connection fails after reading the chip
            assertEquals("error", connect("AMBACAM", folder.startsWith("SD")));
            File photo = put(folder + "0931220.jpg");
            put(folder + "0931221.mp4");
            cam.getMediaList(MediaType.VIDEO, ok());
            List<MediaModel> videos = await();
            assertEquals(1, videos.size());
            assertEquals("0931221.mp4", videos.get(0).getName());
            cam.getMediaList(MediaType.PHOTO, ok());
            List<MediaModel> photos = await();
            assertEquals(1, photos.size());
            // The one-argument deleteMediaFile returns a boolean instead of taking a listener. The
            // file may disappear later, hence the wait below.
            assertTrue(cam.deleteMediaFile(photos.get(0).getPath()));
            Await.until(() -> !photo.exists());
        }
    }

    @Test
    public void tellsLostConnection() throws Exception {
        connect("SJCAMSJ8PRO", true);
        // Dropping the stub's side must reach onCameraLostConnection. tearDown then stops the stub
        // a second time.
        stub.stop();
        Await.until(() -> lost);
    }
}
