/*
 * Drives a camera over a numbered command protocol (mProtocol), and reads its media listings
 * through HTTP directory pages or paged JSON replies. connection must run first: it chains
 * device-info, mode, record-time and settings requests, builds the parameter set, then asks the
 * camera for the options of every setting. Replies the camera sends on its own come through
 * onResponseCallback and handleCameraNotice, which update mode, recording state and the record
 * timer and raise numbered camera events. Media listing takes one of three routes, chosen by
 * isSJ8Pro and isAmba12. Several of them share the files, tmp, total and dropped fields.
 */
package com.selvitia.camera.amba;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvitia.camera.core.CameraHandler;
import com.selvitia.camera.core.CameraInfoModel;
import com.selvitia.camera.core.CountCallback;
import com.selvitia.camera.core.CountTimerWrapper;
import com.selvitia.camera.core.EmptySJCamResponse;
import com.selvitia.camera.core.ResponseQueue;
import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.SJCameraSettingItem;
import com.selvitia.camera.core.callback.OnConnectionCameraListener;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.core.callback.SJCamResponseListener2;
import com.selvitia.camera.core.params.CameraParamPresenter;
import com.selvitia.camera.model.MediaModel;
import com.selvitia.camera.utils.Console;
import com.selvitia.camera.utils.FileUtils;
import com.selvitia.camera.utils.ListUtils;
import com.selvitia.camera.utils.SJCamTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Receives queued protocol replies through onResponseCallback, record-timer ticks through
 * countTimer and socket loss through onSocketDisconnect; the constructor registers the protocol
 * callbacks and startRecord registers the timer callback.
 */
public class AmbaCamera extends SJCamera implements ResponseQueue.OnResponseCallback<SJCamResponse>, CountCallback, AmbProtocol.OnSocketDisconnectCallback {

    /**
     * Seconds allowed to open a connection with the OkHttp client; that client is used only by
     * getSJ8ProHttpFileList.
     */
    private static final int CONNECT_TIMEOUT = 5;
    /**
     * Seconds allowed between reads on the same OkHttp client.
     */
    private static final int READ_TIMEOUT = 10;
    // 播放模式文本
    private static final String SJ8_PLAYBACK_MODE_TEXT = "phone_app_pic_in";

    /**
     * Compared with the model string the camera reports in connection; a match, like the next
     * constant, sets isSJ8Pro. Both are public and not final, so other code can change what counts
     * as a match.
     */
    public static String SJCAMM50 = "SJCAMM50";
    public static String SJCAMSJ8PRO = "SJCAMSJ8PRO";

    /**
     * Group 1 is the link target, group 2 the size text and group 3 its unit. The reluctant
     * quantifiers make each match stop at the nearest closing quote or tag. '.' does not match a
     * newline, which is why parser strips newlines before matching.
     */
    private static final String AMBA_MEDIA_PARSER = "class=\"link\" href=\"(.*?)\".*?<span class=\"size\">(.*?)</span><span class=\"unit\">(.*?)</span>";
    // The camera's address: the system property amba.camera.host, by default the real camera's.
    static final String CAMERA_HOST = System.getProperty("amba.camera.host", "192.168.42.1");
    /**
     * Directory page for Amba12 chips, whose entries are folders that parser lists a second time.
     */
    private static final String AMBA12_MEDIA = "http://" + CAMERA_HOST + "/SD/AMBA/";
    /**
     * Directory page for the other chip; its entries are the media files themselves.
     */
    private static final String AMBA7_MEDIA = "http://" + CAMERA_HOST + "/DCIM/100MEDIA/";

    /**
     * sj8 pro 新 播放地址
     */
    public static final String SJ8_PRO_URL = "http://" + CAMERA_HOST + "/SD/DCIM/100MEDIA/";

    /**
     * Root page read by getSJ8ProHttpFileList; getFileList prefixes each file name with it to
     * build the download path.
     */
    private static final String MEDIAS_HTTP_URL = "http://" + CAMERA_HOST + "/";
    /**
     * Bundle key in getCameraExInfo, stored as true when the camera is not Amba12.
     */
    public static final String EX_MODE_R_C = "model_r_c";
    public static final String EX_IS_SJ8PRO = "is_sj8pro";

    /**
     * Called by getAllCmdTrueCommand once the reply to the last setting's option request has been
     * handled.
     */
    private OnRefreshDataListener onRefreshDataListener;

    public interface OnRefreshDataListener {
        void refreshData();
    }

    /**
     * Set from the device info in connection. It picks the listing URL, the delete-path prefix,
     * the format parameter, and whether changeCameraMode sends the new mode to the camera.
     */
    private boolean isAmba12;

    /**
     * Receives camera events (immediate or delayed), battery-refresh start and stop, and the
     * lost-connection signal. getMediaList also posts results through it from its worker thread.
     */
    private final CameraHandler mCameraHandler;
    private Context mContext;
    private String mIPAddress;
    private boolean isSJ8Pro = false;
    /**
     * Record time from message 515 in connection; a value above zero marks the camera as
     * recording, and startCameraEventlistener resumes the timer one past it.
     */
    private int mRecordeTime;
    /**
     * Created anew in each connection. getCurrentSettings merges into it, so it needs connection
     * to have run first.
     */
    private Map<String, String> defaultValueMap;

    /**
     * Photo state for non-Amba12 cameras: 0 idle, 1 after start_photo_capture, 2 after vf_stop
     * while at 1. It returns to 0 on photo_taken with a param, or on a 769 notice with a param
     * while at 2.
     */
    private int amb_7_take_state;

    /**
     * The command channel; every camera command in this class goes through it.
     */
    private final AmbProtocol mProtocol;
    private CountTimerWrapper mCountTimer;
    /**
     * Built once in the constructor with the timeouts above.
     */
    private final OkHttpClient client;

    /**
     * Message 0 delivers the accumulated files and then empties the list. It is the hand-off from
     * the OkHttp callback thread in getSJ8ProHttpFileList. The handler binds to the looper of the
     * thread that constructs this object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the only one handled.
            if (msg.what == 0) {
                postResponseListener(AmbaCamera.this.mListener, AmbaCamera.this.files, null);
                // Empties the shared list so the next listing starts from zero entries.
                AmbaCamera.this.files.clear();
            }
        }
    };
    /**
     * Listener that getSJ8ProHttpFileList saves for the handler, which runs on another thread than
     * the OkHttp callback.
     */
    private SJCamResponseListener<List<MediaModel>> mListener;
    /**
     * Collects the filtered entries of the SJ8 paged and HTTP listings across pages, until they
     * are delivered and emptied.
     */
    private List<MediaModel> files = new ArrayList<>();//标准sj8 列表
    /**
     * Entries parsed from the most recent page. sendCmd2051 and sendCmd2052 set it to null, and
     * getMediaList resets it to an empty list before a fresh paged fetch.
     */
    private List<MediaModel> fileBeans; // 所有文件
    /**
     * Entry count from the last 2049 page, read by getFileSJ8Pro; remove sets it to the cache
     * size.
     */
    private int total;
    /**
     * SJ8 listing cache kept across getMediaList calls until clearData; total is the entry count
     * reported by the last page, and dropped counts the listed entries that getFileSJ8Pro skipped.
     */
    private List<MediaModel> tmp = new ArrayList<>();//临时sj8 列表
    private int dropped;

