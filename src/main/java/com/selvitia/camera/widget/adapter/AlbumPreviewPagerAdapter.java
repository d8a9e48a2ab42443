package com.selvitia.camera.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.selvitia.camera.R;
import com.selvitia.camera.model.AlbumItemModel;

import java.util.List;

/**
 * The album preview's pages: one per item of the list it holds, showing the picture sampled to the
 * screen width; a video page shows a frame with the video mark. A tap on a page reaches the
 * listener with the page's position (the preview plays videos and ignores photos).
 */
public class AlbumPreviewPagerAdapter extends PagerAdapter {

    private final List<AlbumItemModel> mDatas;
    private final OnAlbumPreviewItemClickListener mListener;

    public interface OnAlbumPreviewItemClickListener {
        void onAlbumPreviewItemClick(int position);
    }

    public AlbumPreviewPagerAdapter(List<AlbumItemModel> datas, OnAlbumPreviewItemClickListener listener) {
        mDatas = datas;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.album_preview_page, container, false);
        AlbumItemModel item = mDatas.get(position);
        int width = container.getResources().getDisplayMetrics().widthPixels;
        ((ImageView) page.findViewById(R.id.iv_album_page)).setImageBitmap(AlbumSubAdapter.loadBitmap(item, width));
        page.findViewById(R.id.iv_album_page_play).setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAlbumPreviewItemClick(position);
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so after a delete the pages and the positions
     * they report follow the shorter list.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
