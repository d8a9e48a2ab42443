package com.selvitia.camera.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.selvitia.camera.R;
import com.selvitia.camera.model.AlbumItemModel;

import java.util.List;

/**
 * The album grid: a cell per item with its picture sampled down to the cell (a video shows a frame
 * of it) and, on videos, the video mark.
 */
public class AlbumSubAdapter extends CommonAdapter<AlbumItemModel> {

    public AlbumSubAdapter(Context context, List<AlbumItemModel> datas) {
        super(context, datas);
    }

    /**
     * The grid has exactly one cell per item and nothing else, so a grid position is the index in
     * the list.
     */
    public int getIndexForPosition(int position) {
        return position;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.album_item_sub;
    }

    @Override
    protected void convert(CommonViewHolder holder, AlbumItemModel item, int position) {
        ImageView cover = holder.getView(R.id.iv_album_cover);
        // Two columns: a cell is at most half the screen wide.
        int cellWidth = mContext.getResources().getDisplayMetrics().widthPixels / 2;
        cover.setImageBitmap(loadBitmap(item, cellWidth));
        holder.getView(R.id.iv_album_video_mark).setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
    }

    /**
     * The item's picture, read at a power-of-two sample so that it is no narrower than reqWidth
     * (a 4000 px photo for a 540 px cell is read at 1/4, 1000 px wide). A video gives a frame from
     * the system's thumbnail maker. Null when the file cannot be read as a picture.
     */
    static Bitmap loadBitmap(AlbumItemModel item, int reqWidth) {
        if (item.isVideo()) {
            return ThumbnailUtils.createVideoThumbnail(item.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.getPath(), options);
        int sample = 1;
        while (reqWidth > 0 && options.outWidth / (sample * 2) >= reqWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(item.getPath(), options);
    }
}
