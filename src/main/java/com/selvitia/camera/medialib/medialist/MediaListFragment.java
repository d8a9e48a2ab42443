/*
 * The view keeps its own copy of the listed files in mData. A file's selection lives in its
 * model's selected flag, which the row check box sets and getSelected reads. A tab click asks the
 * presenter for a list, and the answer comes back through showLoading, showMediaList, showEmpty or
 * showErrorTips, and showComplete. Download and delete each open a progress dialog whose Cancel
 * button calls the presenter, then hand the presenter the selected models; its reports arrive on
 * worker threads and are replayed on the main thread through runOnMain. mPresenter must be set
 * before the view is created, since onViewCreated already asks it for the photo list.
 */
package com.selvitia.camera.medialib.medialist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvitia.camera.MediaScanTask;
import com.selvitia.camera.R;
import com.selvitia.camera.medialib.mediadetails.MediaPreActivity;
import com.selvitia.camera.model.MediaModel;
import com.selvitia.camera.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The media library's view: one kind of camera file at a time (photo tab 0, video tab 1), each
 * with its name and size and a check box; the chosen files are downloaded or deleted.
 */
public class MediaListFragment extends Fragment implements MediaContract.View, View.OnClickListener {

    private MediaContract.Presenter mPresenter;
    /**
     * Used only by runOnMain to move worker-thread reports onto the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A copy of what the camera listed: the camera may clear its own list after handing it over.
     */
    private final List<MediaModel> mData = new ArrayList<>();
    /**
     * Shows mData directly, so every change to mData is followed by a notify call.
     */
    private MediaAdapter mAdapter;

    private TextView mTvPhoto;
    private TextView mTvVideo;
    private ProgressBar mPbLoading;
    private TextView mTvEmpty;
    private TextView mTvError;
    private View mBtnDownload;
    private View mBtnDelete;

    /**
     * Non-null only while a download or delete dialog is open; setProgress and
     * dismissProgressDialog do nothing without it.
     */
    private AlertDialog mProgressDialog;
    /**
     * This field and mPbProgress are rebound to the views of each new dialog.
     */
    private TextView mTvProgress;
    private ProgressBar mPbProgress;
    /**
     * The size of the delete batch when it is confirmed, kept because the presenter shrinks the
     * list as it deletes; it turns each report's count into a percent.
     */
    private int mDeleteTotal;

    @Override
    public void setPresenter(MediaContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.medialib_fragment_media_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvPhoto = view.findViewById(R.id.tv_media_photo);
        mTvVideo = view.findViewById(R.id.tv_media_video);
        mPbLoading = view.findViewById(R.id.pb_media_loading);
        mTvEmpty = view.findViewById(R.id.tv_media_empty);
        mTvError = view.findViewById(R.id.tv_media_error);
        mBtnDownload = view.findViewById(R.id.btn_media_download);
        mBtnDelete = view.findViewById(R.id.btn_media_delete);
        RecyclerView rvMedia = view.findViewById(R.id.rv_media);
        rvMedia.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new MediaAdapter();
        rvMedia.setAdapter(mAdapter);
        mTvPhoto.setOnClickListener(this);
        mTvVideo.setOnClickListener(this);
        mBtnDownload.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        // The photo tab comes first, so a new view asks the presenter for photos at once.
        selectKind(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is subscribed only while the fragment is resumed.
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_media_photo:
                selectKind(0);
                break;
            case R.id.tv_media_video:
                selectKind(1);
                break;
            case R.id.btn_media_download:
                download();
                break;
            case R.id.btn_media_delete:
                confirmDelete();
                break;
        }
    }

    private void selectKind(int kind) {
        mTvPhoto.setSelected(kind == 0);
        mTvVideo.setSelected(kind == 1);
        // The tab is marked before the list is requested; mData is replaced only when the
        // presenter answers.
        mPresenter.getMediaList(kind);
    }

