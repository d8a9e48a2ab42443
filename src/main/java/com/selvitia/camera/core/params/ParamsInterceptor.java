package com.selvitia.camera.core.params;

import com.selvitia.camera.core.SJCameraSettingItem;

import java.util.List;

/**
 * Adjusts a camera's setting items after they are loaded from the params data.
 */
public interface ParamsInterceptor {

    void intercept(List<SJCameraSettingItem> items);
}
