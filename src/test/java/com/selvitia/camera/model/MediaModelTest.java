/*
 * Tests the media model, file and string helpers under Robolectric, checking their values against
 * files the tests create under FileUtils.getMediaPath(). The first test builds a video entry and a
 * photo entry by hand. It checks how each derives its kind, thumbnail URL, local path and date,
 * then sorts the pair and round-trips the video through a Parcel. The other two tests check sizes,
 * validity and deletion on real files, and the string helpers' formatting and parsing rules.
 */
package com.selvitia.camera.model;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;

import com.selvitia.camera.ly.LYCamera;
import com.selvitia.camera.utils.FileUtils;
import com.selvitia.camera.utils.StrUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaModelTest {

    @Test
    public void kindLocalPathDateOrderAndParcel() throws Exception {
        // An empty file whose name matches the expected local path of CLIP_01.MOV. Without it,
        // isDownloaded() would be false here and after the parcel round trip.
        new FileOutputStream(new File(FileUtils.getMediaPath(), "clip_01.mp4")).close();
        MediaModel video = new MediaModel();
        // Only the video gets a model name. The photo below leaves it unset and expects no
        // thumbnail URL.
        video.setModel(LYCamera.class.getSimpleName());
        video.setPath("http://cam/DCIM/MOVIE/CLIP_01.MOV");
        video.setName("CLIP_01.MOV");
        // The date keeps only the day part, with slashes turned to dashes: 2024/05/06 07:08:09
        // gives 2024-05-06.
        video.setTime("2024/05/06 07:08:09");
        assertTrue(video.isVideo());
        assertEquals("http://cam/DCIM/MOVIE/CLIP_01.MOV?custom=1&cmd=4001", video.getThumbUrl());
        assertEquals(FileUtils.getMediaPath() + "/clip_01.mp4", video.getLocalPath());
        assertTrue(video.isDownloaded());
        assertEquals("2024-05-06", video.getDate());

        MediaModel photo = new MediaModel();
        photo.setPath("http://cam/P.jpg");
        photo.setName("P.jpg");
        photo.setTime("2024/05/07 00:00:00");
        assertFalse(photo.isVideo());
        assertNull(photo.getThumbUrl());
        assertFalse(photo.isDownloaded());
        List<MediaModel> list = new ArrayList<>(Arrays.asList(video, photo));
        // The photo (2024/05/07) sorts ahead of the video (2024/05/06), so the natural order is
        // newest first.
        Collections.sort(list);
        assertSame(photo, list.get(0));

        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it must be rewound before reading or the
        // creator reads nothing.
        parcel.setDataPosition(0);
        MediaModel copy = MediaModel.CREATOR.createFromParcel(parcel);
        assertEquals(video, copy);
        assertEquals(video.getTime(), copy.getTime());
        assertEquals(video.getLocalPath(), copy.getLocalPath());
        assertTrue(copy.isVideo() && copy.isDownloaded());
    }

    @Test
    public void fileUtilsSizesValidityAndDelete() throws Exception {
        File dir = new File(FileUtils.getMediaPath(), "sub");
        // mkdirs returns true only if sub did not exist yet.
        assertTrue(dir.mkdirs());
        File empty = new File(dir, "empty.jpg");
        new FileOutputStream(empty).close();
        File full = new File(dir, "full.jpg");
        try (FileOutputStream out = new FileOutputStream(full)) {
            out.write(new byte[2048]);
        }
        assertFalse(FileUtils.isFileValid(empty.getPath()));
        assertTrue(FileUtils.compareFileSize(full.getPath(), 2048));
        // The size of the media folder counts nested files: 2048 from full.jpg, plus nothing from
        // the zero-byte empty.jpg and clip_01.mp4.
        assertEquals(2048, FileUtils.getFileSize(new File(FileUtils.getMediaPath())));
        assertEquals(0, FileUtils.getFileSize(new File(dir, "none")));
        assertNull(FileUtils.path2InputStream(new File(dir, "none").getPath()));
        // 2048 bytes reads as 2.05 kB, which is 2048 / 1000 in decimal units. convertFileSize
        // below divides by 1024 instead.
        assertEquals("2.05 kB", FileUtils.parseFileSize(2048));
        // Deleting the folder also removes the two files in it.
        FileUtils.delete(dir.getPath());
        assertFalse(FileUtils.fileExists(dir.getPath()));
        // without external storage the cache is the app's own
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getCacheDir().getAbsolutePath(), FileUtils.getExternalCacheDirectory(app));
    }

    @Test
    public void strUtilsRules() {
        // 3725 s is 1 h, 2 min and 5 s. Hours are not wrapped at 24, so 90000 s shows as 25:00:00.
        assertEquals("01:02:05", StrUtils.formatTime(3725));
        assertEquals("25:00:00", StrUtils.formatTime(90000));
        assertEquals("00:01:00", StrUtils.formatTime(60));
        assertEquals(12, StrUtils.str2Int("12"));
        // Text that is not a number parses to 0 rather than throwing.
        assertEquals(0, StrUtils.str2Int("x"));
        assertEquals("a b", StrUtils.base64De(StrUtils.base64En("a b")));
        // The name is lower-cased and its .MOV extension becomes .mp4.
        assertEquals("clip.mp4", StrUtils.replaceMOV("Clip.MOV"));
        // 1536 * 1024 = 1572864 bytes, which is exactly 1.5 MB when counting in 1024s.
        assertEquals("1.5 MB", StrUtils.convertFileSize(1536 * 1024));
        assertEquals("b", StrUtils.getStrSub("a[b]c", "[", "]"));
        // Without the end marker the result is empty, not the rest of the string.
        assertEquals("", StrUtils.getStrSub("a[b", "[", "]"));
    }
}
