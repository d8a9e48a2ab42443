/*
 * Drives LYCamera against an LYCameraStub rooted in a temporary folder, whose DCIM subfolders hold
 * the media. start builds and starts the stub and calls connect, which waits for the connection
 * listener to set info or failed and only then installs the OnCameraListener, so events raised
 * while connecting never reach heard. Command replies all go to the shared reply listener, which
 * appends true, false or "error" to replies, and tests count these to know how many commands have
 * finished. The last test parses XML replies with LYCamResponse directly.
 */
package com.selvitia.camera.ly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.selvitia.camera.Await;
import com.selvitia.camera.core.CameraInfoModel;
import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.callback.OnCameraListener;
import com.selvitia.camera.core.callback.OnConnectionCameraListener;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.model.MediaModel;

import camstub.LYCameraStub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LYCameraTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LYCameraStub stub;
    private final LYCamera camera = new LYCamera();
    private CameraInfoModel info;
    private boolean failed;
    // camera events (Integer), record times, "lost", "mode", "res", "battery<level>"
    private final List<Object> heard = new ArrayList<>();
    private final List<Object> replies = new ArrayList<>();
    /**
     * Shared by every command, so a test's reply count covers all the commands it has sent.
     */
    private final SJCamResponseListener<SJCamResponse> reply = new SJCamResponseListener<SJCamResponse>() {
        public void onResponseSuccess(SJCamResponse r) {
            replies.add(r.isSuccess());
        }

        public void onResponseError() {
            replies.add("error");
        }
    };

    @After
    public void tearDown() {
        camera.release();
        // stub stays null in readsTheXmlReply, which never starts one.
        if (stub != null) {
            stub.stop();
        }
    }

    private void start(String version, boolean validDeviceId) throws Exception {
        stub = new LYCameraStub(folder.getRoot(), version, validDeviceId);
        stub.start();
        connect();
    }

    private void connect() {
        // Cleared so the wait below sees this connection's result, not a previous one.
        info = null;
        failed = false;
        camera.connection(RuntimeEnvironment.getApplication(), new OnConnectionCameraListener() {
            public void onConnectionToCameraSuccess(CameraInfoModel model) {
                info = model;
            }

            public void onCannectionToCameraError() {
                failed = true;
            }
        });
        Await.until(() -> info != null || failed);
        // Installed only after the connection ends and replaced on every connect.
        camera.setCameraListener(new OnCameraListener() {
            public void onCameraBatteryChange(int level) {
                heard.add("battery" + level);
            }

            public void onCameraResolutionChange() {
                heard.add("res");
            }

            public void onCameraModeChange() {
                heard.add("mode");
            }

            public void onCameraLostConnection() {
                heard.add("lost");
            }

            public void onCameraRecordTime(String time) {
                heard.add(time);
            }

            public void onCameraEvent(int event, Bundle args) {
                heard.add(event);
            }
        });
    }

    /**
     * Maps a path under the stub's DCIM folder: MOVIE holds videos and PHOTO holds photos.
     */
    private File file(String path) {
        return new File(folder.getRoot(), "DCIM/" + path);
    }

    @Test
    public void connectsWithTheCameraStateAndFitsResolutionsToPal() throws Exception {
        start("660", true);
        assertEquals("660", info.getCameraModel());
        assertEquals(1, info.getMode());
        assertEquals("1080P 30fps", camera.getCurrentResolutionValue());
        // Waits until the stub's clock string has the date-time form that the connection sets.
        Await.until(() -> stub.getClock().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // After 3009 is set to 1 and the camera reconnects, tv mode reads 2 and the same
        // resolution shows at 25fps instead of 30fps.
        camera.setting("3009", "1", reply);
        Await.until(() -> replies.size() == 1);
        connect();
        assertEquals(2, info.getTvMode());
        assertEquals("1080P 25fps", camera.getCurrentResolutionValue());
    }

    @Test
    public void checksTheDeviceIdOfOtherModels() throws Exception {
        start("SJ4000", true);
        // The stub's "SJ4000" version is reported under the model name "SJCAM655" once its device
        // id checks out.
        assertEquals("SJCAM655", info.getCameraModel());
        // The first stub is stopped before a second one with an invalid device id is started on
        // the same folder.
        stub.stop();
        start("SJ4000", false);
        assertTrue(failed);
    }

    @Test
    public void recordsTakesPhotosAndChangesModeResolutionAndSettings() throws Exception {
        start("660", true);
        // Events and record times arrive only through this listener, so shutter waits until the
        // stub has the client.
        camera.startCameraEventlistener();
        Await.until(stub::hasEventClient);
        camera.shutter(true, reply);
        Await.until(() -> heard.contains("00:00:01"));
        assertTrue(heard.contains(1) && stub.isRecording() && camera.isRecording());
        camera.shutter(false, reply);
        Await.until(() -> heard.contains(2));
        assertFalse(stub.isRecording() || camera.isRecording());
        assertEquals(1, file("MOVIE").list().length);

        camera.changeCameraMode(0, reply);
        Await.until(() -> heard.contains("mode"));
        assertEquals(0, stub.getMode());
        camera.shutter(true, reply);
        Await.until(() -> heard.contains(4));
        assertEquals(1, file("PHOTO").list().length);

        // A null listener is allowed here, so the test waits on the shown value instead of on
        // replies.
        camera.changeResolution(2, null);
        Await.until(() -> "8MP".equals(camera.getCurrentResolutionValue()));
        assertEquals("2", stub.getSetting("1002"));
        camera.setting("2007", "0", reply);
        camera.refreshBatteryStatus();
        // Five replies: two shutters for the video, the mode change, the photo shutter and the
        // setting. changeResolution added none.
        Await.until(() -> heard.contains("battery3") && replies.size() == 5);
        assertEquals("0", stub.getSetting("2007"));
        assertFalse(replies.contains(false) || replies.contains("error"));
    }

    @Test
    public void formatsResetsAndSetsTheWifi() throws Exception {
        start("660", true);
        File photo = file("PHOTO/2024_0101_120000_001.JPG");
        assertTrue(photo.createNewFile());
        camera.formatCameraSDCard(reply);
        camera.setCameraWifi("Cam1", "abcd1234", reply);
        camera.reSetCamera(reply);
        // By the time camera event 18 arrives, the format has removed the photo and the Wi-Fi
        // values are stored.
        Await.until(() -> heard.contains(18));
        assertFalse(photo.exists());
        assertEquals("Cam1 abcd1234", stub.getSsid() + " " + stub.getPassword());
        assertEquals(3, replies.size());
    }

    @Test
    public void listsAndDeletesFiles() throws Exception {
        start("660", true);
        File movie = file("MOVIE/2024_0101_120000_001.MP4");
        File photo = file("PHOTO/2024_0101_120500_002.JPG");
        assertTrue(movie.createNewFile() && photo.createNewFile());
        final List<MediaModel> media = new ArrayList<>();
        SJCamResponseListener<List<MediaModel>> l = new SJCamResponseListener<List<MediaModel>>() {
            public void onResponseSuccess(List<MediaModel> models) {
                media.addAll(models);
            }

            public void onResponseError() {
            }
        };
        camera.getMediaList(SJCamera.MediaType.VIDEO, l);
        camera.getMediaList(SJCamera.MediaType.PHOTO, l);
        // Both lists fill one collection, and the assertion below relies on the VIDEO list
        // arriving first.
        Await.until(() -> media.size() == 2);
        // A media path is an http URL built from the ly.camera.host system property plus
        // DCIM/MOVIE/ and the file name.
        assertEquals("http://" + System.getProperty("ly.camera.host") + "/DCIM/MOVIE/" + movie.getName(),
                media.get(0).getPath());
        assertTrue(media.get(0).isVideo() && !media.get(1).isVideo());

        camera.deleteMediaFile(media.get(0).getPath(), reply);
        Await.until(() -> replies.contains(true));
        assertFalse(movie.exists());
        // The synchronous overload returns a boolean and has already deleted the file when it
        // returns.
        assertTrue(camera.deleteMediaFile(media.get(1).getPath()));
        assertFalse(photo.exists());
    }

    @Test
    public void shutsDownAndTellsWhenTheEventSocketDrops() throws Exception {
        start("660", true);
        camera.startCameraEventlistener();
        Await.until(stub::hasEventClient);
        // connecting again replaces the event socket
        connect();
        camera.startCameraEventlistener();
        // Shutting down drops the event socket, which is reported as lost.
        camera.shutdown();
        Await.until(() -> heard.contains("lost"));
        assertTrue(stub.isShutdown());
    }

    @Test
    public void readsTheXmlReply() {
        // One Function element carrying Cmd, Status and String. The String value is split on
        // commas, and status 0 counts as success.
        LYCamResponse r = new LYCamResponse("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n"
                + "<Cmd>3012</Cmd>\n<Status>0</Status>\n<String>A,B,1.2</String>\n</Function>\n");
        assertEquals(3012, r.getCmd());
        assertTrue(r.isSuccess());
        assertArrayEquals(new String[]{"A", "B", "1.2"}, r.getStrings());
        // With two Function elements, the first is read: cmd 3019, value 4, and status -22, which
        // is not success. "<html>" has no status and is not success either.
        r = new LYCamResponse("<Function><Cmd>3019</Cmd><Status>-22</Status><Value>4</Value></Function>"
                + "<Function><Cmd>2020</Cmd><Status>5</Status></Function>");
        assertEquals(3019, r.getCmd());
        assertEquals("4", r.getValue());
        assertFalse(r.isSuccess());
        assertFalse(new LYCamResponse("<html>").isSuccess());
    }
}
