package com.selvitia.camera.core.callback;

import android.os.Bundle;

/**
 * Camera state and events, heard on the main thread.
 */
public interface OnCameraListener {

    void onCameraBatteryChange(int level);

    void onCameraResolutionChange();

    void onCameraModeChange();

    void onCameraLostConnection();

    void onCameraRecordTime(String time);

    void onCameraEvent(int event, Bundle args);
}
