/*
 * A RecyclerView adapter base. onCreateViewHolder inflates the layout that getLayoutId returns for
 * the view type and attaches one click listener per holder. onBindViewHolder passes the row's item
 * and position to convert. Clicks are forwarded to the listener set by setOnItemClickListener.
 */
package com.common.view.recyclerviewAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.common.view.recyclerviewAdapter.base.ViewHolder;

import java.util.List;

/**
 * RecyclerView 适配器：按 viewType 取布局，convert 绑定数据，点击回调 OnItemClickListener
 */
public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    protected Context mContext;
    /**
     * The list is stored by reference, so callers who change it must also call the adapter's
     * notify methods.
     */
    protected List<T> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract void convert(ViewHolder holder, T item, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, getLayoutId(viewType));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at creation, because the
            // holder is reused for other rows. NO_POSITION occurs while a change is pending, such
            // as right after the row's removal.
            int position = holder.getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, holder, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // mDatas is only read when getItemCount is above zero, which needs a non-null list.
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return mDatas == null ? 0 : mDatas.size();
    }
}
