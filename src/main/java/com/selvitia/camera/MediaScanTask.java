package com.selvitia.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvitia.camera.model.AlbumItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the photos (type 1) or the videos (type 2) in a folder, newest first. The folder is read
 * on a worker thread and the list is handed to the CallBack on the main thread.
 */
public class MediaScanTask {

    /**
     * Set by refresh() when the album has changed (a delete in the preview, a finished download),
     * cleared when a scan starts.
     */
    private static volatile boolean sRefresh;

    private final String mFolder;
    private final int mType;
    private CallBack mCallBack;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface CallBack {
        void onScanResultCallback(List<AlbumItemModel> data);
    }

    /**
     * The folder is read directly from the file system; the context is not needed for that.
     */
    public MediaScanTask(Context context, String folder, int type) {
        mFolder = folder;
        mType = type;
    }

    public static void refresh() {
        sRefresh = true;
    }

    public static boolean isRefresh() {
        return sRefresh;
    }

    public void setResultCallback(CallBack callBack) {
        mCallBack = callBack;
    }

    public void execute() {
        sRefresh = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AlbumItemModel> data = scan();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack != null) {
                            mCallBack.onScanResultCallback(data);
                        }
                    }
                });
            }
        }, "MediaScanTask").start();
    }

    private List<AlbumItemModel> scan() {
        List<File> found = new ArrayList<>();
        File[] files = new File(mFolder).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && typeOf(f.getName()) == mType) {
                    found.add(f);
                }
            }
        }
        // Newest first by modification time; files of the same time fall back to the name, whose
        // camera form (yyyyMMdd_HHmmss...) also sorts by time.
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        List<AlbumItemModel> data = new ArrayList<>();
        for (File f : found) {
            data.add(new AlbumItemModel(f.getAbsolutePath(), mType));
        }
        return data;
    }

    /**
     * The album type of a file from its extension, without case: .mp4 and .mov are videos (as in
     * MediaModel), .jpg, .jpeg and .png photos; any other file is neither (0).
     */
    private static int typeOf(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".mp4") || lower.endsWith(".mov")) {
            return AlbumItemModel.TYPE_VIDEO;
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
            return AlbumItemModel.TYPE_IMAGE;
        }
        return 0;
    }
}