    // 文件下载事件
    private DownBitmapEvent mDownBitmapEvent;

    /**
     * Keeps one listener; a later call replaces it. handleCameraNotice calls it on
     * get_file_complete, and only for SJ8Pro models.
     */
    public void addDownBitmapEventListener(DownBitmapEvent l) {
        this.mDownBitmapEvent = l;
    }

    /**
     * True between sendCmd2051 and sendCmd2052. changeCameraMode uses it to decide whether to
     * enter the media view or leave it.
     */
    private boolean isGoToMedia = false;

    public AmbaCamera() {

        // The response and disconnect callbacks are registered here, before any command can be
        // sent, so no early reply is lost to a missing callback.
        mProtocol = new AmbProtocol();
        mProtocol.setResponseCallback(this);
        mCameraHandler = new CameraHandler(this);
        mProtocol.setDisconnectCallback(this);
        // Builds one client and reuses it for every HTTP listing call.
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }


    public AmbProtocol getProtocol() {
        return mProtocol;
    }

    /**
     * Stops the protocol, the timer and the handler, then removes any queued message 0 before
     * dropping the handler, so a listing waiting in the queue is not delivered after release.
     */
    @Override
    public void release() {
        super.release();
        mProtocol.release();
        if (mCountTimer != null) mCountTimer.release();
        if (mCameraHandler != null) mCameraHandler.release();
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler = null;
        }
        files.clear();
        mContext = null;
    }

    public boolean isAmba12() {
        return isAmba12;
    }

    /**
     * Returns the fixed value 1 for every instance.
     */
    @Override
    public int getCameraChip() {
        return 1;
    }

    /**
     * amb 设置相机参数
     * 1.设置相机Ip地址
     *
     * @param context
     * @param listener
     */
    @Override
    public void connection(final Context context, final OnConnectionCameraListener listener) {

        // Keeps the application context, which outlives the caller's context; release sets it back
        // to null.
        this.mContext = context.getApplicationContext();

        // Filled in step by step by the queued callbacks below, then handed to the listener by the
        // final step.
        final CameraInfoModel cameraInfoModel = new CameraInfoModel();
        defaultValueMap = new ArrayMap<>();

        // Steps run in the order added, and a step moves on only when its callback calls nextTask
        // or doneTask. Because the error callbacks call neither, a failed step ends the chain with
        // a connection error.
        new RequestQueue(mProtocol)
                .addNext(AmbCommand.build().setMsgId(11), new RequestQueue.Callback() {
                    @Override
                    public void onResponseSuccess(SJCamResponse response) {
                        AmbaDevModel devModel = mProtocol.parseDevModelForSourceData(response.getSource());
                        // With no parsed device info, nextTask is not called: the later steps
                        // do not run and the listener hears a connection error.
                        if (devModel != null) {
                            isAmba12 = devModel.isAmba12;
                            cameraInfoModel.setFirVersion(devModel.fwVersion);
                            cameraInfoModel.setCameraModel(devModel.model);
                            // Either of the two model names marks the camera as SJ8Pro, which
                            // switches media listing to the paged 2049 route.
                            if (SJCAMSJ8PRO.equals(devModel.model) || SJCAMM50.equals(devModel.model)) {
                                isSJ8Pro = true;
                            } else {
                                isSJ8Pro = false;
                            }
                            Console.log("连接成功");
                            Console.log(devModel.toString());
                            nextTask();
                        } else {
                            Console.log("连接失败");
                            if (listener != null)
                                listener.onCannectionToCameraError();
                        }
                    }

                    @Override
                    public void onResponseError() {
                        if (listener != null)
                            listener.onCannectionToCameraError();
                    }
                })
                .addNext(AmbCommand.build().setMsgId(1).setType("camera_mode"), new RequestQueue.Callback() {
                    @Override
                    public void onResponseSuccess(SJCamResponse mediaResponse) {
                        // Besides mapping, ambModeToLyMode stores the mode through syncCamMode.
                        // For example, "timelapse_photo" gives 4, and an empty or unknown string
                        // gives 1.
                        Integer mediaMode = ambModeToLyMode((String) mediaResponse.getParam());
                        cameraInfoModel.setMode(mediaMode);
                        // When the camera reports this playback text, sendCmd2052 is sent. That
                        // sends 2052 and clears isGoToMedia, the same call changeCameraMode makes
                        // when it leaves the media view.
                        if (SJ8_PLAYBACK_MODE_TEXT.equalsIgnoreCase((String) mediaResponse.getParam())) {
                            sendCmd2052();
                        }
                        Console.log("相机模式：" + String.valueOf(mediaResponse.getParam()));
                        nextTask();
                    }

                    @Override
                    public void onResponseError() {
                        if (listener != null)
                            listener.onCannectionToCameraError();
                    }
                })
                .addNext(AmbCommand.build().setMsgId(515), new RequestQueue.Callback() {
                    @Override
                    public void onResponseSuccess(SJCamResponse response) {
                        try {
                            // The cast fails if the param is not an Integer. The catch then keeps
                            // the old mRecordeTime, and nextTask still runs, so connection carries
                            // on.
                            mRecordeTime = (Integer) response.getParam();
                            syncRecordingStatus(mRecordeTime > 0);
                            cameraInfoModel.setRecordeTime(mRecordeTime);
                            Console.log("录像时间：" + mRecordeTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        nextTask();
                    }

                    @Override
                    public void onResponseError() {
                        if (listener != null)
                            listener.onCannectionToCameraError();
                    }
                }).addNext(AmbCommand.build().setMsgId(3), new RequestQueue.Callback() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                // Values from message 3 are merged into defaultValueMap; an empty or unparsed
                // reply adds nothing, and the chain still moves on through doneTask.
                Map<String, String> settingValue = mProtocol.parseParamsValue(response.getSource());
                if (settingValue != null && settingValue.size() > 0) {
                    defaultValueMap.putAll(settingValue);
                }
                Console.log("所有默认设置值：" + response.getSource());
                doneTask(response);
            }

            @Override
            public void onResponseError() {
                if (listener != null)
                    listener.onCannectionToCameraError();
            }
        })
                .addNext(null, new RequestQueue.Callback() {
                    @Override
                    public void onResponseSuccess(SJCamResponse response) {
                        if (!TextUtils.isEmpty(cameraInfoModel.getCameraModel())) {
                            // A null from setCameraParams means no parameter set could be built
                            // for this model, so connection is reported as failed and the defaults
                            // are not applied.
                            if (setCameraParams(mContext, cameraInfoModel, null) == null) {
                                log(4, "相机设置项参数解析失败：--->>>" + cameraInfoModel.getCameraModel());
                                if (listener != null)
                                    listener.onCannectionToCameraError();
                                return;
                            }
                            syncSettingDefaultValue(defaultValueMap);
                            // Starts a separate request queue for the options; its completion is
                            // signalled through onRefreshDataListener, not through this listener.
                            getAllCmdTrueCommand();
                            if (listener != null) {
                                listener.onConnectionToCameraSuccess(cameraInfoModel);
                            }
                        } else {
                            if (listener != null)
                                listener.onCannectionToCameraError();
                        }
                    }
                }).excute();

        // The phone's own IP address, read after the queue has been started; getIPAddress returns
        // it.
        mIPAddress = SJCamTools.getIpAddress(context);
    }

    /**
     * Sends message 9 for each setting command, one after another, and passes each parsed option
     * list to syncSettingCmd. The chain stops at the reply whose param equals the last command's
     * cmd. If that item has no cmd, lastCmd is "" and the first reply with an empty param ends the
     * chain. With no commands, nothing is sent.
     */
    public void getAllCmdTrueCommand() {
        List<SJCameraSettingItem> commands = getAllCommands();
        RequestQueue requestQueue = new RequestQueue(mProtocol);
        // Start time, used only to log how long the whole option fetch took.
        final long befor = System.currentTimeMillis();
        if (commands != null && commands.size() > 0) {
            // The last item's cmd is the stop marker that the callbacks compare each reply's param
            // against.
            SJCameraSettingItem commandItem = commands.get(commands.size() - 1);
            final String lastCmd = commandItem != null && !TextUtils.isEmpty(commandItem.cmd) ? commandItem.cmd : "";

            final Map<String, List<String>> map = new ArrayMap<>();
            for (int i = 0; i < commands.size(); i++) {
                final SJCameraSettingItem item = commands.get(i);
                Console.log("=========================item:" + item.cmd);
                requestQueue.addNext(AmbCommand.build().setMsgId(9).setParam(item.cmd), new RequestQueue.Callback() {
                    @Override
                    public void onResponseSuccess(SJCamResponse response) {
                        String cmd = response.getParamStr();
                        if (!TextUtils.isEmpty(cmd)) {
                            List<String> stringList = mProtocol.parseOptions(response.getSource());
                            Console.log("=========================:" + cmd + "|" + (stringList != null ? stringList.size() : ""));
                            if (stringList != null && stringList.size() > 0) {
                                syncSettingCmd(cmd, stringList);
                            }
                        }

                        // The final reply notifies onRefreshDataListener instead of calling
                        // nextTask, which ends the queue.
                        if (TextUtils.equals(lastCmd, cmd)) {
                            Console.log("获取所有命令完成！！！！！,耗时：" + (System.currentTimeMillis() - befor));
                            if (onRefreshDataListener != null) onRefreshDataListener.refreshData();
                        } else {
                            nextTask();
                        }
                    }

                });
            }
            requestQueue.excute();
        }
    }


    public void setOnRefreshDataListener(OnRefreshDataListener onRefreshDataListener) {
        this.onRefreshDataListener = onRefreshDataListener;
    }

    /**
     * Writes the options map as JSON to a file in the public Documents directory, named by chip
     * type, replacing any earlier content. Any exception is printed and ignored.
     */
    private void saveOptions(Map<String, List<String>> options) {
        try {
            JSONObject jsonObject = new JSONObject(options);
            final String content = jsonObject.toString();

            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            String fileName = isAmba12 ? "amba12Options" : "amba7Options";
            FileOutputStream outputStream = new FileOutputStream(dir.getAbsolutePath() + File.separator + fileName);
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the options stored under the chip-specific name through CameraParamPresenter and
     * applies them with syncSettingCmd. It returns at once without a context, and a missing or
     * malformed source is printed and ignored.
     */
    private void parserOptions() {
        try {
            if (mContext == null) {
                return;
            }
            Type type = new TypeToken<Map<String, List<String>>>() {
            }.getType();
            String fileName = isAmba12 ? "amba12Options" : "amba7Options";
            String source = CameraParamPresenter.getParamsSource(mContext, fileName);
            Map<String, List<String>> options = new Gson().fromJson(source, type);
            syncSettingCmd(options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the camera was already recording at connection, this restarts the local timer one
     * second past the reported time; for example, 42 starts the count at 43.
     */
    @Override
    public void startCameraEventlistener() {
        if (isRecording()) {
            startRecord(mRecordeTime + 1);
        }
    }

    /**
     * amb 拍照或录像
     *
     * @param start    是否开始拍照或录像
     * @param listener
     */
    @Override
    public void shutter(boolean start, final SJCamResponseListener<SJCamResponse> listener) {

        // Modes 0, 4 and 5 (normal_capture, timelapse_photo and burst_capture in ambModeToLyMode)
        // send 769 whatever start is. Other modes send 513 to start and 514 to stop; for example,
        // mode 1 with start false sends 514.
        int cmd;
        if (getCameraMode() == 0 || getCameraMode() == 4 || getCameraMode() == 5) {
            cmd = 769;
        } else {
            cmd = start ? 513 : 514;
        }

        mProtocol.sendCommand(cmd, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                // On success, event 9 follows except in mode 0. A reply that is not a success
                // still reaches the listener as a response and then raises event 16.
                if (response.isSuccess() && getCameraMode() != 0)
                    sendCamEvent(9);
                postResponseListener(listener, response, null);
                if (!response.isSuccess()) sendCamEvent(16);
            }

            @Override
            public void onResponseError() {
                // On a failed send, mode 0 also raises event 4 before the listener hears the
                // error; every mode then raises event 16.
                if (getCameraMode() == 0)
                    sendCamEvent(4);
                postResponseListener(null, null, listener);
                sendCamEvent(16);
            }
        });
    }

    /**
     * Needs connection to have run first, because defaultValueMap is created there. The listener
     * succeeds only when the reply parses to at least one value; otherwise it hears an error.
     */
    public void getCurrentSettings(final SJCamResponseListener listener) {
        // Message 3 returns all current values. Only a reply that parses to at least one value
        // updates the stored defaults.
        mProtocol.sendCommand(3, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                Map<String, String> settingValue = mProtocol.parseParamsValue(response.getSource());
                if (settingValue != null && settingValue.size() > 0) {
                    defaultValueMap.putAll(settingValue);
                    syncSettingDefaultValue(defaultValueMap);
                    postResponseListener(listener, response, null);
                } else {
                    postResponseListener(null, null, listener);
                }
            }

            @Override
            public void onResponseError() {
                postResponseListener(null, null, listener);
            }
        });
    }

    @Override
    public void refreshBatteryStatus() {
        // No listener is given here; a reply with cmd 13 that reaches onResponseCallback is turned
        // into a level by formatBatteryLevel.
        mProtocol.sendCommand(13, null);
    }

    @Override
    public void changeResolution(int index, final SJCamResponseListener<SJCamResponse> listener) {
        // Events 14 and 17 are sent before the index is checked. An index outside the resolution
        // list then returns without calling the listener.
        sendCamEvent(14);
        sendCamEvent(17);
        List<SJCameraSettingItem.Items> itemsList = getResolution();
        if (itemsList != null && index >= 0 && index < itemsList.size()) {
            SJCameraSettingItem.Items resolution = itemsList.get(index);
            // The setting key is the cmd of the current resolution item, and the value is the
            // chosen item's command string; both then go through setting.
            setting(getCurrentResolution().cmd, resolution.command, new SJCamResponseListener<SJCamResponse>() {
                @Override
                public void onResponseSuccess(SJCamResponse response) {
                    postResponseListener(listener, response, null);
                }

                @Override
                public void onResponseError() {
                    sendCamEvent(15);
                    postResponseListener(null, null, listener);
                }
            });
        }
    }


    @Override
    public Bundle getCameraExInfo() {
        // Builds a fresh Bundle on each call from the two chip flags.
        Bundle bundle = new Bundle();
        bundle.putBoolean(EX_MODE_R_C, !isAmba12);
        bundle.putBoolean(EX_IS_SJ8PRO, isSJ8Pro);
        return bundle;
    }

    /**
     * 切换相机模式
     *
     * @param targetMode 目标模式
     * @param listener
     */
    @Override
    public void changeCameraMode(final int targetMode, final SJCamResponseListener<SJCamResponse> listener) {
        // Mode 2 changes nothing on the camera itself. An SJ8Pro not yet in the media view sends
        // 2051, and the listener is told of success at once.
        if (targetMode == 2) {
            if (isSJ8Pro && !isGoToMedia) sendCmd2051();
            if (listener != null)
                listener.onResponseSuccess(EmptySJCamResponse.make());
            return;
        }
        //退出相册
        if (isSJ8Pro && isGoToMedia) {
            sendCmd2052();
            mCameraHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCamEvent(9);
                }
            }, 200);
            if (listener != null)
                listener.onResponseSuccess(EmptySJCamResponse.make());
            return;
        }
        sendCamEvent(14);
        // The mode is stored locally before the camera is asked. For a non-Amba12 camera the
        // change is only local: the listener hears success, and mode and resolution are synced.
        syncCamMode(targetMode);
        if (!isAmba12) {
            if (listener != null)
                listener.onResponseSuccess(EmptySJCamResponse.make());
            syncCameraModeChange();
            syncCameraResolutionChange();
            sendCamEvent(15);
            return;
        }
        // Amba12 cameras receive the mapped name, for example 3 becomes "timelapse_video"; 1, 2
        // and any unlisted value become "normal_record".
        final String mode = lyModeToAmbMode(targetMode);
        mProtocol.sendCommand(2, "camera_mode", mode, listener);
    }

    /**
     * Sends 260 first, and sends the set command only from that reply's success callback. An empty
     * cmd or value reports an error without sending anything.
     */
    @Override
    public void setting(final String cmd, final String value, final SJCamResponseListener<SJCamResponse> listener) {
        if (TextUtils.isEmpty(cmd) || TextUtils.isEmpty(value)) {
            postResponseListener(null, null, listener);
            return;
        }
        mProtocol.sendCommand(260, new SJCamResponseListener2<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                mProtocol.sendCommand(2, cmd, value, new SJCamResponseListener<SJCamResponse>() {
                    @Override
                    public void onResponseSuccess(SJCamResponse response) {
                        if (response.isSuccess()) {
                            // Only a successful reply updates the stored value; the three size
                            // keys also resync the resolution and raise event 15.
                            syncSettingDefaultValue(cmd, value);
                            if (TextUtils.equals(cmd, "photo_size") || TextUtils.equals(cmd, "video_resolution") || TextUtils.equals(cmd, "tl_video_res")) {
                                syncCameraResolutionChange();
                                sendCamEvent(15);
                            }
                        }

                        postResponseListener(listener, response, null);
                        // The stream restart runs after any reply, successful or not, once the
                        // listener has been told.
                        startRtspStream();
                    }

                    @Override
                    public void onResponseError() {
                        postResponseListener(null, null, listener);
                        // After a failed set during video preview, event 9 is raised again after 2
                        // s.
                        if (isPreviewVideo())
                            mCameraHandler.sendCamEvent(9, null, 2000);
                    }
                });
            }
        });
    }

    /**
     * Sends 259 with "none_force". When the reply arrives during video preview, event 9 is raised
     * after 2 s.
     */
    private void startRtspStream() {
        Console.log("startRtspStream");
        mProtocol.sendCommand(259, null, "none_force", new SJCamResponseListener2<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                if (AmbaCamera.this.isPreviewVideo())
                    AmbaCamera.this.mCameraHandler.sendCamEvent(9, null, 2000);
            }
        });
    }

    @Override
    public void syncCameraClock() {
        // The phone's current time in its default zone and locale, as text such as "yyyy-MM-dd
        // HH:mm:ss", is sent as the camera_clock value; no reply is awaited.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String cmdValueTime = dateFormat.format(new Date());
        mProtocol.sendCommand(2, "camera_clock", cmdValueTime, null);
    }

    @Override
    public void reSetCamera(SJCamResponseListener<SJCamResponse> listener) {
        // Sets default_setting to "on" through message 2; the reply goes straight to the listener.
        mProtocol.sendCommand(2, "default_setting", "on", listener);
    }

    @Override
    public void formatCameraSDCard(SJCamResponseListener<SJCamResponse> listener) {
        // Message 4 formats the card; Amba12 cameras get "C" as the param and others an empty
        // string.
        mProtocol.sendCommand(4, null, isAmba12 ? "C" : "", listener);
    }


    @Override
    public void shutdown() {
        // Sends 12 with "cam_off" and awaits no reply.
        mProtocol.sendCommand(12, null, "cam_off", null);
    }


    /**
     * Message 261 with type "TCP" and the caller's text as param; success and failure are both
     * passed through postResponseListener.
     */
    public void send261(String source, SJCamResponseListener<SJCamResponse> listener) {
        mProtocol.sendCommand(261, "TCP", source, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                postResponseListener(listener, response, null);
            }

            @Override
            public void onResponseError() {
                postResponseListener(null, null, listener);
            }
        });
    }

    /**
     * Message 1025, with type as the type and path as the param; the reply is passed straight to
     * the listener.
     */
    public void getThumb(String path, String type, SJCamResponseListener<SJCamResponse> listener) {
        mProtocol.sendCommand(1025, type, path, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                postResponseListener(listener, response, null);

            }

            @Override
            public void onResponseError() {
                postResponseListener(null, null, listener);
            }
        });
    }

    @Override
    public void deleteMediaFile(String filePath, final SJCamResponseListener<SJCamResponse> listener) {
        if (TextUtils.isEmpty(filePath)) return;
        String path = isAmba12 ? "/tmp" : "/tmp/fuse_d";
        filePath = filePath.replace("SD", "SD0");
        filePath = filePath.replace("http://" + CAMERA_HOST, "");
        path += filePath;
        mProtocol.sendCommand(1281, null, path, listener);
    }

    /**
     * Builds the same path as the listener version and returns true once 1281 is handed to the
     * protocol, not when the camera confirms the delete.
     */
    @Override
    public boolean deleteMediaFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        String path = isAmba12 ? "/tmp" : "/tmp/fuse_d";
        filePath = filePath.replace("SD", "SD0");
        filePath = filePath.replace("http://" + CAMERA_HOST, "");
        path += filePath;
        mProtocol.sendCommand(1281, null, path, null);
        return true;
    }

    @Override
    public void getMediaList(final MediaType mediaType, final SJCamResponseListener<List<MediaModel>> listener) {
        // Non-SJ8Pro cameras are read from HTTP directory pages on a new thread. SJ8Pro cameras
        // use the tmp cache when it holds entries, and otherwise the paged 2049 listing.
        if (!isSJ8Pro) {
            //获取媒体文件网络请求必须在子线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String mediasUrl = isAmba12 ? AMBA12_MEDIA : AMBA7_MEDIA;
                    String response = request(mediasUrl);
                    List<MediaModel> mediaBeanList = parser(response, mediasUrl, isAmba12);
                    List<MediaModel> files = new ArrayList<>();
                    // Amba12 pages list folders: each entry's path is requested again and parsed
                    // as a file list. For example, two folders cost three HTTP requests.
                    if (isAmba12) {
                        for (MediaModel mediaBean : mediaBeanList) {
                            String folderPath = mediaBean.getPath();
                            String newResponse = request(mediaBean.getPath());
                            List<MediaModel> folderFiles = parser(newResponse, folderPath, isAmba12);
                            for (MediaModel model : folderFiles) {
                                // A mediaType other than VIDEO or PHOTO matches nothing, so the
                                // result is an empty list.
                                if (mediaType == MediaType.VIDEO && model.isVideo()) {
                                    files.add(model);
                                }

                                if (mediaType == MediaType.PHOTO && !model.isVideo()) {
                                    files.add(model);
                                }
                            }
                        }
                    } else {
                        for (MediaModel model : mediaBeanList) {
                            if (mediaType == MediaType.VIDEO && model.isVideo()) {
                                files.add(model);
                            }

                            if (mediaType == MediaType.PHOTO && !model.isVideo()) {
                                files.add(model);
                            }
                        }
                    }
                    // Sorted by MediaModel's own ordering, then posted through mCameraHandler so
                    // the listener runs on that handler's thread, not on the worker thread.
                    Collections.sort(files);
                    mCameraHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            postResponseListener(listener, files, null);
                        }
                    });
                }
            }).start();
        } else {
            // A filled cache is filtered and delivered at once without contacting the camera;
            // clearData empties it, so the next call fetches again.
            if (!ListUtils.isEmpty(tmp)) {
                List<MediaModel> files = new ArrayList<>();
                for (MediaModel model : tmp) {
                    if (mediaType == MediaType.VIDEO && model.isVideo()) {
                        files.add(model);
                    }

                    if (mediaType == MediaType.PHOTO && !model.isVideo()) {
                        files.add(model);
                    }
                }
                Collections.sort(files);
                postResponseListener(listener, files, null);

            } else {
                // Resets the page state before the first 2049 request; the skip count starts again
                // from zero.
                fileBeans = new ArrayList<>();
                dropped = 0;

                getSJ8ProFileList(mediaType, listener);
            }
        }
    }

    /**
     * For each link match it builds a model with path url + name and size group 2 + group 3. With
     * url AMBA7_MEDIA, href "A.JPG", size "1.2" and unit "MB", the path is AMBA7_MEDIA + "A.JPG"
     * and the size is "1.2MB". Computing pathTime opens one HTTP connection per file when not
     * Amba12.
     */
    private List<MediaModel> parser(String html, String url, boolean isAmba12) {
        html = html.replaceAll("\n", "");
        Pattern pattern = Pattern.compile(AMBA_MEDIA_PARSER);
        Matcher matcher = pattern.matcher(html);
        List<MediaModel> list = new ArrayList<>();
        while (matcher.find()) {
            MatchResult matchResult = matcher.toMatchResult();
            String name = matchResult.group(1);
            String path = url + name;
            String pathTime = isAmba12 ? getFileTime(path, name) : getFilModifiedTime(path);
            MediaModel bean = new MediaModel();
            bean.setPath(path);
            // Only non-Amba12 files get the file URL as their thumbnail.
            if (!isAmba12) {
                bean.setThumbUrl(path);
            }
            bean.setName(name);
            bean.setSize(matchResult.group(2) + matchResult.group(3));
            bean.setModel(AmbaCamera.class.getSimpleName());
            list.add(bean);
        }
        return list;
    }

    /**
     * Builds "20yy-mm-dd hh:mm:ss" from the six digits after the first "A/" in the path and the
     * first six characters of the name. Names that are not .jpg or .mp4 give "". A name shorter
     * than seven characters, or a path too short for the date, throws inside the try and falls
     * back to the server's modification time.
     */
    private String getFileTime(String path, String path_name) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(path_name)) {
            return "";
        }
        path_name = path_name.toLowerCase();
        if (!path_name.endsWith(".jpg") && !path_name.endsWith(".mp4")) {
            return "";
        }
        String dateKey = "A/";
        int S_index = path.indexOf(dateKey);
        int date_index = S_index + dateKey.length();
        int date_last = date_index + 6;
        try {
            String date = path.substring(date_index, date_last);
            String time_key = path_name.substring(0, 7);
            String date_str = "20" + date.substring(0, 2) + "-" + date.substring(2, 4) + "-" + date.substring(4, 6);
            String time_str = time_key.substring(0, 2) + ":" + time_key.substring(2, 4) + ":" + time_key.substring(4, 6);
            return date_str + " " + time_str;
        } catch (Exception e) {
            return getFilModifiedTime(path);
        }
    }

    /**
     * Reads the Last-Modified header in milliseconds; it stays 0 when the header is missing or the
     * request fails. Subtracting the zone's raw offset before formatting in that same zone cancels
     * the shift, so the text shows the instant on the UTC clock, daylight saving aside.
     */
    private String getFilModifiedTime(String fileUrl) {
        long timeName = 0;
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            uc.connect();
            timeName = uc.getLastModified();
            uc.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long curTimeZone = timeName - TimeZone.getDefault().getRawOffset();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(curTimeZone));
    }

    /**
     * Reads the whole body with the platform's default charset. On any failure, the stack trace is
     * printed and whatever was read so far is returned, which may be "".
     */
    private String request(final String mediasUrl) {
        StringBuilder response = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        try {
            URL url = new URL(mediasUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
            char[] buffer = new char[1024];
            int len;
            while ((len = inputStreamReader.read(buffer)) > 0) {
                response.append(buffer, 0, len);
            }
            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStreamReader != null)
                    inputStreamReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response.toString();
    }


    /**
     * Unsolicited replies: 7 is a camera notice, 13 the battery level, and 769 with no param
     * re-sends event 9 after 2 s; 769 with a param goes to handleCameraNotice, where it ends a
     * non-Amba12 photo.
     */
    @Override
    public void onResponseCallback(SJCamResponse response) {
        // A null reply is ignored, and so are cmd values other than 7, 13, 769 and 2.
        if (response == null) {
            return;
        }
        switch (response.getCmd()) {
            case 7:
                handleCameraNotice(response);
                break;
            case 13:
                formatBatteryLevel(response);
                break;
            case 769:
                if (response.getParam() == null)
                    mCameraHandler.sendCamEvent(9, null, 2000);
                else
                    handleCameraNotice(response);
                break;
            case 2:
                Console.log("set:" + response);
                break;
        }
    }

    /**
     * Sends 1543 with "enter" or "exit" and awaits no reply.
     */
    private void changeCamFileMode(boolean enter) {
        String param = enter ? "enter" : "exit";
        mProtocol.sendCommand(1543, null, param, null);
    }

    /**
     * An "adapter" value reports -1. Otherwise the percentage maps to a step in which more charge
     * gives a lower number: 0–19 → 4, 20–39 → 3, 40–59 → 2, 60–79 → 1, and 80 or more → 0. For
     * example, 55 gives 2. A param that cannot be parsed counts as 0, so it reports 4; a negative
     * value reports 0.
     */
    private void formatBatteryLevel(SJCamResponse mediaResponse) {
        if (TextUtils.equals(mediaResponse.getValue(), "adapter")) {
            syncCameraBatteryChange(-1);
            return;
        }

        //  格式化为 0 1 2 3 4  5档
        int p = 0;
        int powerValue;
        try {
            powerValue = Integer.parseInt("" + mediaResponse.getParam());
        } catch (Exception e) {
            e.printStackTrace();
            powerValue = 0;
        }
        if (powerValue < 20 && powerValue >= 0) {
            p = 4;
        } else if (powerValue < 40 && powerValue >= 20) {
            p = 3;
        } else if (powerValue < 60 && powerValue >= 40) {
            p = 2;
        } else if (powerValue < 80 && powerValue >= 60) {
            p = 1;
        }
        syncCameraBatteryChange(p);
    }

    /**
     * 格式化cam 模式 to 乐影模式
     *
     * @param mode
     */
    private int ambModeToLyMode(String mode) {
        // An empty string returns 1 without calling syncCamMode; every other string also stores
        // its mode. handleCameraNotice calls this only for that side effect and ignores the
        // result.
        if (TextUtils.isEmpty(mode))
            return 1;

        int cameraMode;
        switch (mode) {
            case "normal_capture":
                cameraMode = 0;
                break;
            case "timelapse_video":
                cameraMode = 3;
                break;
            case "timelapse_photo":
                cameraMode = 4;
                break;
            case "burst_capture":
                cameraMode = 5;
                break;
            default:
                cameraMode = 1;
                break;
        }
        syncCamMode(cameraMode);
        return cameraMode;
    }

    /**
     * 格式化为乐影模式 to cam 模式
     *
     * @param mode
     */
    private String lyModeToAmbMode(int mode) {
        // Inverse of ambModeToLyMode for 0, 3, 4 and 5. Every other value becomes "normal_record",
        // so the round trip of 2 comes back as 1.
        String cameraMode;
        switch (mode) {
            case 0:
                cameraMode = "normal_capture";
                break;
            case 5:
                cameraMode = "burst_capture";
                break;
            case 3:
                cameraMode = "timelapse_video";
                break;
            case 4:
                cameraMode = "timelapse_photo";
                break;
            default:
                cameraMode = "normal_record";
                break;
        }
        return cameraMode;
    }

    /**
     * 开始录像计时
     *
     * @param startSecond 开始秒数
     */
    private void startRecord(int startSecond) {
        // Creates the timer once and reuses it; its ticks arrive in countTimer. The start notices
        // pass 1, and resuming after connection passes mRecordeTime + 1.
        if (mCountTimer == null) {
            mCountTimer = new CountTimerWrapper(null);
            mCountTimer.setCountCallback(this);
        }
        mCountTimer.startCount(startSecond);
    }

    /**
     * 停止录像计时
     */
    private void stopRecord() {
        // Does nothing if no count was ever started.
        if (mCountTimer != null) {
            mCountTimer.stopCount();
        }
    }

    /**
     * cam 通知处理
     *
     * @param mediaResponse
     */
    private void handleCameraNotice(SJCamResponse mediaResponse) {
        // eventCode stays -1 when no event applies. The non-Amba12 checks run first; the switch
        // after them applies to both chip types. Take a non-Amba12 photo: start_photo_capture sets
        // state 1, vf_stop moves it to 2 and raises event 7, and a 769 notice with a param resets
        // it to 0 and raises event 8.
        int eventCode = -1;
        String result = mediaResponse.getValue();
        Console.log("handleCameraNotice:" + mediaResponse.getSource());
        if (!isAmba12) {
            //拍照完成后重置状态
            if (TextUtils.equals("photo_taken", result) && !TextUtils.isEmpty((CharSequence) mediaResponse.getParam())) {
                amb_7_take_state = 0;
            } else if (TextUtils.equals(result, "start_photo_capture")) {
                // 准备拍照
                amb_7_take_state = 1;
            } else if (TextUtils.equals(result, "start_video_record")) {
                // 开始录像
                syncRecordingStatus(true);
                eventCode = 1;
                startRecord(1);
            } else if (TextUtils.equals(result, "video_record_complete")) {
                // 录像结束
                syncRecordingStatus(false);
                eventCode = 2;
                stopRecord();
            } else if (TextUtils.equals(result, "vf_stop") && amb_7_take_state == 1) {
                //拍照中
                amb_7_take_state = 2;
                eventCode = 7;
                syncRecordingStatus(true);
            } else if (mediaResponse.getCmd() == 769 && amb_7_take_state == 2 && mediaResponse.getParam() != null) {
                //拍照结束
                amb_7_take_state = 0;
                eventCode = 8;
                syncRecordingStatus(false);
            }
        }

        // A null value becomes "", which matches no case.
        switch (result == null ? "" : result) {
            case "start_normal_record"://录像开始
                syncRecordingStatus(true);
                eventCode = 1;
                startRecord(1);
                break;
            case "stop_normal_record"://录像停止
                syncRecordingStatus(false);
                eventCode = 2;
                stopRecord();
                break;
            case "STORAGE_RUNOUT"://sd 容量已满
                syncRecordingStatus(false);
                eventCode = 11;
                stopRecord();
                break;
            case "video_over_start_time"://录像超出时长
                // Restarts the count from 0 on the existing timer; it needs a timer already
                // created by startRecord.
                mCountTimer.startCount(0);
                break;
            case "start_timelapse_record"://lps 开始录像
                syncRecordingStatus(true);
                eventCode = 5;
                startRecord(1);
                break;
            case "stop_timelapse_record"://lps 录像停止
                syncRecordingStatus(false);
                eventCode = 6;
                stopRecord();
                break;
            case "stop_normal_capture"://拍照完成
                eventCode = 4;
                break;
            case "start_timelapse_photo"://lps 拍照开始
                syncRecordingStatus(true);
                eventCode = 7;
                break;
            case "stop_timelapse_photo"://lps 拍照完成
                syncRecordingStatus(false);
                eventCode = 8;
                break;

            case "normal_record"://录像 模式
                // The mode notices call ambModeToLyMode for its syncCamMode side effect; event 10
                // then also syncs mode and resolution below.
                ambModeToLyMode("normal_record");
                eventCode = 10;
                break;
            case "normal_capture"://拍照 模式
                ambModeToLyMode("normal_capture");
                eventCode = 10;
                break;
            case "timelapse_video"://lps 录像 模式
                ambModeToLyMode("timelapse_video");
                eventCode = 10;
                break;
            case "timelapse_photo"://lps 拍照 模式
                ambModeToLyMode("timelapse_photo");
                eventCode = 10;
                break;
            case "burst_capture"://连拍 模式
                ambModeToLyMode("burst_capture");
                eventCode = 10;
                break;
            case "start_burst_capture"://连拍 开始
                eventCode = 24;
                break;
            case "stop_burst_capture"://连拍 停止
                eventCode = 25;
                break;
            case "menu_on"://菜单 显示
                eventCode = 12;
                break;
            case "menu_off"://菜单 隐藏
                eventCode = 13;
                break;

            case "get_file_complete"://文件拉取完成
                //SJ8Pro 回调已发送的字节数与 md5
                if (mDownBitmapEvent != null && isSJ8Pro) {

                    // The param is read as a JSON array whose first object carries "bytes sent"
                    // and whose second carries "md5sum". For example, [{"bytes
                    // sent":2048},{"md5sum":"m"}] calls onSCEvent("m", 2048). A missing key gives
                    // 0 or "". This case sets no eventCode, so no camera event follows.
                    JSONArray jsonArray = (JSONArray) mediaResponse.getParam();
                    long mSize = 0;
                    String md5sum = "";
                    try {
                        mSize = jsonArray.getJSONObject(0).optInt("bytes sent");
                        md5sum = jsonArray.getJSONObject(1).optString("md5sum");


                        mDownBitmapEvent.onSCEvent(md5sum, mSize);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // Order of events: the event itself, then for 10 the mode and resolution sync with event
        // 15, then event 9 unless the code was 12. For example, a mode notice sends 10, 15, 9,
        // while menu_on sends only 12.
        if (eventCode >= 0) {
            sendCamEvent(eventCode);
            if (eventCode == 10) {
                syncCameraModeChange();
                syncCameraResolutionChange();
                sendCamEvent(15);
            }
            if (eventCode != 12)
                sendCamEvent(9);
        }
    }

    @Override
    public void countTimer(int second) {
        // Each tick's second count is formatted by SJCamTools.formatTime and pushed as the record
        // time.
        syncCameraRecordTime(SJCamTools.formatTime(second));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Battery polling runs only between onResume and onPause.
        mCameraHandler.startRefreshBatteryStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCameraHandler.stopRefreshBatteryStatus();
    }


    @Override
    public void onSocketDisconnect() {
        // Passes socket loss on as a lost-connection signal, unless the handler is missing.
        if (mCameraHandler != null)
            mCameraHandler.syncCameraLostConnection();
    }

    //清空SJ8历史缓存
    public void clearData() {
        // Empties the SJ8 cache, so the next getMediaList on an SJ8Pro fetches pages from the
        // camera again.
        if (!ListUtils.isEmpty(tmp))
            tmp.clear();
    }

    //删除SJ8历史缓存
    public void remove(MediaModel model) {
        // Removing an entry also makes total the new cache size, so a later page check compares
        // against the trimmed cache.
        if (!ListUtils.isEmpty(tmp)) {
            tmp.remove(model);
            total = tmp.size();
        }
    }

    public List<MediaModel> getFiles() {
        // Returns the live shared list, not a copy; the handler and the page callbacks add to it
        // and clear it.
        return files;
    }

    public void setFiles(List<MediaModel> files) {
        // Replaces the list that later pages and the handler add to and clear.
        this.files = files;
    }

    /**
     * Requests one page with 2049 and appends it to tmp, with total taken from the reply. It
     * repeats until tmp and the skipped entries make at least total, then delivers the filtered
     * files and empties them. A first page that yields nothing goes to the error callback.
     */
    private void getSJ8ProFileList(final MediaType mediaType, final SJCamResponseListener<List<MediaModel>> listener) {
        // The end test counts listed entries plus skipped ones against total. For example, with
        // total 25, pages of 10, 10, then 4 valid entries and 1 skipped give 10 and 20 (both below
        // 25, so another page is requested) and finally 24 + 1 = 25, so the files are delivered.
        mProtocol.sendCommand(2049, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse sjCamResponse) {
                fileBeans = getFileSJ8Pro(sjCamResponse.getSource());
                // The emptiness check below uses the cumulative cache, so an empty page after
                // earlier filled ones does not go to the error callback.
                tmp.addAll(fileBeans);
                if (!ListUtils.isEmpty(tmp)) {
                    for (MediaModel model : fileBeans) {
                        if (mediaType == MediaType.VIDEO && model.isVideo()) {
                            files.add(model);
                        }
                        if (mediaType == MediaType.PHOTO && !model.isVideo()) {
                            files.add(model);
                        }
                    }
                    Collections.sort(files);
                    if (tmp.size() + dropped < total) {
                        getSJ8ProFileList(mediaType, listener);
                    } else {
                        postResponseListener(listener, files, null);
                        files.clear();
                    }
                } else {
                    postResponseListener(null, null, listener);
                }
            }

            @Override
            public void onResponseError() {
                postResponseListener(null, null, listener);
            }
        });
    }

    /**
     * Requests one 2049 page and delivers that page's entries, sorted and of both types; the
     * filtered matches are added to files. tmp and the paging loop are not touched.
     */
    public void getSJ8ProFilePage(final MediaType mediaType, final SJCamResponseListener<List<MediaModel>> listener) {

        mProtocol.sendCommand(2049, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse sjCamResponse) {
                fileBeans = getFileSJ8Pro(sjCamResponse.getSource());
                for (MediaModel model : fileBeans) {
                    if (mediaType == MediaType.VIDEO && model.isVideo()) {
                        files.add(model);
                    }
                    if (mediaType == MediaType.PHOTO && !model.isVideo()) {
                        files.add(model);
                    }
                }
                Collections.sort(fileBeans);
                postResponseListener(listener, fileBeans, null);
            }

            @Override
            public void onResponseError() {
                postResponseListener(null, null, listener);
            }
        });
    }

    /**
     * Fetches the root page with OkHttp; the reply arrives on OkHttp's thread, so the result is
     * delivered through mHandler message 0 with the saved listener. On a network failure the error
     * is only logged and the listener is not called, and an empty cache returns without a message.
     */
    private void getSJ8ProHttpFileList(final MediaType mediaType,final SJCamResponseListener<List<MediaModel>> mListener) {
        Request request = new Request.Builder().url(MEDIAS_HTTP_URL).build();
        this.mListener = mListener;
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("onresponse  :", e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is decoded with the platform's default charset.
                String html = new String(response.body().bytes());
                fileBeans = getFileList(html);
                tmp.addAll(fileBeans);
                if (ListUtils.isEmpty(tmp))
                    return;
                for (MediaModel model : fileBeans) {
                    if (mediaType == MediaType.VIDEO && model.isVideo()) {
                        files.add(model);
                    }
                    if (mediaType == MediaType.PHOTO && !model.isVideo()) {
                        files.add(model);
                    }
                }
                Collections.sort(files);
                mHandler.sendEmptyMessage(0);
            }
        });
    }


    /**
     * 获取文件列表信息
     *
     * @param html
     * @return
     */
    private List<MediaModel> getFileList(String html){
        // Only table rows with exactly three cells count; the second cell's first link text is the
        // name, and the row whose name is "Name" is skipped. A row with "IMG1.JPG" and size "2.1M"
        // gives path MEDIAS_HTTP_URL + "IMG1.JPG" and thumbnail SJ8_PRO_URL + "IMG1.JPG". Only an
        // upper-case "MP4" suffix marks a video, and every row gets the same thumbnail form.
        List<MediaModel> list = new ArrayList<>();
        Document doc = Jsoup.parse(html);
        // 遍历 <tr> 标签
        for (Element element : doc.select("tr")) {
            MediaModel model = new MediaModel();
            Elements td = element.select("td");
            if (ListUtils.isEmpty(td) || td.size() != 3) continue;

            // 获取文件名
            String name = td.get(1).select("a[href]").get(0).text();
            if (name.equals("Name"))continue;

            // 拼接文件下载链接
            String url = MEDIAS_HTTP_URL + name;

            // 获取文件大小
            String size = td.get(2).text();

            if (name.endsWith("MP4")) {
                model.setType(MediaModel.TYPE_VIDEO);
            } else {
                model.setThumbUrl(SJ8_PRO_URL + name);
                model.setType(MediaModel.TYPE_IMAGE);
            }
            model.setPath(url);
            model.setThumbUrl(SJ8_PRO_URL + name);
            model.setName(name);
            model.setSize(size);
            list.add(model);
        }
        return list;
    }

    /**
     * Reads {"index","total","param":[...]}, where each param entry is comma-separated with the
     * size in bytes as field 3. "IMG1.JPG,a,b,2048" gives path SJ8_PRO_URL + "IMG1.JPG" and size
     * 2048. It also sets total, and adds the entries it skips to dropped.
     */
    public List<MediaModel> getFileSJ8Pro(String source) {
        // Strips a leading byte-order mark before parsing. Entries with fewer than four fields are
        // skipped. An MP4 whose field 1 is empty gets neither a thumbnail nor a type, and a size
        // of 0 or less is skipped. Every skipped entry is counted in dropped: a page of 5 entries
        // giving 4 models adds 1.
        List<MediaModel> list = new ArrayList<>();
        if (TextUtils.isEmpty(source)) {
            return list;
        }
        try {
            if (source.startsWith("\uFEFF")) {//去除bom
                source = source.substring(1);
            }
            JSONObject jsonObject = new JSONObject(source);
            JSONArray param = jsonObject.getJSONArray("param");

            int index = jsonObject.getInt("index");
            total = jsonObject.getInt("total");
            for (int i = 0; i < param.length(); i++) {
                MediaModel model = new MediaModel();
                String[] info = param.getString(i).split(",");
                if(info==null||info.length<4)continue;
                String name = info[0];
                if(name.endsWith("MP4")){//视频
                    if(!TextUtils.isEmpty(info[1])){
                        model.setThumbUrl(SJ8_PRO_URL+name);
                        model.setType(MediaModel.TYPE_VIDEO);
                    }
                }else {//photo
                    model.setThumbUrl(SJ8_PRO_URL+name);
                    model.setType(MediaModel.TYPE_IMAGE);
                }

                model.setName(info[0]);
                model.setSize(FileUtils.parseFileSize(Long.parseLong(info[3])));
                model.setPath(SJ8_PRO_URL + model.getName());
                model.setSj8FileSize(Long.parseLong(info[3]));
                if(TextUtils.isEmpty(info[3]))continue;
                if(Long.parseLong(info[3])<=0)continue;
                list.add(model);
            }
            dropped += param.length() - list.size();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the "listing" array: each element is stripped of braces and quotes, then split on ":".
     * The size is the first space-separated token of the second part, so {"A.JPG":"2048 bytes"}
     * gives name "A.JPG" and size 2048. A video's thumbnail uses the name with every "MP4"
     * removed. Unlike getFileSJ8Pro, it sets neither total nor dropped.
     */
    public List<MediaModel> getFileSJ8ProNew(String source) {
        List<MediaModel> list = new ArrayList<>();
        if (TextUtils.isEmpty(source)) {
            return list;
        }
        try {
            if (source.startsWith("\uFEFF")) {//去除bom
                source = source.substring(1);
            }
            JSONObject jsonObject = new JSONObject(source);
            JSONArray param = jsonObject.getJSONArray("listing");
            for (int i = 0; i < param.length(); i++) {
                MediaModel model = new MediaModel();
                String[] info = param.getString(i).replace("{","").replace("}","").replace("\"","").split(":");
                if(info==null||info.length<2)continue;
                String name = info[0];
                if(name.endsWith("MP4")){//视频
                    String s = name.replace("MP4", "");
                    if(!TextUtils.isEmpty(info[1])){
                        model.setThumbUrl(SJ8_PRO_URL+s);
                        model.setType(MediaModel.TYPE_VIDEO);
                    }
                }else {//photo
                    model.setThumbUrl(SJ8_PRO_URL+name);
                    model.setType(MediaModel.TYPE_IMAGE);
                }

                model.setName(info[0]);
                model.setSize(FileUtils.parseFileSize(Long.parseLong(info[1].split(" ")[0])));
                model.setPath(SJ8_PRO_URL + model.getName());
                model.setSj8FileSize(Long.parseLong(info[1].split(" ")[0]));
                if(TextUtils.isEmpty(info[1].split(" ")[0]))continue;
                if(Long.parseLong(info[1].split(" ")[0])<=0)continue;
                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Marks the media view as entered and drops the last page before sending 2051; no reply is
     * awaited.
     */
    public void sendCmd2051() {
        isGoToMedia = true;
        fileBeans = null;
        mProtocol.sendCommand(2051, null);
    }

    /**
     * Drops the last page and clears the media-view flag before sending 2052; no reply is awaited.
     */
    public void sendCmd2052() {
        fileBeans = null;
        isGoToMedia = false;
        mProtocol.sendCommand(2052, null);
    }

    public boolean isSJ8Pro() {
        return isSJ8Pro;
    }

    /**
     * 该命令用来拉取文件
     *
     * @param type
     * @param listener
     */
    public void getFile(String type, SJCamResponseListener<SJCamResponse> listener) {
        // Sends 1285 with type as the param; a get_file_complete notice is handled separately by
        // handleCameraNotice.
        mProtocol.sendCommand(1285, null, type, listener);
    }


    /**
     * The phone's IP address recorded in connection; null before the first connection.
     */
    public String getIPAddress() {
        return mIPAddress;
    }

    @Override
    public String getPreviewVideoUrl() {
        // RTSP address built from the same host as the HTTP listings.
        return "rtsp://" + CAMERA_HOST + "/live";
    }

    @Override
    public void setCameraWifi(String ssid, String password, SJCamResponseListener<SJCamResponse> listener) {
    }
}
