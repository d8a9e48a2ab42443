package com.selvitia.camera.ly;

/**
 * Hears every asynchronous reply of {@link LYCameraProtocol}, on the main thread.
 */
public interface ResponseCallback {
    void onResponseCallback(LYCamResponse r);
}
