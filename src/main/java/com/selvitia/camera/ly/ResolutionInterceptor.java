package com.selvitia.camera.ly;

import com.selvitia.camera.core.CameraInfoModel;
import com.selvitia.camera.core.SJCameraSettingItem;
import com.selvitia.camera.core.params.ParamsInterceptor;

import java.util.List;

/**
 * Fits the video resolution options to the camera's TV system. The params data names the NTSC
 * frame rates (30, 60, 120 fps); a camera in PAL (TV mode 2) records at 25, 50 and 100 fps, so
 * those options are shown with its rates. The commands sent stay the same.
 */
public class ResolutionInterceptor implements ParamsInterceptor {

    private final CameraInfoModel mCameraInfo;

    public ResolutionInterceptor(CameraInfoModel cameraInfo) {
        mCameraInfo = cameraInfo;
    }

    @Override
    public void intercept(List<SJCameraSettingItem> items) {
        if (items == null || mCameraInfo.getTvMode() != 2) {
            return;
        }
        for (SJCameraSettingItem item : items) {
            if (!String.valueOf(LYCamera.Cmd.SET_VIDEO_RESOLUTION).equals(item.cmd) || item.items == null) {
                continue;
            }
            for (SJCameraSettingItem.Items option : item.items) {
                if (option.value != null) {
                    option.value = option.value.replace("120fps", "100fps")
                            .replace("60fps", "50fps").replace("30fps", "25fps");
                }
            }
        }
    }
}
