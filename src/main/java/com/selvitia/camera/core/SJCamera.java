package com.selvitia.camera.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvitia.camera.core.callback.OnCameraListener;
import com.selvitia.camera.core.callback.OnConnectionCameraListener;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.core.params.CameraParamPresenter;
import com.selvitia.camera.core.params.ParamsInterceptor;
import com.selvitia.camera.model.MediaModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Base of the camera drivers: the camera's state, its setting items, and its events, which reach
 * the listener on the main thread.
 */
public abstract class SJCamera {

    public enum MediaType {
        PHOTO, VIDEO
    }

    /**
     * The cmds of the photo size item (Amba, LY) and of the video resolution item (Amba, LY).
     */
    private static final List<String> PHOTO_RESOLUTION_CMDS = Arrays.asList("photo_size", "1002");
    private static final List<String> VIDEO_RESOLUTION_CMDS = Arrays.asList("video_resolution", "2002");

    private final CameraHandler mEventHandler = new CameraHandler(this);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    OnCameraListener mCameraListener;
    private int mCameraMode;
    private boolean isRecording;
    private boolean isPreviewVideo;
    private boolean isConnection;
    private List<SJCameraSettingItem> mSettingItems;
    private List<MediaModel> mPhotoData = new ArrayList<>();

    public abstract void connection(Context context, OnConnectionCameraListener listener);

    public abstract void startCameraEventlistener();

    public abstract void shutter(boolean start, SJCamResponseListener<SJCamResponse> listener);

    public abstract void refreshBatteryStatus();

    public abstract void changeResolution(int index, SJCamResponseListener<SJCamResponse> listener);

    public abstract void changeCameraMode(int mode, SJCamResponseListener<SJCamResponse> listener);

    public abstract void setting(String cmd, String value, SJCamResponseListener<SJCamResponse> listener);

    public abstract void syncCameraClock();

    public abstract void reSetCamera(SJCamResponseListener<SJCamResponse> listener);

    public abstract void formatCameraSDCard(SJCamResponseListener<SJCamResponse> listener);

    public abstract void setCameraWifi(String ssid, String password, SJCamResponseListener<SJCamResponse> listener);

    public abstract void shutdown();

    public abstract String getPreviewVideoUrl();

    public abstract void deleteMediaFile(String path, SJCamResponseListener<SJCamResponse> listener);

    public abstract boolean deleteMediaFile(String path);

    public abstract void getMediaList(MediaType type, SJCamResponseListener<List<MediaModel>> listener);

    public abstract int getCameraChip();

    public abstract Bundle getCameraExInfo();

    /**
     * Forgets the listener, the pending events and the connection.
     */
    public void release() {
        mCameraListener = null;
        mEventHandler.removeCallbacksAndMessages(null);
        isConnection = false;
    }

    /**
     * The preview is live from here until onPause.
     */
    public void onResume() {
        isPreviewVideo = true;
    }

    public void onPause() {
        isPreviewVideo = false;
    }

    public int getCameraMode() {
        return mCameraMode;
    }

