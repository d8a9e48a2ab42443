/*
 * Drives one camera model through the shared SJCamera interface: commands go out through
 * LYCameraProtocol, and their replies come back either to per-call listeners or to
 * onResponseCallback. connection() runs syncConnection on the protocol's executor, which queries
 * version, device id, mode, record time and all settings in order, then builds the setting items,
 * syncs the clock and mode, and posts success or failure through mHandler.
 * startCameraEventlistener() should follow a successful connection: it opens a socket on port 3333
 * whose pushed lines arrive in onReadData and become recording events and record-time updates.
 * mPreVideoUrl is shared state, rewritten by syncConnection and changeCameraMode and read by
 * getPreviewVideoUrl. Media lists come back as HTML and are parsed with jsoup into MediaModel
 * items.
 */
package com.selvitia.camera.ly;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.selvitia.camera.core.CameraHandler;
import com.selvitia.camera.core.CameraInfoModel;
import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.SJCameraSettingItem;
import com.selvitia.camera.core.SocketHelper;
import com.selvitia.camera.core.callback.OnConnectionCameraListener;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.model.MediaModel;
import com.selvitia.camera.utils.Console;
import com.selvitia.camera.utils.ListUtils;
import com.selvitia.camera.utils.SJCamTools;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;

public class LYCamera extends SJCamera implements ResponseCallback,
        SocketHelper.SocketListener {

    // The camera's address: the system property ly.camera.host, by default the real camera's.
    static final String HOST = System.getProperty("ly.camera.host", "192.168.1.254");
    /**
     * Captures the href, the bold file name and two right-aligned cells; parseMediaList uses
     * groups 1 to 3 and only logs group 4.
     */
    private static final String LY_MEDIA_PARSER = "<tr><td><a href=\"(.*?)\"><b>(.*?)</b></a><td align=right>(.*?)<td align=right>(.*?)<td align=right><a href=";
    /**
     * Appended to each file URL in getFileListNew to form its thumbnail URL.
     */
    public static final String THUMB_SUFFIX = "?custom=1&cmd=4001";

    /**
     * Every command goes through this object; it also runs the connection and Wi-Fi sequences on
     * its executor, and reports replies to onResponseCallback because the constructor registers
     * this camera as its callback.
     */
    private final LYCameraProtocol mProtocol;
    /**
     * Posts listener callbacks, schedules delayed camera events and drives battery polling; built
     * with this camera so it can call back into it.
     */
    private final CameraHandler mHandler;
    // 预览视频流
    private String mPreVideoUrl;
    /**
     * Created lazily by startCameraEventlistener, and released and set to null at the start of
     * every connection() run so the next listener start opens a fresh socket.
     */
    private SocketHelper mSocketHelper;

    /**
     * Timeout handed to SocketHelper for the event socket; 1000 * 100 = 100000.
     */
    private static final int EVENT_REC_TIMEOUT = 1000 * 100;

    /**
     * The callback is registered before any command can be sent, so no reply reaches the protocol
     * without somewhere to go.
     */
    public LYCamera() {
        mProtocol = new LYCameraProtocol();
        mProtocol.setResponseCallback(this);
        mHandler = new CameraHandler(this);
    }

    // 校验设备 id：高位部分须等于低四位数字变换后的结果
    private boolean isSJCAMER(int hid) {
        // Splits hid into its high part d1 and the four low digits d2..d5; e.g. hid 20201234 gives
        // d1 = 2020 and digits 1, 2, 3, 4.
        int k = hid % 10000;
        int d1 = hid / 10000;
        int d2 = k / 1000;
        int d3 = k % 1000 / 100;
        int d4 = k % 100 / 10;
        int d5 = k % 10;

        // Adding 9 mod 10 lowers a digit by one and adding 8 lowers it by two, wrapping below
        // zero: 1 becomes 0, 2 becomes 0, 3 becomes 2 and 4 becomes 2 for the example.
        d2 = (d2 + 9) % 10;
        d3 = (d3 + 8) % 10;
        d4 = (d4 + 9) % 10;
        d5 = (d5 + 8) % 10;

        // Reorders the shifted digits as d4 d2 d5 d3: the example gives 2*1000 + 0*100 + 2*10 + 0
        // = 2020, which equals d1, so 20201234 passes.
        int hidStr = d2 * 100 + d5 * 10 + d4 * 1000 + d3;

        return (d1 == hidStr);
    }

    @Override
    public void connection(final Context context,
                           final OnConnectionCameraListener listener) {

        // A null listener ends the call before anything is sent, since the result would have
        // nowhere to go.
        if (listener == null) {
            return;
        }
        // Only the application context is handed to the background task, so the caller's context
        // is not held while the commands run.
        final Context applicationContext = context.getApplicationContext();
        // syncConnection blocks on each sendCmd reply, so it runs on the protocol's executor
        // instead of the caller's thread.
        mProtocol.execute(new Runnable() {
            @Override
            public void run() {
                // 如果之前socket被创建，先释放掉
                if (mSocketHelper != null) {
                    mSocketHelper.release();
                    mSocketHelper = null;
                }
                // With mSocketHelper cleared, a later startCameraEventlistener call opens a new
                // event socket for this connection.
                syncConnection(applicationContext, listener);
            }
        });

    }

    @Override
    public void startCameraEventlistener() {
        // Without a live connection no event socket is opened; call this again after connection()
        // succeeds.
        if (!isConnection()) {
            return;
        }
        // The event socket is created once per connection and reused by later calls.
        if (mSocketHelper == null) {
            // Port 3333 carries pushed notifications; each line read arrives in onReadData.
            mSocketHelper = new SocketHelper(
                    HOST, 3333, EVENT_REC_TIMEOUT);
            mSocketHelper.addSocketListener(this);
            mSocketHelper.startSocket(true);
        }
    }

    @Override
    public void shutter(boolean start,
                        final SJCamResponseListener<SJCamResponse> listener) {
        // Modes 0 and 4 take a still picture and every other mode records; e.g. mode 1 with start
        // = true sends RECORD with parameter 1.
        final int mode = getCameraMode();
        final int shutterCmd = (mode == 0
                || mode == 4 ? Cmd.CAPTURE : Cmd.RECORD);
        // 只有录像指令才带该参数
        start = shutterCmd == Cmd.RECORD && start;

        // CAPTURE always gets parameter 0; RECORD gets 1 to start and 0 to stop.
        mProtocol.sendCmdWithPar(shutterCmd,
                start ? 1 : 0,
                new SJCamResponseListener<SJCamResponse>() {
                    @Override
                    public void onResponseSuccess(SJCamResponse r) {
                        // The mode is read again when the reply arrives, so the branches follow
                        // the mode at that moment, not the one used to choose the command.
                        if (getCameraMode() == 0) {// 拍照就直接改变状态
                            sendCamEvent(4);
                        }
                        // The caller hears the result before live view is restarted, and before
                        // the failure event 16 is sent.
                        postResponseListener(listener, r, null);
                        // 执行完shutterStart 后，执行rt流
                        if (getCameraMode() == 0
                                && r.isSuccess() && isPreviewVideo()) {
                            startLiveVideoStream(true);
                        }
                        if (!r.isSuccess()) {
                            Console.log("shutter error");
                            sendCamEvent(16);
                        }
                    }

                    @Override
                    public void onResponseError() {
                        // A transport error still sends event 4 in mode 0, then passes the
                        // listener in the error position and always sends event 16.
                        if (getCameraMode() == 0) {
                            sendCamEvent(4);// 拍照就直接改变状态
                        }

                        postResponseListener(null, null, listener);
                        sendCamEvent(16);
                    }

                });

    }

    @Override
    public void refreshBatteryStatus() {
        // The battery value is parsed to an int and pushed to the camera listeners; a failed
        // status or a transport error changes nothing.
        mProtocol.sendCmd(Cmd.GET_BATTERY,
                new SJCamResponseListener<SJCamResponse>() {

                    @Override
                    public void onResponseSuccess(SJCamResponse r) {
                        if (r.isSuccess()) {
                            int status = SJCamTools.strToInt(r.getValue());
                            syncCameraBatteryChange(status);
                        }
                    }

                    @Override
                    public void onResponseError() {

                    }
                });
    }

    private void syncConnection(final Context context,
                                final OnConnectionCameraListener listener) {
        // 获取版本号
        LYCamResponse r = mProtocol.sendCmd(Cmd.GET_VERSION);

        if (r == null) {
            // The error is posted through mHandler so the listener is not called from the executor
            // thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onCannectionToCameraError();
                }
            });
            return;
        }

        // 设置回调的model
        String[] version = r.getStrings();
        // The single string is the fallback model when the reply has fewer than two parts.
        String model = r.getString();

        final CameraInfoModel cModel = new CameraInfoModel();

        // E.g. strings ["A", "B", "1.0"] give model "A-B" and firmware "1.0"; with exactly two
        // parts the firmware is left unset.
        if (version != null && version.length >= 2) {
            model = version[0] + "-" + version[1];
            if (version.length > 2) {
                cModel.setFirVersion(version[2]);
            }
        } else {
            // Any single value other than "660" triggers a device-id query: a passing isSJCAMER
            // check replaces the model with a fixed name, a failing one blanks it, and a null
            // reply keeps the raw version string.
            if (!TextUtils.equals(model, "660")) {
                r = mProtocol.sendCmd(Cmd.GET_DEVICEID);
                if (r != null ) {
                    if(isSJCAMER(SJCamTools.strToInt(r.getValue()))) {
                        model = "SJCAM655";
                    }else{
                        model ="";
                    }
                }
            }
        }
        cModel.setCameraModel(model);
        // Mode 1 is the default when the mode query fails or reports 2.
        cModel.setMode(1);

        Map<String, String> map = null;

        // The reported status picks both the preview URL scheme and the starting mode.
        r = mProtocol.sendCmd(Cmd.GET_MODEL);

        if (r != null) {
            int status = r.getStatus();

            cModel.setMode(1);
            // 模式 0、4 使用 http 预览流，其余使用 rtsp
            mPreVideoUrl = (status != 0 && status != 4
                    ? "rtsp://" + HOST + ":554/xxx.mp4"
                    : "http://" + HOST + ":8192");
            // For status 2 the camera is switched to mode 1 without waiting, and cModel keeps mode
            // 1; the rtsp URL already chosen is the one mode 1 uses.
            if (status == 2) {
                // 如果是文件回放模式，需要改变为录像模式
                changeCameraMode(1, null);
            } else {
                cModel.setMode(status);
            }
        }

        r = mProtocol.sendCmd(Cmd.RECORD_TIME);

        if (r != null) {
            // A positive elapsed time is taken to mean a recording is already running when the app
            // connects.
            int seconds = SJCamTools.strToInt(r.getValue());
            cModel.setRecordeTime(seconds);
            syncRecordingStatus(seconds > 0);
        }

        // 获取所有参数
        r = mProtocol.sendCmd(Cmd.GET_ALLSETTING_VALUE);

        if (r != null) {
            // The map is keyed by command id as a string; a missing or non-"1" TV mode value maps
            // to 2 only for "1" and to 1 otherwise.
            map = parseParamsValue(r.getData());
            if (map != null) {
                String tvValue = map.get(Cmd.GET_TV_MODE + "");
                cModel.setTvMode(TextUtils.equals(tvValue, "1") ? 2 : 1);
            }
        }


            // 获取相机的分辨率， 支持的设置项，页面跳转的按钮
            ResolutionInterceptor interceptor = new ResolutionInterceptor(
                    cModel);
            // 设置相机的设置项，以及相机的camerasettingModel
            Object settingItems = setCameraParams(context, cModel, interceptor);

            // The connection fails when setting items cannot be built, even though the earlier
            // queries succeeded; clock and mode are then not synced.
            if (settingItems == null) {
                Console.log("失败2");
                log(4, "相机设置项参数解析失败："
                        + "--->>>" + cModel.getCameraModel());
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onCannectionToCameraError();
                    }
                });
                return;
            }

            // The map is null when the all-settings query failed or did not parse, and then the
            // setting items keep their own defaults.
            if (map != null) {
                // 同步设置项参数
                syncSettingDefaultValue(map);
            }

        // Clock and mode are synced only after the settings are in place, and the success callback
        // is posted last so the listener sees a fully set-up camera.
        syncCameraClock();
        syncCamMode(cModel.getMode());

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                listener.onConnectionToCameraSuccess(cModel);
            }
        });
    }

    @Override
    public void changeResolution(int index, final SJCamResponseListener<SJCamResponse> listener) {
        // Both events are sent before the index is checked, so an out-of-range index still sends
        // them while no command goes out and the listener is never called.
        sendCamEvent(14);
            sendCamEvent(17);


        List<SJCameraSettingItem.Items> itemsList = getResolution();

        if (itemsList != null && index >= 0
                && index < itemsList.size()) {
            SJCameraSettingItem.Items items = itemsList.get(index);

            // The change goes through setting(): the current resolution item supplies the command
            // id and the chosen entry supplies the value.
            setting(getCurrentResolution().cmd, items.command,
                    listener);
        }
    }

    @Override
    public void changeCameraMode(final int mode,
                                 final SJCamResponseListener<SJCamResponse> listener) {
        sendCamEvent(14);
        // Event 17 is skipped for mode 2, here and on the error path.
        if(mode!=2) {
            sendCamEvent(17);
        }
        mProtocol.sendCmdWithPar(Cmd.MODE_CHANGE, mode,
                        new SJCamResponseListener<SJCamResponse>() {
                            @Override
                            public void onResponseSuccess(SJCamResponse r) {
                                if (r.isSuccess()) {
                                    // On success for any mode but 2, the stream URL and live view
                                    // are reset before the caller's listener hears the result.
                                    if (mode != 2) {
                                        syncCamMode(mode);
                                        // 不单独去查询对应的视频流，因为视频流都是固定的
                                        mPreVideoUrl = (mode == 0
                                                ||mode ==4? "http://" + HOST + ":8192"
                                                : "rtsp://" + HOST + ":554/xxx.mp4");
                                        // The stream URL has just changed, so live view is
                                        // restarted with a delay before the caller is told.
                                        startLiveVideoStream(true);
                                        postResponseListener(listener, r, null);
                                        return;
                                    }
                                }
                                // Mode 2 and failed changes end here with no local state changed.
                                postResponseListener(listener, r, null);
                            }

                            @Override
                            public void onResponseError() {
                                if(mode!=2) {
                                    sendCamEvent(17);
                                }
                                postResponseListener(null, null, listener);
                            }
                        }
        );

    }

    @Override
    public void setting(final String property, final String value,
                        final SJCamResponseListener<SJCamResponse> listener) {
        // property holds a numeric command id as text, such as the cmd of a setting item.
        int cmd = SJCamTools.strToInt(property);
        mProtocol.sendCmdWithPar(cmd, value,

                new SJCamResponseListener<SJCamResponse>() {

                    @Override
                    public void onResponseSuccess(SJCamResponse r) {
                        if (r.isSuccess()) {
                            // The local copy of the setting changes only after the camera reports
                            // success, and before the caller hears the result.
                            syncSettingDefaultValue(property, value);
                        }
                        postResponseListener(listener, r, null);
                        // Live view is restarted without a delay after any camera reply,
                        // successful or not, but not after a transport error.
                        startLiveVideoStream();
                    }

                    @Override
                    public void onResponseError() {
                        postResponseListener(null, null, listener);
                    }
                });
    }

    private void startLiveVideoStream() {
        // No-delay form used after settings change, which always sends LIVE_VIEW.
        startLiveVideoStream(false);
    }


  private void startLiveVideoStream(boolean isNeedDelay) {
      // With a delay requested while preview video is on, only event 9 is scheduled, after 1000,
      // and no LIVE_VIEW command is sent.
      if (isNeedDelay&&isPreviewVideo()) {
          mHandler.sendCamEvent(9,null,1000L);
           return;
        }
        mProtocol.sendCmdWithPar(Cmd.LIVE_VIEW, 1, new SJCamResponseListener<SJCamResponse>() {

            @Override
            public void onResponseSuccess(SJCamResponse r) {
                // After the camera accepts LIVE_VIEW, event 9 is scheduled after 3000; a failed
                // send schedules it after 1000.
                mHandler.sendCamEvent(9,null,3000L);
            }

            @Override
            public void onResponseError() {
                mHandler.sendCamEvent(9,null,1000L);
            }
        });
    }

    @Override
    public void syncCameraClock() {
        // SimpleDateFormat uses the device's default time zone, so the camera is set to the
        // phone's local date and time.
        String ymd = new SimpleDateFormat("yyyy-MM-dd").format(new Date()); // 2014-03-12
        // Date and time are sent as two separate string commands with no listener, so failures are
        // not reported.
        mProtocol.sendCmdWithStr(Cmd.SET_DATE, ymd, null);

        String hms = new SimpleDateFormat("HH:mm:ss").format(new Date()); // 12:30:00
        mProtocol.sendCmdWithStr(Cmd.SET_TIME, hms, null);

    }

    @Override
    public void reSetCamera(SJCamResponseListener l) {
        // The outcome also reaches onResponseCallback, where a successful RESET sends event 18.
        mProtocol.sendCmdWithPar(Cmd.RESET, 1, l);
    }

    @Override
    public void formatCameraSDCard(SJCamResponseListener l) {
        mProtocol.sendCmdWithPar(Cmd.FORMATSDCARD, 1, l);
    }

    @Override
    public void setCameraWifi(final String ssid, final String password,
                              final SJCamResponseListener<SJCamResponse> l) {
        // The three commands must run in this order, blocking, on the executor; the first one with
        // no reply stops the sequence and reports an error.
        mProtocol.execute(new Runnable() {

            @Override
            public void run() {
                LYCamResponse r = mProtocol.sendCmdWithStr(Cmd.SET_WIFI_SSID, ssid);
                if (r == null) {
                    postResponseListener(null, null, l);
                    return;
                }
                r = mProtocol.sendCmdWithStr(Cmd.SET_WIFI_PASSWORD, password);
                if (r == null) {
                    postResponseListener(null, null, l);
                    return;
                }

                r = mProtocol.sendCmd(Cmd.SAVE_SETTING);
                if (r == null) {
                    postResponseListener(null, null, l);
                    return;
                }
                // Only the save command's reply reaches the listener; a failed status from the
                // SSID or password command is not checked.
                postResponseListener(l, r, null);
            }
        });

    }

    @Override
    public void shutdown() {
        // Fire-and-forget: no listener, so the result is not observed.
        mProtocol.sendCmdWithPar(Cmd.SHUTDOWN, 4, null);
    }

    @Override
    public String getPreviewVideoUrl() {
        return mPreVideoUrl;
    }

    @Override
    public void release() {
        // Protocol, event socket and handler are all released; the object needs a new connection
        // before further use.
        mProtocol.release();
        if (mSocketHelper != null) {
            mSocketHelper.release();
        }
        mHandler.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Battery polling runs only between onResume and onPause.
        mHandler.stopRefreshBatteryStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.startRefreshBatteryStatus();
    }

    @Override
    public void deleteMediaFile(String url,
                                SJCamResponseListener<SJCamResponse> listener) {
        // An empty URL goes straight to the error path without sending anything.
        if (TextUtils.isEmpty(url)) {
            postResponseListener(null, null, listener);
            return;
        }
        // 需要转换文件的格式
        url = url.replace("http://" + HOST + "/", "A:\\").replace("/",
                "\\");

        mProtocol.sendCmdWithStr(Cmd.DELETE_FILE, url, listener);
    }

    @Override
    public boolean deleteMediaFile(String strParam) {

        // Blocking variant: false for an empty path, no reply or a failed status.
        if (TextUtils.isEmpty(strParam)) {
            return false;
        }
        // 需要转换文件的格式
        strParam = strParam.replace("http://" + HOST + "/", "A:\\").replace(
                "/", "\\");

        LYCamResponse r = mProtocol.sendCmdWithStr(Cmd.DELETE_FILE, strParam);

        return r != null ? r.isSuccess() : false;
    }

    /**
     * ResponseCallback
     */
    @Override
    public void onResponseCallback(LYCamResponse r) {
        // Replies are dropped when no camera listener is registered, and replies without a
        // positive command id are ignored.
        if (!hasCameraListener()) {
            return;
        }
        int cmd = r.getCmd();
        if (cmd <= 0) {
            return;
        }

        // Only resolution changes, battery level, reset and mode change update state here; every
        // other reply is ignored.
        switch (cmd) {
            case Cmd.SET_PHOTO_RESOLUTION:
            case Cmd.SET_VIDEO_RESOLUTION:

                syncCameraResolutionChange();
                sendCamEvent(15);

                break;
            case Cmd.GET_BATTERY:
                // 电池电量
                int status = SJCamTools.strToInt(r.getValue());
                syncCameraBatteryChange(status);
                break;
            case Cmd.RESET:
                if (r.isSuccess()) {

                    sendCamEvent(18);
                }
                break;
            case Cmd.MODE_CHANGE:

                syncCameraModeChange();
                syncCameraResolutionChange();
                sendCamEvent(15);
                break;
        }

    }

    /**
     * SocketListener
     */
    @Override
    public void onDisconnect() {

        System.out.println("======onDisconnect");
       // Losing the event socket is reported as losing the camera itself.
       mHandler.syncCameraLostConnection();
    }

    @Override
    public void onConnected() {

        System.out.println("======onConnected");
    }

    @Override
    public void onConnectFail() {

        System.out.println("======onConnectFail");
        // A socket that never connects is reported the same way as a disconnect.
        mHandler.syncCameraLostConnection();
    }

    @Override
    public void onReadData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Each line pushed on the event socket is parsed as one response before the listener
        // check.
        LYCamResponse r = new LYCamResponse(data);

        if (!hasCameraListener()) {
            return;
        }

        int status = r.getStatus();
        // 通知事件
        if (r.getCmd() == Cmd.CAMERA_ACTION_NOTIFICATION) {
            // Status maps to an event: 1 to 5, 2 to 6, 8 to 1, 9 to 2, 10 to 7 and 11 to 8; any
            // other status sends -1 and leaves the recording state unchanged.
            int sign;
            switch (status) {
                case Cmd.NOTIFICATION_RECORD_TIMELAPSE_START:
                    sign = 5;
                syncRecordingStatus(true);
                    break;
                case Cmd.NOTIFICATION_RECORD_RECORD_TIMELAPSE_STOP:
                    sign = 6;
                syncRecordingStatus(false);
                    break;
                case Cmd.NOTIFICATION_RECORD_START:
                    sign = 1;
                syncRecordingStatus(true);
                    break;
                case Cmd.NOTIFICATION_RECORD_STOP:
                    sign = 2;
                syncRecordingStatus(false);
                    break;
                case Cmd.NOTIFICATION_RECORD_CAPTURE_TIMELAPSE_START:
                    sign = 7;
                syncRecordingStatus(true);
                    break;
                case Cmd.NOTIFICATION_RECORD_CAPTURE_TIMELAPSE_STOP:
                    sign = 8;
                syncRecordingStatus(false);
                    break;
                default:
                    sign = -1;
                    break;
            }

            // The event is sent even for -1, and event 9 is then scheduled after 1000 for every
            // action notification.
            mHandler.sendCamEvent(sign, null);
            mHandler.sendCamEvent(9,null,1000L);

        } else if (r.getCmd() == Cmd.RECORD_TIME_NOTIFICATION) {
            // 录像时间
            String timeFormat = SJCamTools.formatTime(status);

            // The status of a record-time push is formatted and handed to the handler for the
            // listeners.
            mHandler.syncCameraRecordTime(timeFormat);

        }
    }

    @Override
    public void getMediaList(final SJCamera.MediaType type,
                             final SJCamResponseListener<List<MediaModel>> listener) {
        // VIDEO lists the MOVIE folder and every other type lists PHOTO.
        String p = type == MediaType.VIDEO ? "MOVIE" : "PHOTO";
        mProtocol.getMediaList(p, new SJCamResponseListener<String>() {
            @Override
            public void onResponseSuccess(String result) {
                // The HTML listing is parsed and sorted by MediaModel's natural order before the
                // caller receives it on the success path.
                List<MediaModel> models = getFileListNew(result);
                Collections.sort(models);
                postResponseListener(listener, models, null);
            }

            @Override
            public void onResponseError() {
                postResponseListener(null, null, listener);
            }
        });
    }

    private List<MediaModel> parseMediaList(String directory) {
        List<MediaModel> models = new ArrayList<MediaModel>();

        try {
            // Newlines are removed first because "." in the pattern does not match them, so a row
            // split across lines would otherwise be skipped.
            directory = directory.replaceAll("\n", "");
            Pattern pattern = Pattern.compile(LY_MEDIA_PARSER);
            Matcher matcher = pattern.matcher(directory);

            // Each match is one file row: href becomes the path under HOST, the bold text the name
            // and the first right-aligned cell the size; an exception returns the rows matched so
            // far.
            while (matcher.find()) {

                MatchResult mr = matcher.toMatchResult();

                MediaModel media = new MediaModel();
                media.setModel(LYCamera.class.getSimpleName());
                media.setPath("http://" + HOST + mr.group(1));
                media.setName(mr.group(2));
                media.setSize(mr.group(3));
                Console.log("adasdasdasd|| "+mr.group(2)+"|"+mr.group(3)+"|"+mr.group(4));
                models.add(media);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    private List<MediaModel> getFileListNew(String directory) {
        List<MediaModel> models = new ArrayList<MediaModel>();
        long t = System.currentTimeMillis();
        // The try wraps the whole loop, so the first row that throws ends parsing and the rows
        // read before it are still returned.
        try {
            org.jsoup.nodes.Document doc = Jsoup.parse(directory);
            Elements trs = doc.select("tr");
            for (Element tr : trs) {
                MediaModel model = new MediaModel();
                Elements tds = tr.select("td");
                // Rows without td cells, such as header rows, are skipped; a row with fewer than
                // three cells or no link throws and stops the loop.
                if (ListUtils.isEmpty(tds)) {
                    continue;
                }
                Element file = tds.get(0);
                Element size = tds.get(1);
                Element date = tds.get(2);

                String fileName = file.select("a[href]").get(0).text();
                String href = file.select("a[href]").get(0).attr("href");
                String sizeStr = size.text();
                String dateStr = date.text();

                // href starts at the server root, so it is appended straight to the host.
                model.setPath("http://" + HOST + href);
                model.setName(fileName);
                model.setSize(sizeStr);
                model.setTime(dateStr);
                model.setThumbUrl("http://" + HOST + href + THUMB_SUFFIX);
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the time the parse took in milliseconds.
        Log.e("progress 2:", (System.currentTimeMillis() - t) + "");
        return models;

    }

    /**
     * 解析所有设置项属性值（Cmd -> Status）
     */
    private Map<String, String> parseParamsValue(String data) {
        // Empty input gives null, which syncConnection treats as having no setting values.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        try {
            parser.setInput(new ByteArrayInputStream(data.getBytes()), "utf-8"); // 设置输入流
            // 并指明编码方式

            Map<String, String> map = null;
            int eventType = parser.getEventType();
            String key = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The map is created on the document start event, so it exists before any
                        // tag is read.
                        map = new HashMap<String, String>();
                        break;
                    case XmlPullParser.START_TAG:
                        // Each Cmd text becomes the pending key for the next Status; e.g.
                        // <Cmd>3009</Cmd><Status>1</Status> stores "3009" to "1", and a Status
                        // seen before any Cmd is stored under the starting key.
                        if (parser.getName().equals("Cmd")) {
                            key = parser.nextText();
                        } else if (parser.getName().equals("Status")) {
                            String value = parser.nextText();
                            // An empty Status is stored as "0" so every listed command has a
                            // value.
                            if (TextUtils.isEmpty(value)) {
                                value = "0";
                            }
                            map.put(key, value);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any parse error discards the whole map and returns null.
        return null;
    }

    @Override
    public int getCameraChip() {
        return 2;
    }

    @Override
    public Bundle getCameraExInfo() {
        // No extra information is offered for this camera.
        return null;
    }

    /**
     * Numeric command ids sent through LYCameraProtocol and matched in onResponseCallback and
     * onReadData; as strings they are also the keys of the settings map.
     */
    public interface Cmd {
        // 电池电量
        public final static int GET_BATTERY = 3019;
        // 录像
        public final static int RECORD = 2001;
        // 拍照
        public final static int CAPTURE = 1001;
        // 拍照分辨率
        public final static int SET_PHOTO_RESOLUTION = 1002;
        // 录像分辨率
        public final static int SET_VIDEO_RESOLUTION = 2002;
        // 切换模式
        public final static int MODE_CHANGE = 3001;
        // 设置时间
        public final static int SET_TIME = 3006;
        // 设置日期
        public final static int SET_DATE = 3005;
        public final static int SET_DATA = 3005;
        // 电视制式
        public final static int GET_TV_MODE = 3009;
        // 获取SD卡的剩余空间
        public final static int GET_DISK_SPACE = 3017;
        // 格式化SD卡SDFormat
        public final static int FORMATSDCARD = 3010;
        // 开始预览视频播放流
        public final static int LIVE_VIEW = 2015;
        // 录像时间
        public final static int RECORD_TIME = 2016;
        // 获取相机的模式
        public final static int GET_MODEL = 3016;
        // 录像时间通知
        public final static int RECORD_TIME_NOTIFICATION = 2020;
        // 关机
        public final static int SHUTDOWN = 3007;
        // 获取所有设置项参数
        public final static int GET_ALLSETTING_VALUE = 3014;
        // 获取目录
        public final static int GET_CAMERA_MEDIA_FILES = 3015;
        // 设置WIFI SSID
        public final static int SET_WIFI_SSID = 3003;
        // 设置WIFI PWD
        public final static int SET_WIFI_PASSWORD = 3004;
        // 保存设置
        public final static int SAVE_SETTING = 3021;
        // 获取wifi信息
        public final static int GET_WIFI_INFO = 3029;
        /**
         * Its reply's strings are split into model parts and firmware in syncConnection.
         */
        public final static int GET_VERSION = 3012;
        //重置
        public final static int RESET = 3011;
        //取摄像机id
        public final static int GET_DEVICEID=3027;

        // socket服务相关
        // 录像通知
        public final static int CAMERA_ACTION_NOTIFICATION = 3020;
        // 通知类型

        public final static int NOTIFICATION_RECORD_TIMELAPSE_START = 1;
        /**
         * The NOTIFICATION values are the status codes of CAMERA_ACTION_NOTIFICATION pushes,
         * mapped to events in onReadData.
         */
        public final static int NOTIFICATION_RECORD_RECORD_TIMELAPSE_STOP = 2;

        public final static int NOTIFICATION_RECORD_START = 8;
        public final static int NOTIFICATION_RECORD_STOP = 9;

        public final static int NOTIFICATION_RECORD_CAPTURE_TIMELAPSE_START = 10;
        public final static int NOTIFICATION_RECORD_CAPTURE_TIMELAPSE_STOP = 11;

        // 删除
        public final static int DELETE_FILE = 4003;
    }

}
