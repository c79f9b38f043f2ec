/*
 * Shows a list of EnrollBean as RecyclerView tiles. Each tile is inflated from
 * item_newphase_enroll and filled by ItemHolder.setup, which sets the label and then either draws
 * a resource drawable or loads an image through ImageLoad. onCreateViewHolder returns an
 * ItemHolder for every viewType. The adapter keeps the caller's list, so the caller changes that
 * list and then calls notifyDataSetChanged.
 */
package com.module.open_module.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.widget.photo.ImageLoad;
import com.module.open_module.enity.EnrollBean;
import com.zc.bhys.R;

import java.util.List;

public class EnrollAdapter extends RecyclerView.Adapter<EnrollAdapter.BaseViewHolder>{

    private Context mContext;
    /**
     * This is the caller's list itself, not a copy, so changes made outside show after a notify
     * call.
     */
    private List<EnrollBean> mEnrollList;

    public EnrollAdapter(Context context, List<EnrollBean> enrollList){
        this.mContext = context;
        this.mEnrollList = enrollList;
    }
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false, so the RecyclerView attaches it later.
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_newphase_enroll, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setup(mEnrollList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no tiles instead of throwing.
        return mEnrollList == null ? 0 : mEnrollList.size() ;
    }

    class ItemHolder extends BaseViewHolder{

        TextView mTvEnroll;
        ImageView mIvEnroll;
        FrameLayout mFlEnrolItem;


        ItemHolder (View view){
            super(view);
            mTvEnroll = (TextView) view.findViewById(R.id.tv_enroll);
            mIvEnroll = (ImageView) view.findViewById(R.id.iv_enroll);
            mFlEnrolItem = (FrameLayout) view.findViewById(R.id.fl_enrol_item) ;

        }

        @Override
        void setup(EnrollBean bean) {
            mTvEnroll.setText(bean.getContent());

            // Image is either a drawable resource id or a path/URL to load
            if (bean.getImgPath() instanceof Integer){
                // The id is resolved through the ImageView's own context resources.
                mIvEnroll.setImageDrawable(mIvEnroll.getContext().getResources().getDrawable((Integer)(bean.getImgPath())));
            }else {
                // Any image source that is not an Integer is cast to String. Other types would
                // throw ClassCastException here.
                ImageLoad.displayImage(mContext, (String) bean.getImgPath(), mIvEnroll, ImageLoad.Type.Normal);
            }
        }
    }


    /**
     * Its abstract setup lets onBindViewHolder fill any holder without knowing its subclass.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder{
        BaseViewHolder(View view){
            super(view);
        }

        abstract void setup(EnrollBean bean);
    }
}