    public void syncCamMode(int mode) {
        mCameraMode = mode;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void syncRecordingStatus(boolean recording) {
        isRecording = recording;
    }

    public boolean isPreviewVideo() {
        return isPreviewVideo;
    }

    /**
     * True once a connection has got as far as the camera's setting items.
     */
    public boolean isConnection() {
        return isConnection;
    }

    public void setCameraListener(OnCameraListener listener) {
        mCameraListener = listener;
    }

    public boolean hasCameraListener() {
        return mCameraListener != null;
    }

    /**
     * level is an android.util.Log priority (4 is INFO).
     */
    public void log(int level, String msg) {
        Log.println(level, getClass().getSimpleName(), String.valueOf(msg));
    }

    public void sendCamEvent(int event) {
        mEventHandler.sendCamEvent(event, null);
    }

    public void syncCameraBatteryChange(int level) {
        mEventHandler.syncCameraBatteryChange(level);
    }

    public void syncCameraResolutionChange() {
        mEventHandler.syncCameraResolutionChange();
    }

    public void syncCameraModeChange() {
        mEventHandler.syncCameraModeChange();
    }

    public void syncCameraRecordTime(String time) {
        mEventHandler.syncCameraRecordTime(time);
    }

    /**
     * On the main thread (at once when called there): the response to successListener when it is
     * not null, else onResponseError to errorListener when that is not null.
     */
    public <T> void postResponseListener(final SJCamResponseListener<T> successListener, final T response,
                                         final SJCamResponseListener<?> errorListener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (successListener != null) {
                    successListener.onResponseSuccess(response);
                } else if (errorListener != null) {
                    errorListener.onResponseError();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }

    /**
     * Loads the setting items of the model from the params data, lets the interceptor adjust
     * them, and keeps them. Null when the model has none.
     */
    public List<SJCameraSettingItem> setCameraParams(Context context, CameraInfoModel info, ParamsInterceptor interceptor) {
        String source = CameraParamPresenter.getParamsSource(context, info.getCameraModel());
        if (source == null) {
            return null;
        }
        List<SJCameraSettingItem> items;
        try {
            items = new Gson().fromJson(source, new TypeToken<List<SJCameraSettingItem>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
        if (items == null || items.isEmpty()) {
            return null;
        }
        if (interceptor != null) {
            interceptor.intercept(items);
        }
        mSettingItems = items;
        isConnection = true;
        return items;
    }

    public List<SJCameraSettingItem> getAllCommands() {
        return mSettingItems;
    }

    private SJCameraSettingItem findItem(String cmd) {
        if (mSettingItems == null || cmd == null) {
            return null;
        }
        for (SJCameraSettingItem item : mSettingItems) {
            if (cmd.equals(item.cmd)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sets the current value of each item whose cmd is a key of the map.
     */
    public void syncSettingDefaultValue(Map<String, String> values) {
        if (values == null) {
            return;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            syncSettingDefaultValue(entry.getKey(), entry.getValue());
        }
    }

    public void syncSettingDefaultValue(String cmd, String value) {
        SJCameraSettingItem item = findItem(cmd);
        if (item != null) {
            item.value = value;
        }
    }

    /**
     * Replaces the item's options with the camera's. An option keeps the name the params data
     * gives its command; one the data does not know shows its command.
     */
    public void syncSettingCmd(String cmd, List<String> options) {
        SJCameraSettingItem item = findItem(cmd);
        if (item == null || options == null) {
            return;
        }
        List<SJCameraSettingItem.Items> newItems = new ArrayList<>();
        for (String option : options) {
            SJCameraSettingItem.Items known = item.findOption(option);
            SJCameraSettingItem.Items items = new SJCameraSettingItem.Items();
            items.command = option;
            items.value = known != null ? known.value : option;
            newItems.add(items);
        }
        item.items = newItems;
    }

    public void syncSettingCmd(Map<String, List<String>> options) {
        if (options == null) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : options.entrySet()) {
            syncSettingCmd(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The resolution item of the current mode: the photo size in the photo modes 0, 4 and 5, the
     * video resolution otherwise. Its cmd is what setting is sent.
     */
    public SJCameraSettingItem getCurrentResolution() {
        int mode = getCameraMode();
        List<String> cmds = (mode == 0 || mode == 4 || mode == 5) ? PHOTO_RESOLUTION_CMDS : VIDEO_RESOLUTION_CMDS;
        for (String cmd : cmds) {
            SJCameraSettingItem item = findItem(cmd);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    public List<SJCameraSettingItem.Items> getResolution() {
        SJCameraSettingItem item = getCurrentResolution();
        return item == null ? null : item.items;
    }

    /**
     * The index of the current value among the resolution options, or -1.
     */
    public int getCurrentResolutionIndex() {
        SJCameraSettingItem item = getCurrentResolution();
        if (item == null || item.items == null) {
            return -1;
        }
        return item.items.indexOf(item.findOption(item.value));
    }

    /**
     * The shown name of the current resolution ("" when unknown).
     */
    public String getCurrentResolutionValue() {
        SJCameraSettingItem item = getCurrentResolution();
        if (item == null || item.value == null) {
            return "";
        }
        SJCameraSettingItem.Items option = item.findOption(item.value);
        return option != null ? option.value : item.value;
    }

    /**
     * The camera's photos, as last listed, for the preview screen.
     */
    public void setPhotoData(List<MediaModel> photos) {
        mPhotoData = photos == null ? new ArrayList<MediaModel>() : new ArrayList<>(photos);
    }

    public void removePhoto(MediaModel model) {
        mPhotoData.remove(model);
    }

    public List<MediaModel> getPhotoData() {
        return mPhotoData;
    }
}
