/*
 * Binds each notice item to a row: its name as the notice type, its title, its creation date
 * formatted by Utils.getNormalDate, and its reading count as text.
 */
package com.module.scholarship_module.adapter;

import android.content.Context;

import com.common.util.Utils;
import com.common.view.recyclerviewAdapter.CommonAdapter;
import com.common.view.recyclerviewAdapter.base.ViewHolder;
import com.module.scholarship_module.entity.NoticeEntity;
import com.zc.bhys.R;

import java.util.List;

public class NoticeAdapter extends CommonAdapter<NoticeEntity.ItemsBean> {
    public NoticeAdapter(Context context, int layoutId, List<NoticeEntity.ItemsBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, NoticeEntity.ItemsBean item, int position) {
        holder.setText(R.id.tv_notice_type, item.getName());
        holder.setText(R.id.tv_notice_name, item.getTitle());
        holder.setText(R.id.tv_publish_time, Utils.getNormalDate(item.getCreateDate()));
        // String.valueOf converts the numeric reading count into text for the setter.
        holder.setText(R.id.tv_read_count, String.valueOf(item.getReading()));
    }
}
