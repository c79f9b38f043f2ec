/*
 * Binds each apply record to a list row, showing its serial number through a format string, its
 * status as a colored label, and its year, project and submission time.
 */
package com.module.scholarship_module.adapter;

import android.content.Context;
import android.widget.TextView;

import com.common.view.recyclerviewAdapter.CommonAdapter;
import com.common.view.recyclerviewAdapter.base.ViewHolder;
import com.module.scholarship_module.entity.ApplyRecordEntity;
import com.zc.bhys.R;

import java.util.List;

public class ApplyRecordAdapter extends CommonAdapter<ApplyRecordEntity.DataBean> {

    public ApplyRecordAdapter(Context context, int layoutId, List<ApplyRecordEntity.DataBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, ApplyRecordEntity.DataBean item, int position) {
        holder.setText(R.id.tv_order_num, String.format(mContext.getString(R.string.apply_order), item.getSerialNumber()));
        String statuTitle = "";
        // Status 0 and any code outside 0 to 4 keep this default color; codes outside 0 to 4 also
        // leave the label empty.
        int statuColor = R.color.fd_80;
        // The status arrives as a string and is parsed to an int, so it must hold digits; example:
        // "3" gives the label 已拒绝 in red.
        switch (Integer.parseInt(item.getStatus())) {
            case 0:
                statuTitle = "待审核";
                break;
            case 1:
                statuTitle = "审核中";
                statuColor = R.color.green_40C150;
                break;
            case 2:
                statuTitle = "已通过";
                statuColor = R.color.blue_01A3FF;
                break;
            case 3:
                statuTitle = "已拒绝";
                statuColor = R.color.red_DD504F;
                break;
            case 4:
                statuTitle = "已驳回";
                statuColor = R.color.red_DD504F;
                break;
        }
        TextView statuTextView = holder.getView(R.id.tv_status);
        // getColor turns the stored color resource id into a color value before it is applied.
        statuTextView.setTextColor(mContext.getResources().getColor(statuColor));
        holder.setText(R.id.tv_status, statuTitle);
        holder.setText(R.id.tv_judge_year, item.getYear());
        holder.setText(R.id.tv_scholarship_project, item.getProject());
        holder.setText(R.id.tv_submit_time, item.getSubmitTime());
    }
}
