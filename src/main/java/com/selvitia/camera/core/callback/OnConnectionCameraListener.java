/*
 * Hears the outcome of one connection attempt: the camera's info, or failure.
 */
package com.selvitia.camera.core.callback;

import com.selvitia.camera.core.CameraInfoModel;

public interface OnConnectionCameraListener {

    void onConnectionToCameraSuccess(CameraInfoModel model);

    void onCannectionToCameraError();
}
