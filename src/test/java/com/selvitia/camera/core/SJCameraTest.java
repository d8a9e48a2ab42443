/*
 * Unit tests of AmbaCamera and ResponseQueue that need no socket. Replies are fed in as
 * SJCamResponse JSON, often from a separate thread, and the listeners record them into heard
 * through hear(), which also notes any call made off the main looper. The third test drives
 * setCameraParams, syncSettingDefaultValue, syncCamMode and syncSettingCmd to check which setting
 * list the current resolution follows and how values are shown.
 */
package com.selvitia.camera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.selvitia.camera.Await;
import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.core.callback.OnCameraListener;
import com.selvitia.camera.core.callback.SJCamResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SJCameraTest {

    private final AmbaCamera camera = new AmbaCamera();
    /**
     * Synchronized because hear could run on the feeding thread as well as the main thread.
     * offMain catches that case.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> times = new ArrayList<>();
    private boolean offMain;

    private void hear(String s) {
        // Uses |= so a single off-main call stays recorded for the rest of the test.
        offMain |= Looper.myLooper() != Looper.getMainLooper();
        heard.add(s);
    }

    @After
    public void tearDown() {
        camera.release();
    }

    @Test
    public void eventsFromAnyThreadReachTheListenerOnTheMainThreadInOrder() throws Exception {
        camera.setCameraListener(new OnCameraListener() {
            public void onCameraBatteryChange(int level) { hear("battery " + level); }
            public void onCameraResolutionChange() { hear("resolution"); }
            public void onCameraModeChange() { hear("mode"); }
            public void onCameraLostConnection() { hear("lost"); }
            public void onCameraRecordTime(String time) { hear(time); times.add(time); }
            public void onCameraEvent(int event, Bundle args) { hear("event " + event); }
        });
        Thread socket = new Thread(new Runnable() {
            public void run() {
                camera.onResponseCallback(new SJCamResponse("{\"msg_id\":7,\"type\":\"start_normal_record\"}"));
                camera.onResponseCallback(new SJCamResponse("{\"rval\":0,\"msg_id\":13,\"type\":\"battery\",\"param\":55}"));
                camera.onResponseCallback(new SJCamResponse("{\"msg_id\":7,\"type\":\"normal_capture\"}"));
                camera.onSocketDisconnect();
            }
        });
        socket.start();
        socket.join();
        // Still empty after the thread has finished, because deliveries are posted to the main
        // looper rather than made on the calling thread.
        assertTrue(heard.isEmpty());
        Await.until(() -> heard.contains("lost"));
        // Record ticks interleave with the events at moments the test does not fix, so they are
        // removed before the order is compared.
        heard.removeAll(times);
        // Trace: start_normal_record gives events 1 and 9; battery with param 55 gives level 2;
        // normal_capture gives event 10, mode, resolution, event 15 and event 9; the disconnect
        // gives lost.
        assertEquals(Arrays.asList("event 1", "event 9", "battery 2", "event 10", "mode", "resolution",
                "event 15", "event 9", "lost"), heard);
        // Recording survives the disconnect, so the timer keeps ticking until stop_normal_record.
        Await.idleFor(2000);
        camera.onResponseCallback(new SJCamResponse("{\"msg_id\":7,\"type\":\"stop_normal_record\"}"));
        Await.idleFor(2000);
        // Ticks stop with stop_normal_record, so exactly three times are recorded across the four
        // idle seconds.
        assertEquals(Arrays.asList("00:00:01", "00:00:02", "00:00:03"), times);
        // One more entry follows event 2 after the stop, so event 2 is second to last.
        assertEquals("event 2", heard.get(heard.size() - 2));
        assertTrue(!offMain && !camera.isRecording());

        // a photo on a non-Amba12 camera: the 769 reply with the file ends it
        heard.clear();
        camera.onResponseCallback(new SJCamResponse("{\"msg_id\":7,\"type\":\"start_photo_capture\"}"));
        camera.onResponseCallback(new SJCamResponse("{\"msg_id\":7,\"type\":\"vf_stop\"}"));
        // vf_stop does not end the capture: isRecording stays true until the 769 reply.
        assertTrue(camera.isRecording());
        // msg_id 769 carrying the file path is the reply that finishes a photo on this camera.
        camera.onResponseCallback(new SJCamResponse("{\"rval\":0,\"msg_id\":769,\"param\":\"/tmp/fuse_d/DCIM/A.JPG\"}"));
        Await.idleFor(100);
        assertEquals(Arrays.asList("event 7", "event 9", "event 8", "event 9"), heard);
        assertTrue(!camera.isRecording());
    }

    /**
     * Records "name param" on success or "name error" on failure.
     */
    private SJCamResponseListener<SJCamResponse> listener(final String name) {
        return new SJCamResponseListener<SJCamResponse>() {
            public void onResponseSuccess(SJCamResponse r) { hear(name + " " + r.getParam()); }
            public void onResponseError() { hear(name + " error"); }
        };
    }

    @Test
    public void repliesGoToTheOldestRequestWaitingForTheirCmdOthersToTheCallback() throws Exception {
        final ResponseQueue<SJCamResponse> queue = new ResponseQueue<>();
        queue.setResponseCallback(new ResponseQueue.OnResponseCallback<SJCamResponse>() {
            public void onResponseCallback(SJCamResponse r) { hear("callback " + r.getValue()); }
        });
        queue.waitFor(1, listener("a"));
        queue.waitFor(1, listener("b"));
        queue.waitFor(3, listener("c"));
        // Registers a waiter for cmd 13 with no listener. As the expected list shows, the msg_id
        // 13 reply still reaches the callback.
        queue.waitFor(13, null);
        Thread socket = new Thread(new Runnable() {
            public void run() {
                queue.onResponse(new SJCamResponse("{\"rval\":0,\"msg_id\":3,\"param\":\"three\"}"));
                queue.onResponse(new SJCamResponse("{\"rval\":0,\"msg_id\":1,\"param\":\"one\"}"));
                queue.onResponse(new SJCamResponse("{\"rval\":0,\"msg_id\":13,\"type\":\"adapter\"}"));
                queue.onResponse(new SJCamResponse("{\"msg_id\":7,\"type\":\"menu_on\"}"));
                queue.failAll();
            }
        });
        socket.start();
        socket.join();
        Await.until(() -> heard.size() == 5);
        // Trace: msg_id 3 goes to c; msg_id 1 goes to a, the older of its two waiters; 13 and the
        // unmatched 7 go to the callback; failAll gives the remaining b an error.
        assertEquals(Arrays.asList("c three", "a one", "callback adapter", "callback menu_on", "b error"), heard);
        assertTrue(!offMain);
    }

    private String shown(List<SJCameraSettingItem.Items> items) {
        StringBuilder sb = new StringBuilder();
        for (SJCameraSettingItem.Items i : items) sb.append(i.value).append('|');
        return sb.toString();
    }

    @Test
    public void resolutionFollowsTheModeAndValuesAndOptionsApplyByCmd() {
        CameraInfoModel info = new CameraInfoModel();
        info.setCameraModel("SJCAMSJ8PRO");
        // For this model setCameraParams returns a list of seven entries.
        assertEquals(7, camera.setCameraParams(RuntimeEnvironment.getApplication(), info, null).size());
        Map<String, String> values = new HashMap<>();
        values.put("video_resolution", "1920x1080 60P 16:9");
        values.put("photo_size", "8M (3264x2448 4:3)");
        values.put("unknown", "x");
        camera.syncSettingDefaultValue(values);
        // Modes 1 and 3 follow video_resolution, at index 4 of that list; modes 0, 4 and 5 follow
        // photo_size, at index 1.
        int[] modes = {1, 3, 0, 4, 5};
        String[] cmds = {"video_resolution", "video_resolution", "photo_size", "photo_size", "photo_size"};
        for (int i = 0; i < modes.length; i++) {
            camera.syncCamMode(modes[i]);
            assertEquals(cmds[i], camera.getCurrentResolution().cmd);
            assertEquals(i < 2 ? "1080P 60fps" : "8MP", camera.getCurrentResolutionValue());
            assertEquals(i < 2 ? 4 : 1, camera.getCurrentResolutionIndex());
        }
        // The loop ends in mode 5, so the photo sizes are listed, with "8M (3264x2448 4:3)" shown
        // as 8MP.
        assertEquals("12MP|8MP|5MP|", shown(camera.getResolution()));

        // Replaces the photo_size options. The 20M value has no display form of its own and is
        // shown raw, while 8M still shows as 8MP, so the current index becomes 1.
        camera.syncSettingCmd("photo_size", Arrays.asList("20M (5120x3840 4:3)", "8M (3264x2448 4:3)"));
        assertEquals("20M (5120x3840 4:3)|8MP|", shown(camera.getResolution()));
        assertEquals(1, camera.getCurrentResolutionIndex());
        // Making the first option the current value moves the index to 0.
        camera.syncSettingDefaultValue("photo_size", "20M (5120x3840 4:3)");
        assertEquals("20M (5120x3840 4:3)", camera.getCurrentResolutionValue());
        assertEquals(0, camera.getCurrentResolutionIndex());

        // Model "660" loads params with numeric cmds. With mode 5 still set, the current
        // resolution is 1002; mode 1 switches it to 2002.
        info.setCameraModel("660");
        camera.setCameraParams(RuntimeEnvironment.getApplication(), info, null);
        assertEquals("1002", camera.getCurrentResolution().cmd);
        camera.syncCamMode(1);
        assertEquals("2002", camera.getCurrentResolution().cmd);
        info.setCameraModel("AMBACAM");
        // A model with no params data makes setCameraParams return null.
        assertNull(camera.setCameraParams(RuntimeEnvironment.getApplication(), info, null));
    }
}
