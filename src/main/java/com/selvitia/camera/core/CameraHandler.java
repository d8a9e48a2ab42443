package com.selvitia.camera.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selvitia.camera.core.callback.OnCameraListener;

/**
 * A main-looper Handler made with a camera: it hands the camera's events to the camera's
 * listener (the one set when the message is handled) on the main thread, and asks the camera
 * for its battery level at an interval while started.
 */
public class CameraHandler extends Handler {

    private static final int MSG_EVENT = 1;
    private static final int MSG_LOST_CONNECTION = 2;
    private static final int MSG_RECORD_TIME = 3;
    private static final int MSG_BATTERY = 4;
    private static final int MSG_RESOLUTION = 5;
    private static final int MSG_MODE = 6;
    private static final int MSG_REFRESH_BATTERY = 7;

    /**
     * Milliseconds between battery requests.
     */
    private static final long BATTERY_INTERVAL = 10000;

    private SJCamera mCamera;

    public CameraHandler(SJCamera camera) {
        super(Looper.getMainLooper());
        mCamera = camera;
    }

    public void sendCamEvent(int event, Bundle args) {
        sendCamEvent(event, args, 0);
    }

    public void sendCamEvent(int event, Bundle args, long delayMs) {
        sendMessageDelayed(obtainMessage(MSG_EVENT, event, 0, args), delayMs);
    }

    public void syncCameraLostConnection() {
        sendEmptyMessage(MSG_LOST_CONNECTION);
    }

    public void syncCameraRecordTime(String time) {
        sendMessage(obtainMessage(MSG_RECORD_TIME, time));
    }

    void syncCameraBatteryChange(int level) {
        sendMessage(obtainMessage(MSG_BATTERY, level, 0));
    }

    void syncCameraResolutionChange() {
        sendEmptyMessage(MSG_RESOLUTION);
    }

    void syncCameraModeChange() {
        sendEmptyMessage(MSG_MODE);
    }

    /**
     * Asks at once, then every BATTERY_INTERVAL until stopped.
     */
    public void startRefreshBatteryStatus() {
        removeMessages(MSG_REFRESH_BATTERY);
        sendEmptyMessage(MSG_REFRESH_BATTERY);
    }

    public void stopRefreshBatteryStatus() {
        removeMessages(MSG_REFRESH_BATTERY);
    }

    /**
     * Drops pending messages and the camera; nothing is handed on after this.
     */
    public void release() {
        removeCallbacksAndMessages(null);
        mCamera = null;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mCamera == null) {
            return;
        }
        if (msg.what == MSG_REFRESH_BATTERY) {
            mCamera.refreshBatteryStatus();
            sendEmptyMessageDelayed(MSG_REFRESH_BATTERY, BATTERY_INTERVAL);
            return;
        }
        OnCameraListener listener = mCamera.mCameraListener;
        if (listener == null) {
            return;
        }
        switch (msg.what) {
            case MSG_EVENT:
                listener.onCameraEvent(msg.arg1, (Bundle) msg.obj);
                break;
            case MSG_LOST_CONNECTION:
                listener.onCameraLostConnection();
                break;
            case MSG_RECORD_TIME:
                listener.onCameraRecordTime((String) msg.obj);
                break;
            case MSG_BATTERY:
                listener.onCameraBatteryChange(msg.arg1);
                break;
            case MSG_RESOLUTION:
                listener.onCameraResolutionChange();
                break;
            case MSG_MODE:
                listener.onCameraModeChange();
                break;
        }
    }
}