    private void download() {
        List<MediaModel> selected = getSelected();
        // The presenter skips files already on the phone and reports nothing when all are.
        boolean hasNew = false;
        for (MediaModel model : selected) {
            // |= keeps hasNew true once any file is found that is not yet on the phone.
            hasNew |= !model.isDownloaded();
        }
        if (!hasNew) {
            ToastUtils.show(getContext(), R.string.medialib_already_downloaded);
            clearSelection();
            return;
        }
        // The dialog opens before the batch starts, so the first report already has somewhere to
        // show.
        showProgressDialog(R.string.medialib_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.cancelDownload();
            }
        });
        // Every selected model is passed, including the ones already downloaded.
        mPresenter.downloadMedia(selected);
    }

    private void confirmDelete() {
        // Taken when the button is pressed; the same list is counted in the message and handed to
        // deleteMedia.
        final List<MediaModel> selected = getSelected();
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.medialib_delete_tips, selected.size()))
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDeleteTotal = selected.size();
                        showProgressDialog(R.string.medialib_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPresenter.cancelDelete();
                            }
                        });
                        mPresenter.deleteMedia(selected);
                    }
                }).show();
    }

    private void showProgressDialog(int titleId, DialogInterface.OnClickListener onCancel) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.medialib_dialog_progress, null);
        mTvProgress = view.findViewById(R.id.tv_progress_text);
        mPbProgress = view.findViewById(R.id.pb_progress);
        // Back and outside touches cannot dismiss it, so the dialog closes only through its Cancel
        // button, which also calls onCancel, or when the batch ends.
        mProgressDialog = new AlertDialog.Builder(getContext())
                .setTitle(titleId)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(R.string.dialog_cancel, onCancel)
                .show();
    }

    private void setProgress(String text, int percent) {
        if (mProgressDialog != null) {
            mTvProgress.setText(text);
            mPbProgress.setProgress(percent);
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private List<MediaModel> getSelected() {
        List<MediaModel> selected = new ArrayList<>();
        for (MediaModel model : mData) {
            if (model.isSelected()) selected.add(model);
        }
        return selected;
    }

    private void clearSelection() {
        for (MediaModel model : mData) {
            model.setSelected(false);
        }
        // Rows are rebound, and both buttons turn off because nothing is selected.
        mAdapter.notifyDataSetChanged();
        syncButtons();
    }

    private void syncButtons() {
        boolean hasSelected = !getSelected().isEmpty();
        mBtnDownload.setEnabled(hasSelected);
        mBtnDelete.setEnabled(hasSelected);
    }

    /**
     * null clears the list, and any new list starts with nothing selected.
     */
    private void setData(List<MediaModel> list) {
        mData.clear();
        if (list != null) mData.addAll(list);
        clearSelection();
    }

    /**
     * Download and delete reports come from worker threads.
     */
    private void runOnMain(final Runnable runnable) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A report that arrives after the fragment is detached is dropped, because its
                // views and context are gone.
                if (isAdded()) runnable.run();
            }
        });
    }

    @Override
    public void showLoading() {
        // The current list stays until the answer arrives; only the empty and error texts are
        // hidden.
        mPbLoading.setVisibility(View.VISIBLE);
        mTvEmpty.setVisibility(View.GONE);
        mTvError.setVisibility(View.GONE);
    }

    @Override
    public void showMediaList(List<MediaModel> list) {
        setData(list);
    }

    @Override
    public void showEmpty() {
        // The list is cleared before the empty text shows, so no old rows remain behind it.
        setData(null);
        mTvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void showComplete() {
        // Only the spinner is hidden; the empty and error texts stay as they were set.
        mPbLoading.setVisibility(View.GONE);
    }

    @Override
    public void showErrorTips() {
        setData(null);
        mTvError.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMediaDownload(final String progress, final int percent, final String localPath, final boolean finished) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A finished file marks as downloaded every listed model that has the same local
                // path.
                if (!TextUtils.isEmpty(localPath)) {
                    for (MediaModel model : mData) {
                        if (localPath.equals(model.getLocalPath())) model.setDownloaded(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    MediaScanTask.refresh();
                }
                // finished closes the dialog and clears the selection whether the batch completed
                // or was cancelled; a report with empty progress only marks a file.
                if (finished) {
                    dismissProgressDialog();
                    clearSelection();
                } else if (!TextUtils.isEmpty(progress)) {
                    setProgress(progress, percent);
                }
            }
        });
    }

    @Override
    public void showMediaDelete(final MediaModel model, final String progress, final int count, final boolean finished) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A cancelled batch reports null, so nothing is removed.
                if (model != null) {
                    mData.remove(model);
                    mAdapter.notifyDataSetChanged();
                }
                // With 4 files chosen and 3 deleted, the bar shows 75; a batch of 0 files shows
                // 100.
                setProgress(progress, mDeleteTotal > 0 ? count * 100 / mDeleteTotal : 100);
                if (finished) {
                    dismissProgressDialog();
                    clearSelection();
                    // Deleting the last file puts the screen into the empty state.
                    if (mData.isEmpty()) showEmpty();
                }
            }
        });
    }

    /**
     * A photo opens the preview at this position over the whole list; a video opens only from its
     * local copy.
     */
    private void onItemClick(int position) {
        MediaModel model = mData.get(position);
        if (!model.isVideo()) {
            mPresenter.gotoPre(getContext(), this, mData, position);
        } else if (model.isDownloaded()) {
            mPresenter.openVideo(getContext(), model.getLocalPath());
        } else {
            ToastUtils.show(getContext(), R.string.medialib_download_first);
        }
    }

    private class MediaAdapter extends RecyclerView.Adapter<MediaHolder> {

        @NonNull
        @Override
        public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MediaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.medialib_item_media, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
            MediaModel model = mData.get(position);
            // The kind placeholder shows until the camera's thumbnail arrives; a row already
            // showing this model's thumbnail keeps it.
            String thumb = model.getThumbUrl();
            // When thumb is null the placeholder stays, because loadPhoto then only resets the
            // tag.
            if (thumb == null || !thumb.equals(holder.ivKind.getTag())) {
                holder.ivKind.setImageResource(model.isVideo() ? R.drawable.medialib_ic_video : R.drawable.medialib_ic_photo);
                // The icon's layout width is used as the decode size, so thumbnails are
                // downsampled to fit the row icon.
                MediaPreActivity.loadPhoto(holder.ivKind, thumb, holder.ivKind.getLayoutParams().width);
            }
            holder.tvName.setText(model.getName());
            holder.tvSize.setText(model.getSize());
            holder.tvDownloaded.setVisibility(model.isDownloaded() ? View.VISIBLE : View.GONE);
            holder.cbSelect.setChecked(model.isSelected());
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    private class MediaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView ivKind;
        final TextView tvName;
        final TextView tvSize;
        final TextView tvDownloaded;
        final CheckBox cbSelect;

        MediaHolder(View itemView) {
            super(itemView);
            ivKind = itemView.findViewById(R.id.iv_media_kind);
            tvName = itemView.findViewById(R.id.tv_media_name);
            tvSize = itemView.findViewById(R.id.tv_media_size);
            tvDownloaded = itemView.findViewById(R.id.tv_media_downloaded);
            cbSelect = itemView.findViewById(R.id.cb_media_select);
            // The row and the check box share this listener, and onClick tells them apart by the
            // view it receives.
            itemView.setOnClickListener(this);
            cbSelect.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes while the list is being rebuilt, when mData may no longer match
            // this row.
            if (position == RecyclerView.NO_POSITION) return;
            if (v == cbSelect) {
                // The check box has already toggled itself when this runs, so isChecked gives the
                // new state.
                mData.get(position).setSelected(cbSelect.isChecked());
                syncButtons();
            } else {
                onItemClick(position);
            }
        }
    }
}
