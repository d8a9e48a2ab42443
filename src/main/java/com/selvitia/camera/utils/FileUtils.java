/*
 * Static file helpers for the camera app's storage. They build and create the media folder under
 * the public DCIM directory, pick a cache folder, test whether paths exist or hold data, measure
 * file, folder and free-disk sizes, open input streams and delete files. The methods keep no
 * shared state and are largely independent: path2InputStream builds on isFileExist, and
 * compareFileSize builds on isFileValid and getFileSize.
 */
package com.selvitia.camera.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.selvitia.camera.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileUtils {


    public static final String MEDIA_DIR = "Xcamera";

    /**
     * 获取媒体存储路径
     *
     * @return
     */
    public static String getMediaPath() {
        // The folder is created on demand, and its absolute path is returned whether or not mkdirs
        // succeeds.
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + File.separator + MEDIA_DIR);

        if (!path.exists()) {
            path.mkdirs();
        }

        return path.getAbsolutePath();
    }

    /**
     * 判断文件是否存在
     *
     * @param path
     * @return
     */
    public static boolean isFileExist(String path) {
        // Null and empty strings count as absent rather than being turned into a relative File.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * 获取文件系统剩余空间
     *
     * @param path
     * @return
     */
    public static long getFreeSize(String path) {
        StatFs statFs = new StatFs(path);
        // Available blocks times block size gives the bytes usable by the app, for example 1000
        // blocks of 4096 bytes give 4,096,000; both operands are long, so large volumes do not
        // overflow int arithmetic.
        long blockSize = statFs.getBlockSize();

        long blocks = statFs.getAvailableBlocks();

        return blocks * blockSize;
    }

    /**
     * 删除文件
     *
     * @param path
     */
    public static void delete(String path) {
        File file = new File(path);
        // Only the immediate entries of a directory are deleted; a subdirectory that still holds
        // files stays, and the final delete of the directory then leaves it in place too, with no
        // result reported to the caller.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
        file.delete();
    }

    public static boolean deleteFileSafely(String file) {
        File source = new File(file);
        //首先把文件名改掉

        String newPath = source.getParent() + File.separator + System.currentTimeMillis();
        File to = new File(newPath);

        source.renameTo(to);
        //删除修改名字后的文件
        return to.delete();

    }


    public static String getExternalCacheDirectory(Context context) {

        File externalCacheDirectory = null;
        // External cache is tried only while storage is mounted; if the context reports no
        // external cache folder, the Android/data/<package>/cache path under external storage is
        // built and created instead.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            externalCacheDirectory = context.getExternalCacheDir();

            if (externalCacheDirectory == null) {
                externalCacheDirectory = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/");
            }
            if (externalCacheDirectory != null && !externalCacheDirectory.exists()) {
                externalCacheDirectory.mkdirs();
            }

        }
        // Without mounted external storage the app's internal cache serves instead.
        if (externalCacheDirectory == null) {
            externalCacheDirectory = context.getCacheDir();
        }
        return externalCacheDirectory.getAbsolutePath();
    }

    public static boolean isFileValid(String path) {

        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File f = new File(path);
        // An existing file of zero length also fails this check.
        return f.exists() && f.length() > 0;
    }

    /**
     * 根据路径获取输入流
     *
     * @param path
     * @return
     */
    public static InputStream path2InputStream(String path) {
        // Gives null for an empty or missing path and for any open failure; the caller owns the
        // returned stream and must close it.
        if (!isFileExist(path)) {
            return null;
        }

        InputStream in;
        try {
            in = new FileInputStream(path);
        } catch (Exception e) {
            e.printStackTrace();
            in = null;
        }

        return in;

    }

    public static String parseFileSize(long size) {
        // Sizes are formatted through the application context by the platform's locale-aware file
        // size formatter.
        return Formatter.formatFileSize(App.getApp(), size);
    }

    public static boolean compareFileSize(String path, long size) {

        // True only for an existing, non-empty path whose getFileSize result equals size exactly,
        // so a directory is compared by its recursive sum.
        return isFileValid(path) && getFileSize(new File(path)) == size;
    }

    /**
     * Directories are summed recursively over all files beneath them; null, a missing path or an
     * unreadable directory gives 0.
     */
    public static long getFileSize(File path) {
        long size = 0;
        if (path == null) {
            return 0;
        }
        if (path.isFile()) {
            return path.length();
        } else {
            //如果是目录，递归获取子文件的大小
            final File[] files = path.listFiles();
            if (files == null || files.length == 0) {
                return 0;
            }
            // For example, a folder holding a 10-byte file and a subfolder with a 5-byte file sums
            // to 15.
            for (File file : files) {
                if (file.isDirectory()) {
                    size += getFileSize(file);
                } else {
                    size += file.length();
                }
            }

        }
        return size;
    }

    /**
     * 判断文件是否存在
     *
     * @param path
     * @return
     */
    public static boolean fileExists(String path) {

        // Gives the same answer as isFileExist, written as one expression.
        return !TextUtils.isEmpty(path) && new File(path).exists();

    }

}
