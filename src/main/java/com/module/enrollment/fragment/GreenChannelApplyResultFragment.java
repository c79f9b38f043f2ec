/*
 * Shows the outcome of a green channel application, filling the amount, phone, reason text, up to
 * four photos, an HTML introduction and a status button from the fragment arguments. The arguments
 * come in one of two shapes: plain values plus in-memory bitmaps, or a serialized result bean
 * whose photos are loaded by path and whose status picks the button text. The views must be looked
 * up before the data is applied, and the reapply button hands control back to the hosting
 * activity.
 */
package com.module.enrollment.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.base.BaseFragment;
import com.common.view.CustomWebView;
import com.common.widget.photo.ImageLoad;
import com.module.enrollment.Bean.GetGreenChannelResultBean;
import com.module.enrollment.activity.GreenChannelApplyActivity;
import com.zc.bhys.R;

import java.util.ArrayList;

public class GreenChannelApplyResultFragment extends BaseFragment {

    private Context mContext;
    private View mView;
    private TextView mTvMoney;
    private TextView mTvPhone;
    private TextView mTvInfo;
    private TextView mTvExamineReason;
    private ImageView mIv1;
    private ImageView mIv2;
    private ImageView mIv3;
    private ImageView mIv4;
    private LinearLayout mLlImg2;
    private LinearLayout mLlReviewReason;
    private CustomWebView mCustomWebView;
    private Button mBtnStatus;
    private Button mBtnReapply;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated first because every later step looks up or fills widgets inside
        // mView.
        mView = inflater.inflate(R.layout.fragment_green_channel_apply_result, container, false);
        mContext = getActivity();
        // initView has to run before initData, since both setView overloads write straight into
        // the fields it assigns.
        initView();
        initData();
        setWidgetListener();
        return mView;
    }

    private void initView() {
        mTvMoney = (TextView) mView.findViewById(R.id.tv_money);
        mTvPhone = (TextView) mView.findViewById(R.id.tv_phone);
        mTvInfo = (TextView) mView.findViewById(R.id.tv_info);
        mIv1 = (ImageView) mView.findViewById(R.id.iv1);
        mIv2 = (ImageView) mView.findViewById(R.id.iv2);
        mIv3 = (ImageView) mView.findViewById(R.id.iv3);
        mIv4 = (ImageView) mView.findViewById(R.id.iv4);
        mLlImg2 = (LinearLayout) mView.findViewById(R.id.ll_img2);
        mLlReviewReason = (LinearLayout) mView.findViewById(R.id.ll_review_reason);
        mTvExamineReason = (TextView) mView.findViewById(R.id.tv_examine_reason);
        // The web view id is taken from the com.umeng.R class, not from the app's own R.
        mCustomWebView = (CustomWebView) mView.findViewById(com.umeng.R.id.webView);
        mBtnStatus = (Button) mView.findViewById(R.id.btn_status);
        mBtnReapply = (Button) mView.findViewById(R.id.btn_reapply);
    }

    private void initData() {
        Bundle bundle = getArguments();
        // The "money" key is checked first, so if a bundle carries both "money" and "result", only
        // the plain-value branch runs. With no arguments, or neither key, nothing is filled and
        // the layout keeps its defaults.
        if (bundle != null && bundle.containsKey("money")) {
            String money = bundle.getString("money");
            String phone = bundle.getString("phone");
            String info = bundle.getString("info");
            // Photos arrive as Parcelable bitmaps already in memory, not as paths to load.
            ArrayList<Bitmap> bitmapList = bundle.getParcelableArrayList("bitmapList");
            String introduce = bundle.getString("introduce");
            mCustomWebView.loadUrlHtml(mContext, introduce);
            setView(money, phone, info, bitmapList);
        } else if (bundle != null && bundle.containsKey("result")) {
            GetGreenChannelResultBean resultBean = (GetGreenChannelResultBean) bundle.getSerializable("result");
            setView(resultBean);
        }
    }

    // 设置页面
    private void setView(String money, String phone, String info, ArrayList<Bitmap> bitmaps) {
        mTvMoney.setText(String.format(getResources().getString(R.string.money), money));
        mTvPhone.setText(phone);
        mTvInfo.setText(String.format(getResources().getString(R.string.delay_reason2), info));
        // Bitmaps fill mIv1 to mIv4 in list order. For example, two bitmaps fill iv1 and iv2 and
        // ll_img2 is hidden, while three or four leave ll_img2 shown. A null or empty list sets no
        // image and leaves ll_img2 as laid out.
        if (bitmaps != null && bitmaps.size() > 0) {
            int size = bitmaps.size();
            ImageView[] images = new ImageView[]{mIv1, mIv2, mIv3, mIv4};
            for (int i = 0; i < size; i++) {
                images[i].setImageBitmap(bitmaps.get(i));
            }
            if (size < 3) {
                mLlImg2.setVisibility(View.GONE);
            }
        }
        // Values passed this way always show the waiting-for-review text, whatever else the bundle
        // holds.
        mBtnStatus.setText(getString(R.string.wait_for_examine));
    }

    private void setWidgetListener() {
        // The click casts mActivity to GreenChannelApplyActivity, so this listener only works
        // while the fragment is hosted by that activity.
        mBtnReapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GreenChannelApplyActivity) mActivity).replaceFragment();
            }
        });
    }

    // 设置页面
    private void setView(GetGreenChannelResultBean resultBean) {
        GetGreenChannelResultBean.ItemBean itemBean = resultBean.getItem();
        // Appending "" turns the money value into a string for the format argument, whatever its
        // numeric type.
        mTvMoney.setText(String.format(getResources().getString(R.string.money), itemBean.getMoney() + ""));
        mTvPhone.setText(itemBean.getPhone());
        mTvInfo.setText(String.format(getResources().getString(R.string.delay_reason2), itemBean.getInfo()));
        mTvExamineReason.setText(itemBean.getExamineReason());
        mCustomWebView.loadUrlHtml(mContext, resultBean.getIntroduce());
        if (itemBean.getImages() != null && itemBean.getImages().size() > 0) {
            int size = itemBean.getImages().size();
            ImageView[] images = new ImageView[]{mIv1, mIv2, mIv3, mIv4};
            for (int i = 0; i < size; i++) {
                GetGreenChannelResultBean.ItemBean.ImagesBean imagesBean = itemBean.getImages().get(i);
                // Each image path is handed to ImageLoad, which displays it in the slot with the
                // same index, so photo order matches list order.
                ImageLoad.displayImage(mActivity, imagesBean.getPath(), images[i], ImageLoad.Type.Normal);
            }
            if (size < 3) {
                mLlImg2.setVisibility(View.GONE);
            }
        }
        // Only status "5" makes the review-reason row and the reapply button visible. Any status
        // other than "2", "4" or "5" leaves the button text as laid out.
        switch (resultBean.getItem().getStatus()) {
            // 待审核
            case "2":
                mBtnStatus.setText(getString(R.string.wait_for_examine));
                break;
            // 审核通过
            case "4":
                mBtnStatus.setText(R.string.review_pass);
                break;
            // 审核不通过
            case "5":
                mBtnStatus.setText(R.string.review_not_pass);
                mLlReviewReason.setVisibility(View.VISIBLE);
                mBtnReapply.setVisibility(View.VISIBLE);
                break;
        }
    }
}
