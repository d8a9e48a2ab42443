package com.selvitia.camera.medialib.medialist;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.selvitia.camera.model.MediaModel;

import java.util.List;

/**
 * The camera media library: what the screen asks of MediaPresenter, and what MediaPresenter shows
 * on the screen.
 */
public interface MediaContract {

    interface Presenter {
        /**
         * 0 lists the camera's photos, any other value its videos.
         */
        void getMediaList(int mediaKind);

        void downloadMedia(List<MediaModel> list);

        void cancelDownload();

        /**
         * The models are removed from the given list as they are deleted.
         */
        void deleteMedia(List<MediaModel> list);

        void cancelDelete();

        void openVideo(Context context, String videoPath);

        void gotoPre(Context context, Fragment fragment, List<MediaModel> list, int position);

        void release();

        void subscribe();

        void unsubscribe();
    }

    interface View {
        void setPresenter(Presenter presenter);

        void showLoading();

        void showMediaList(List<MediaModel> list);

        void showEmpty();

        void showComplete();

        void showErrorTips();

        /**
         * Called from the download thread. progress is "n/count" while a file downloads; a
         * non-empty localPath reports one finished file; finished ends the batch (done or
         * cancelled).
         */
        void showMediaDownload(String progress, int percent, String localPath, boolean finished);

        /**
         * Called from the delete thread. model is the file just deleted, or null when the batch was
         * cancelled; progress is "count/size".
         */
        void showMediaDelete(MediaModel model, String progress, int count, boolean finished);
    }
}
