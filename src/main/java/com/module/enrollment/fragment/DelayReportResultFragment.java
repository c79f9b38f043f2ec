/*
 * Shows a late-report request as read-only text, a web view introduction and a status button, all
 * filled from the fragment arguments. initData picks one of two sources and routes it to the
 * matching setView overload. One source is plain strings passed right after a submission. The
 * other is a GetDelayReportResultBean stored under "result".
 */
package com.module.enrollment.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.common.base.BaseFragment;
import com.common.view.CustomWebView;
import com.module.enrollment.Bean.GetDelayReportResultBean;
import com.zc.bhys.R;

/**
 * 延迟上报申请查看结果 Fragment
 */
public class DelayReportResultFragment extends BaseFragment {

    private View mView;
    private TextView mTvTime;
    private TextView mTvPhone;
    private TextView mTvInfo;
    private Button mBtnStatus;
    private CustomWebView mCustomWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_delay_report_result, container, false);
        initView();
        initData();
        return mView;
    }

    private void initView() {
        mTvTime = (TextView) mView.findViewById(R.id.tv_time);
        mTvPhone = (TextView) mView.findViewById(R.id.tv_phone);
        mTvInfo = (TextView) mView.findViewById(R.id.tv_info);
        mCustomWebView = (CustomWebView) mView.findViewById(com.umeng.R.id.webView);
        mBtnStatus = (Button) mView.findViewById(R.id.btn_status);
    }

    private void initData() {
        Bundle bundle = this.getArguments();
        // The "time" key is checked first, so when both kinds of argument are present the plain
        // strings win; with neither, the views keep their layout contents.
        if (bundle != null && bundle.containsKey("time")) {
            setView(bundle.getString("phone"), bundle.getString("info"), bundle.getString("time"), bundle.getString("introduce"));
        } else if (bundle != null && bundle.containsKey("result")) {
            GetDelayReportResultBean getDelayReportResultBean= (GetDelayReportResultBean) bundle.getSerializable("result");
            setView(getDelayReportResultBean);
        }
    }

    /**
     * Used right after a submission, so the status always reads as waiting for review; the reason
     * is inserted into the delay_report_reason format string.
     */
    private void setView(String phone, String info, String time, String introduce) {
        mTvTime.setText(time);
        mTvPhone.setText(phone);
        mTvInfo.setText(String.format(
                getResources().getString(R.string.delay_report_reason), info));
        mCustomWebView.loadUrlHtml(mActivity, introduce);
        mBtnStatus.setText(getString(R.string.wait_for_examine));

    }

    /**
     * Takes the shown fields from the nested item but the introduction from the bean itself.
     */
    private void setView(GetDelayReportResultBean item) {
        GetDelayReportResultBean.ItemBean itemBean = item.getItem();
        mTvTime.setText(itemBean.getDelayTime());
        mTvPhone.setText(itemBean.getPhone());
        mTvInfo.setText(String.format(
                getResources().getString(R.string.delay_report_reason), itemBean.getInfo()));
        mCustomWebView.loadUrlHtml(mActivity, item.getIntroduce());
        // Status codes map to text: "2" waiting, "4" passed, "5" not passed. Any other code leaves
        // the button text as the layout set it.
        switch (item.getItem().getStatus()) {
            // 等待审批
            case "2":
                mBtnStatus.setText(getString(R.string.wait_for_examine));
                break;
            case "4":
                mBtnStatus.setText(R.string.review_pass);
                break;
            case "5":
                mBtnStatus.setText(R.string.review_not_pass);
                break;
            default:
                break;
        }

    }

}
