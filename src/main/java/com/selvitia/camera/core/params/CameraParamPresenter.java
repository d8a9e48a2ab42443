package com.selvitia.camera.core.params;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the params data that ships in the app's assets: params/NAME.json.
 */
public class CameraParamPresenter {

    private static final String PARAMS_DIR = "params/";

    /**
     * The text of the params data file of that name, or null when there is none.
     */
    public static String getParamsSource(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            InputStream in = context.getAssets().open(PARAMS_DIR + name + ".json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
