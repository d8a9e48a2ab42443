/*
 * Connects a media-list view to an SJCamera. It loads photo or video lists, deletes chosen files
 * on a worker thread, downloads files that are not yet on the device through
 * SDownloadManagerSJ8Pro, and opens videos or the preview screen. Download progress comes back
 * through the OnSDownloadListener callbacks and is passed to the view as showMediaDownload calls.
 * release() sets isRelease and clears mMediaView, so late list responses return early and the
 * download and delete paths skip reporting once the view is null. The isCancelDelete and
 * isCancelDownload flags are cleared when a delete or download starts and set by the matching
 * cancel method.
 */
package com.selvitia.camera.medialib.medialist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.medialib.download.SDownloadManager;
import com.selvitia.camera.medialib.download.SDownloadManagerSJ8Pro;
import com.selvitia.camera.medialib.mediadetails.MediaPreActivity;
import com.selvitia.camera.model.MediaModel;
import com.selvitia.camera.utils.Console;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class MediaPresenter implements MediaContract.Presenter, SDownloadManager.OnSDownloadListener {
    private MediaContract.View mMediaView;
    /**
     * Camera
     */
    private SJCamera mCamera;
    private SDownloadManager mDownloadManager;
    private SDownloadManagerSJ8Pro mDownloadManagerSJ8Pro;
    /**
     * Set by cancelDelete and read by the delete worker before each file; cleared at the start of
     * every deleteMedia.
     */
    private boolean isCancelDelete = false;
    /**
     * While true, every download callback is dropped; downloadMedia clears it for the next batch.
     */
    private boolean isCancelDownload = false;

    /**
     * Number of files deleted so far in the current delete run; the worker resets it to 0 when it
     * starts.
     */
    private int count = 0;
    private boolean isRelease;

    /**
     * Registers itself with the view through setPresenter, so the view passed in must not be null.
     */
    public MediaPresenter(SJCamera camera, MediaContract.View view) {
        mMediaView = view;
        mCamera = camera;
        mMediaView.setPresenter(this);
    }

    @Override
    public void release() {
        isRelease = true;
        mMediaView = null;
    }

    @Override
    public void getMediaList(final int mediaKind) {
        if (mMediaView == null) {
            return;
        }
        if (mCamera == null) {
            return;
        }
        mMediaView.showLoading();

        // A mediaKind of 0 selects photos; any other value, such as 1 or 2, selects videos.
        final SJCamera.MediaType t = (mediaKind == 0) ? SJCamera.MediaType.PHOTO : SJCamera.MediaType.VIDEO;
        mCamera.getMediaList(t, new SJCamResponseListener<List<MediaModel>>() {
            @Override
            public void onResponseSuccess(List<MediaModel> list) {
                // The response can arrive after release() has set mMediaView to null, so it
                // returns before touching the view.
                if (isRelease) {
                    return;
                }
                // A null or empty list shows the empty state. Only photo lists are cached on the
                // camera through setPhotoData.
                if (list != null && list.size() > 0) {
                    mMediaView.showMediaList(list);
                    if (t == SJCamera.MediaType.PHOTO) {
                        mCamera.setPhotoData(list);
                    }
                } else {
                    mMediaView.showEmpty();
                }
                mMediaView.showComplete();
            }

            @Override
            public void onResponseError() {
                if (isRelease) {
                    return;
                }
                mMediaView.showErrorTips();
                mMediaView.showComplete();
            }
        });
    }

    @Override
    public void downloadMedia(List<MediaModel> list) {
        // Clearing the flag first lets progress from this batch reach the view even after an
        // earlier cancel.
        isCancelDownload = false;
        sJ8proDownFile(list);
    }

    private boolean isSJ8Pro() {
        return false;
    }

    @Override
    public void cancelDownload() {
        if (mDownloadManager != null) {
            mDownloadManager.cancelAllTask();
        }
        if (mDownloadManagerSJ8Pro != null) {
            mDownloadManagerSJ8Pro.cancelAllTask();
        }
        // The view is told the download has ended (progress 100, finish true) before the flag is
        // set; every callback after that is dropped.
        mMediaView.showMediaDownload("", 100, "", true);
        isCancelDownload = true;
    }

    @Override
    public void deleteMedia(final List<MediaModel> list) {
        isCancelDelete = false;
        // Deletion runs on a worker thread, so the view's showMediaDelete is called off the main
        // thread; once release() has cleared the view, the files are still deleted unreported.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Size is read before the loop because iterator.remove shrinks the list. With 3
                // items the labels are "1/3", "2/3", "3/3", and only the last call passes true.
                int size = list.size();
                count = 0;
                for (Iterator<MediaModel> iterator = list.iterator(); iterator.hasNext(); ) {
                    MediaContract.View view = mMediaView;
                    // Cancel is checked between files, so a file already being deleted still
                    // finishes; the view gets the count so far with the finish flag true.
                    if (isCancelDelete) {
                        if (view != null) view.showMediaDelete(null, count + "/" + size, count, true);
                        return;
                    }
                    MediaModel model = iterator.next();
                    mCamera.deleteMediaFile(model.getPath());
                    if (mCamera instanceof AmbaCamera) {
                        ((AmbaCamera) mCamera).remove(model);
                    }
                    // Removes the item from the caller's list, so after a cancel that list holds
                    // only the files not yet deleted.
                    iterator.remove();
                    count++;
                    mCamera.removePhoto(model); //移除缓存
                    view = mMediaView;
                    if (view != null) view.showMediaDelete(
                            model, count + "/" + size,
                            count, count == size);
                    // Waits 50 ms between files.
                    SystemClock.sleep(50);
                }
            }
        }).start();
    }

    @Override
    public void cancelDelete() {
        // Takes effect at the delete worker's next loop pass, not at once.
        isCancelDelete = true;
    }

    @Override
    public void openVideo(Context context, String videoPath) {
        // An empty path or a null context returns without doing anything.
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        if (context == null){
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            data = FileProvider.getUriForFile(context, "org.zckj.xcamera.fileProvider", new File(videoPath));
        } else {
            data = Uri.fromFile(new File(videoPath));
        }
        intent.setDataAndType(data, "video/*");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gotoPre(Context context, Fragment fragment, List<MediaModel> list, int position) {
        if (isSJ8Pro()) {
            return;
        }
        Intent intent = new Intent(context, MediaPreActivity.class);
        intent.putExtra(MediaPreActivity.EXTRA_INDEX, position);
        // Tells MediaPreActivity whether the camera is an AmbaCamera; the result comes back to the
        // fragment with request code 1.
        intent.putExtra("EXTRA_SJ8PRO", isAmba());
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    public void onSDownload(int position, int count, int progress) {
        Console.log("onSDownload" + position + "|" + count + "|" + progress);
        // After cancelDownload, progress is dropped so the view keeps the final state it was
        // given; after release() there is no view to tell.
        MediaContract.View view = mMediaView;
        if (isCancelDownload || view == null) {
            return;
        }
        // Shows the label "position/count", e.g. "2/5", together with the percent for that file.
        view.showMediaDownload(
                position + "/" + count,
                progress, "", false);
    }

    @Override
    public void onSDownloadFinish(String localPath) {
        MediaContract.View view = mMediaView;
        if (isCancelDownload || view == null) {
            return;
        }
        // Reports the local path of one finished file; the finish flag stays false because more
        // files may follow.
        view.showMediaDownload(
                "", 100, localPath, false);
    }

    @Override
    public void onAllDownloadFinish(int downloadCount, int totalCount, int fileType) {
        MediaContract.View view = mMediaView;
        if (isCancelDownload || view == null) {
            return;
        }
        // Only this callback passes true. The counts and fileType it receives are not passed on to
        // the view.
        view.showMediaDownload("", 100, "", true);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
    }

    private boolean isAmba() {
        return mCamera != null && mCamera instanceof AmbaCamera;
    }

    /**
     * 8系列下载文件方式
     */
    private void sJ8proDownFile(List<MediaModel> list) {
        // The manager is created and bound to this presenter once, then reused; reSet runs before
        // the new tasks are added.
        if (mDownloadManagerSJ8Pro == null) {
            mDownloadManagerSJ8Pro = new SDownloadManagerSJ8Pro();
            mDownloadManagerSJ8Pro.setDownloadListener(this);
        }
        mDownloadManagerSJ8Pro.reSet();
        boolean hasTask = false;
        for (MediaModel model : list) {
            // Files already marked downloaded are skipped. If all of them are skipped, start is
            // never called and the view gets no download callbacks.
            if (!model.isDownloaded()) {
                hasTask = true;
                String filePath = model.getPath();
                String localPath = model.getLocalPath();
                mDownloadManagerSJ8Pro.addTask(filePath, localPath);
            }
        }
        if (hasTask) {
            mDownloadManagerSJ8Pro.start();
        }
    }
}
