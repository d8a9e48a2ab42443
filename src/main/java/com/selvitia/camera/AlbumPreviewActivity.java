/*
 * Shows a list of album items passed in an Intent as swipeable pages, with the title kept as
 * "current/total". open packs the list and the starting index into the Intent; onCreate reads them
 * back, gives the list to the pager adapter and updates the title on page changes. The delete icon
 * asks for confirmation, then removes the current entry from mDatas, deletes its file and notifies
 * the media scanner and broadcast listeners; once the list is empty the activity finishes with
 * RESULT_OK. Sharing and tapping a video page pass the file to other apps by URI.
 */
package com.selvitia.camera;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.selvitia.camera.model.AlbumItemModel;
import com.selvitia.camera.utils.FileUtils;
import com.selvitia.camera.widget.adapter.AlbumPreviewPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumPreviewActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, AlbumPreviewPagerAdapter.OnAlbumPreviewItemClickListener{

    public static final String ARG_DATA = "data";
    public static final String ARG_POSITION = "position";

    private String TAG = this.getClass().getSimpleName();

    Toolbar mToolbar;
    ViewPager mVpager;
    ImageView mIvDelete;

    private List<AlbumItemModel> mDatas;
    private AlbumPreviewPagerAdapter mAdapter;

    public static void open(Context context, List<AlbumItemModel> data, int selectPosition) {
        Intent intent = new Intent(context, AlbumPreviewActivity.class);
        // The cast means callers must pass an ArrayList, since the extra only accepts ArrayList of
        // Parcelable.
        intent.putParcelableArrayListExtra(ARG_DATA, (ArrayList<? extends Parcelable>) data);
        intent.putExtra(ARG_POSITION, selectPosition);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setOnMenuItemClickListener(this);
        Intent intent = getIntent();
        // With no Intent there is no list to show, so the screen closes before the pager is set
        // up.
        if (intent == null) {
            Log.e(TAG, "Intent is empty!!!");
            finish();
            return;
        }

        mDatas = intent.getParcelableArrayListExtra(ARG_DATA);
        int position = intent.getIntExtra(ARG_POSITION, 0);
        // The title is only set when there is at least one item; for example, starting at index 2
        // of 5 items shows "3/5".
        if (mDatas != null && mDatas.size() > 0) {
            syncTitle(position + 1);
        }

        // mDatas itself is handed to the adapter, and deleteCurrentItem edits mDatas and then
        // calls notifyDataSetChanged to refresh the pages.
        mAdapter = new AlbumPreviewPagerAdapter(mDatas,this);
        mVpager.setAdapter(mAdapter);
        // The page listener is added only after this jump, so the first title comes from the
        // syncTitle call above.
        mVpager.setCurrentItem(position);
        mVpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions start at 0 but the title starts at 1, so page 0 of 4 reads
                // "1/4".
                syncTitle(position+1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void syncTitle(int selectPosition) {
        setTitle(selectPosition + "/" + mDatas.size());
    }

    public void onViewClicked() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_file_tips)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrentItem();
                    }
                }).show();
    }

    /**
     * The path is read before the entry is removed, because the removal discards its model.
     */
    private void deleteCurrentItem() {
        int selectPosition = mVpager.getCurrentItem();
        //删除逻辑
        String filePath = mDatas.get(selectPosition).getPath();
        mDatas.remove(selectPosition);
        mAdapter.notifyDataSetChanged();
        // After removing index 2 the pager moves to index 1. After removing index 0, the former
        // second item slides into slot 0, so only the title changes: deleting the first of 4 items
        // shows "1/3".
        if (selectPosition > 0) {
            mVpager.setCurrentItem(Math.max(selectPosition - 1, 0));
        } else {
            syncTitle(1);
        }

        // The media scanner is given the path of the file just deleted so the media store can
        // update.
        FileUtils.delete(filePath);
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null, null);
        MediaScanTask.refresh();

        // Any component listening for the "refresh" action is told that the album contents have
        // changed.
        sendBroadcast(new Intent("refresh"));
        // With no pages left, the caller receives RESULT_OK and the screen closes.
        if (mDatas.size()==0){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album_share,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The item that is shared is the one on the currently shown page.
        if (item.getItemId() == R.id.menu_share){
            //分享
            AlbumItemModel model = mDatas.get(mVpager.getCurrentItem());
            shareContent(model.isImage(),model.getPath());
        }
        return true;
    }

    private void shareContent(boolean isImage,String path){
        String type = isImage ? "image" : "video";

        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType(type+"/*");
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            share_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share_intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,"org.zckj.xcamera.fileProvider",new File(path)));
        } else {
            share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        }
        startActivity(Intent.createChooser(share_intent, ""));
    }

    public void playVideoForSys(String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(this,"org.zckj.xcamera.fileProvider",new File(path)), "video/mp4");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
            }

            startActivity(intent);
        } catch (Exception ex) {
            // Failures are only logged, for example when no app on the device can play the video.
            Log.d(this.getClass().getSimpleName(), ex.toString());
        }
    }

    @Override
    public void onAlbumPreviewItemClick(int position) {
        // Taps on video pages open the system player; taps on image pages do nothing.
        AlbumItemModel model = mDatas.get(position);
        if (model.isVideo()){
            playVideoForSys(model.getPath());
        }
    }
}
