/*
 * Fixes MultiItemTypeAdapter to a single layout: every viewType maps to the layoutId given at
 * construction, leaving subclasses only convert to implement.
 */
package com.common.view.recyclerviewAdapter;

import android.content.Context;

import java.util.List;

/**
 * 单一布局的 RecyclerView 适配器
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    protected int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return mLayoutId;
    }
}
