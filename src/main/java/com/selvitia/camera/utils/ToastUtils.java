/*
 * Shows a short toast from a string resource and does nothing when the context is null.
 */
package com.selvitia.camera.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
