package com.selvitia.camera.utils;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class Console {

    private static final String TAG = "Console";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
