/*
 * Fragment showing one media type from the app's media folder as a two-column grid. Once read and
 * write storage permissions are granted, a MediaScanTask scans that folder, and its callback
 * replaces the shared mDatas list the adapter displays. The list is rescanned on a "refresh"
 * broadcast, and on start when MediaScanTask.isRefresh() reports a pending refresh. Tapping an
 * item opens AlbumPreviewActivity with the whole list, and an OK result from it empties the grid.
 * The broadcast receiver is registered in onViewCreated and unregistered in onDestroy.
 */
package com.selvitia.camera.widget;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvitia.camera.AlbumPreviewActivity;
import com.selvitia.camera.MediaScanTask;
import com.selvitia.camera.R;
import com.selvitia.camera.model.AlbumItemModel;
import com.selvitia.camera.utils.Console;
import com.selvitia.camera.utils.FileUtils;
import com.selvitia.camera.utils.ToastUtils;
import com.selvitia.camera.widget.adapter.AlbumSubAdapter;
import com.selvitia.camera.widget.adapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class AlbumSubFragment extends Fragment implements MediaScanTask.CallBack, CommonAdapter.CommonClickListener, EasyPermissions.PermissionCallbacks {

    private static final String ARG_TYPE = "type";
    /**
     * Ties the permission request made in onViewCreated to the result callbacks, which ignore
     * other request codes.
     */
    private static final int RC_READ_WRITE = 312;
    private RecyclerView mRecyclerView;
    private AlbumSubAdapter mAdapter;
    private int mType;
    /**
     * The adapter is given this same list object, so scans and clears must change it in place and
     * then notify the adapter.
     */
    private List<AlbumItemModel> mDatas = new ArrayList<>();
    private final String[] perms= new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Reloads the album whenever a broadcast with action "refresh" arrives while the receiver is
     * registered.
     */
    private BroadcastReceiver refreshData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh")){
                refreshAlbum();
            }
        }
    };

    /**
     * The media type travels in the arguments bundle, so it is restored when the system recreates
     * the fragment.
     */
    public static AlbumSubFragment newFragment(int type) {
        AlbumSubFragment fragment = new AlbumSubFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRecyclerView = new RecyclerView(getContext());
        return mRecyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh");
        // This registration happens on every view creation, but the matching unregister is in
        // onDestroy.
        getContext().registerReceiver(refreshData,intentFilter);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing bundle leaves mType at 0, and refreshAlbum then never scans.
            mType = bundle.getInt(ARG_TYPE, AlbumItemModel.TYPE_IMAGE);
        }

        // Without both permissions the scan waits for onPermissionsGranted; otherwise it starts at
        // once, before the adapter below exists, so the scan callback needs to arrive after this
        // method finishes.
        if (!EasyPermissions.hasPermissions(getContext(), perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.requst_rw_permission),
                    RC_READ_WRITE, perms);
        }else {
            refreshAlbum();
        }

        // Each cell gets top, left and right margins from album_margin and no bottom margin, so
        // the vertical gap between rows equals one margin.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);

                int margin = getResources().getDimensionPixelSize(R.dimen.album_margin);
                outRect.top = margin;
                outRect.right = margin;
                outRect.left = margin;
            }
        });
        mAdapter = new AlbumSubAdapter(getContext(), mDatas);
        mAdapter.addCommonClickListener(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == RC_READ_WRITE) {
            refreshAlbum();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == RC_READ_WRITE) {
            ToastUtils.show(getContext(), R.string.requst_rw_permission);
        }
    }

    private void refreshAlbum() {
        // A scan starts only for a positive type, each one from a new task over the media folder,
        // with results delivered to onScanResultCallback.
        if (mType > 0) {
            MediaScanTask mediaScanTask = new MediaScanTask(getContext(), FileUtils.getMediaPath(), mType);
            mediaScanTask.setResultCallback(this);
            mediaScanTask.execute();
        }
    }

    @Override
    public void onScanResultCallback(List<AlbumItemModel> data) {
        // The old items are replaced wholesale rather than merged, and the adapter is told that
        // everything changed.
        mDatas.clear();
        mDatas.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommonClick(int position) {
        // The adapter position is translated to a data index, which becomes the preview's starting
        // item.
        final int start = mAdapter.getIndexForPosition(position);
        Intent intent = new Intent(getContext(), AlbumPreviewActivity.class);
        // The cast holds because mDatas is created as an ArrayList; the whole list goes into the
        // Intent as Parcelables.
        intent.putParcelableArrayListExtra(AlbumPreviewActivity.ARG_DATA, (ArrayList<? extends Parcelable>) mDatas);
        intent.putExtra(AlbumPreviewActivity.ARG_POSITION, start);
        startActivityForResult(intent,100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the startActivityForResult call above; the grid is only emptied
        // here, and filling it again depends on onStart or a refresh broadcast.
        if (requestCode == 100 && resultCode==Activity.RESULT_OK){
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rescans when the scan task reports a pending refresh each time the fragment becomes
        // visible.
        if (MediaScanTask.isRefresh()){
            Console.log("刷新媒体库");
            refreshAlbum();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onViewCreated.
        getContext().unregisterReceiver(refreshData);
    }
}
