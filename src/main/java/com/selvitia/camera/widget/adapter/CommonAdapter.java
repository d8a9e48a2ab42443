/*
 * Base RecyclerView adapter: each subclass names one cell layout and fills cells in convert, while
 * this class inflates cells, binds list entries by position and sends cell taps to one listener.
 * The view holder caches child views by id, so convert can look them up on every rebind without
 * searching the cell again.
 */
package com.selvitia.camera.widget.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter base: one layout per cell, filled by convert, over a list it holds (not a
 * copy, so the owner changes the list and calls notifyDataSetChanged). A tap on a cell reaches the
 * CommonClickListener with the cell's adapter position.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonAdapter.CommonViewHolder> {

    protected final Context mContext;
    protected final List<T> mDatas;
    /**
     * Only one listener is kept: a later addCommonClickListener call replaces the earlier one, and
     * passing null stops tap reports.
     */
    private CommonClickListener mListener;

    public interface CommonClickListener {
        void onCommonClick(int position);
    }

    public CommonAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public void addCommonClickListener(CommonClickListener listener) {
        mListener = listener;
    }

    protected abstract int getLayoutId();

    protected abstract void convert(CommonViewHolder holder, T item, int position);

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        final CommonViewHolder holder = new CommonViewHolder(view);
        // The click listener is set once per holder, not on each bind, so the position is read
        // when the tap happens instead of being captured here.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is NO_POSITION while the holder is being removed or after a
                // data change that is not laid out yet, and such taps are dropped.
                int position = holder.getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onCommonClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        // No null check is needed here because getItemCount returns 0 for a null list, so no bind
        // is asked for.
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public static class CommonViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> mViews = new SparseArray<>();

        public CommonViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // On the first lookup of an id, findViewById runs and the result is stored. A missing
            // id stores null, so it is searched again next time.
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            // The cast is unchecked, so asking for the wrong view type fails with
            // ClassCastException where the caller assigns the result.
            return (V) view;
        }
    }
}
