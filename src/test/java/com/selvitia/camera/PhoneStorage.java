package com.selvitia.camera;

import android.os.Environment;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * As on a phone, puts the public folders (DCIM) in external storage, where the FileProvider looks,
 * and drops the roots the FileProvider cached for an earlier test's folders.
 */
public class PhoneStorage {

    public static void setUp() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
