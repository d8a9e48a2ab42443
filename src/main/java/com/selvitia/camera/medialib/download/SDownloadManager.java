/*
 * Callers queue {url, localPath} pairs with addTask and then call start, which gives a copy of the
 * queue and the current listener to a new DownloadThread, so later addTask or reSet calls affect
 * only the next batch. The thread downloads the pairs in order, each through download.
 * cancelAllTask stops it only by raising the thread's volatile cancelled flag, which both the task
 * loop and the copy loop check between reads. The listener hears progress only when the whole
 * percent changes.
 */
package com.selvitia.camera.medialib.download;

import com.selvitia.camera.model.MediaModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads camera files over HTTP to their local paths, one after another on a worker thread, and
 * tells its listener from that thread. A file is written under a temporary name and renamed when
 * complete, so a cancelled or failed download leaves no partial file.
 */
public class SDownloadManager {

    public interface OnSDownloadListener {
        /**
         * position is the 1-based number of the file being downloaded among count; progress is its
         * percent.
         */
        void onSDownload(int position, int count, int progress);

        void onSDownloadFinish(String localPath);

        /**
         * Not called after cancelAllTask. fileType is MediaModel's type of the last file
         * downloaded.
         */
        void onAllDownloadFinish(int downloadCount, int totalCount, int fileType);
    }

    /**
     * Read at start, so a listener set later reaches only the next batch.
     */
    private OnSDownloadListener mListener;
    /**
     * Each task is {url, localPath}.
     */
    private final List<String[]> mTasks = new ArrayList<>();
    private DownloadThread mThread;

    public void setDownloadListener(OnSDownloadListener listener) {
        mListener = listener;
    }

    public void reSet() {
        mTasks.clear();
    }

    public void addTask(String url, String localPath) {
        mTasks.add(new String[]{url, localPath});
    }

    public void start() {
        mThread = new DownloadThread(new ArrayList<>(mTasks), mListener);
        mThread.start();
    }

    public void cancelAllTask() {
        mTasks.clear();
        if (mThread != null) {
            // The thread is neither interrupted nor joined: it stops once its current read returns
            // and it checks the flag.
            mThread.cancelled = true;
            mThread = null;
        }
    }

    private static class DownloadThread extends Thread {
        private final List<String[]> tasks;
        private final OnSDownloadListener listener;
        private volatile boolean cancelled;

        DownloadThread(List<String[]> tasks, OnSDownloadListener listener) {
            this.tasks = tasks;
            this.listener = listener;
        }

        @Override
        public void run() {
            int downloadCount = 0;
            int fileType = MediaModel.TYPE_IMAGE;
            for (int i = 0; i < tasks.size() && !cancelled; i++) {
                String localPath = tasks.get(i)[1];
                // A file counts only if its download completed and no cancel had arrived by the
                // time download returned.
                if (download(tasks.get(i)[0], localPath, i + 1) && !cancelled) {
                    downloadCount++;
                    // Only the last completed file sets the type, by its extension in any case:
                    // "CLIP.MP4" gives TYPE_VIDEO, and with no completed file it stays TYPE_IMAGE.
                    fileType = localPath.toLowerCase().endsWith(".mp4") ? MediaModel.TYPE_VIDEO : MediaModel.TYPE_IMAGE;
                    if (listener != null) listener.onSDownloadFinish(localPath);
                }
            }
            if (!cancelled && listener != null) {
                listener.onAllDownloadFinish(downloadCount, tasks.size(), fileType);
            }
        }

        private boolean download(String url, String localPath, int position) {
            File part = new File(localPath + ".part");
            part.getParentFile().mkdirs();
            HttpURLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            boolean done = false;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // getContentLength is -1 when the server sends no length, and progress then stays
                // 0 for the whole file.
                int length = connection.getContentLength();
                in = connection.getInputStream();
                out = new FileOutputStream(part);
                byte[] buffer = new byte[8192];
                long read = 0;
                int lastProgress = -1;
                int len;
                while (!cancelled && (len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                    read += len;
                    // With length 1,000,000 and 106,496 bytes read, progress is 10. read is a
                    // long, so read * 100 cannot overflow for files over about 21 MB.
                    int progress = length > 0 ? (int) (read * 100 / length) : 0;
                    if (progress != lastProgress && listener != null) {
                        lastProgress = progress;
                        listener.onSDownload(position, tasks.size(), progress);
                    }
                }
                // The stream is closed before the rename so every byte is on disk, and it is set
                // to null so the finally block does not close it again.
                out.close();
                out = null;
                // A cancel during the copy ends the loop early, so done stays false and the
                // partial file is deleted below.
                done = !cancelled && part.renameTo(new File(localPath));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) connection.disconnect();
                // Reached after an IOException, a cancel or a failed rename, and in each case it
                // removes the .part file.
                if (!done) part.delete();
            }
            return done;
        }
    }
}
