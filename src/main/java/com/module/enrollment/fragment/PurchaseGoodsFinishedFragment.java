/*
 * Shows a finished purchase of clothes and shoes sizes with its remark and an HTML explanation,
 * all taken from the fragment arguments. The data comes either as a serialized result bean under
 * "result" or as separate values under "clothesSize", "shoesSize", "remark" and "explain".
 * initView must run before initData, which writes into the looked-up widgets.
 */
package com.module.enrollment.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.base.BaseFragment;
import com.common.view.CustomWebView;
import com.module.enrollment.Bean.PurchaseGoodsResultBean;
import com.zc.bhys.R;

public class PurchaseGoodsFinishedFragment extends BaseFragment {

    private TextView mTvClothing;
    private TextView mTvShoes;
    private TextView mTvRemake;
    private View mView;
    private Context mContext;
    private CustomWebView mCustomWebView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_purchase_goods_finished, container, false);
        mContext = getActivity();
        initView();
        initData();
        return mView;
    }

    // 初始化控件

    private void initView()
    {
        mTvClothing = (TextView) mView.findViewById(R.id.tv_clothing);
        mTvShoes = (TextView) mView.findViewById(R.id.tv_shoes);
        mTvRemake = (TextView) mView.findViewById(R.id.tv_remake);
        // The web view id is taken from the com.umeng.R class, not from the app's own R.
        mCustomWebView = (CustomWebView) mView.findViewById(com.umeng.R.id.webView);
    }


    // 数据初始化
    private void initData()
    {
        Bundle bundle = getArguments();
        // "result" takes precedence over "clothesSize", and a bundle with neither key leaves every
        // widget unfilled.
        if (bundle != null && bundle.containsKey("result"))
        {
            PurchaseGoodsResultBean resultBean = (PurchaseGoodsResultBean) bundle.getSerializable("result");
            mTvClothing.setText(resultBean.getPurchaseGoods().getClothesSize());
            mTvShoes.setText(resultBean.getPurchaseGoods().getShoesSize());
            mTvRemake.setText(String.format(getResources().getString(R.string.remake2), resultBean.getPurchaseGoods().getRemarks()));
            // The explanation HTML loads only when the bean has an item, so the sizes and remark
            // still show without one.
            if (resultBean.getItem() != null) {
                mCustomWebView.loadUrlHtml(mContext, resultBean.getItem().getExplain());
            }
        } else if(bundle != null && bundle.containsKey("clothesSize"))
        {
            mTvClothing.setText(bundle.getString("clothesSize"));
            mTvShoes.setText(bundle.getString("shoesSize"));
            // The remark is read with getSerializable rather than getString, and is then passed
            // into the remake2 format string.
            mTvRemake.setText(String.format(getResources().getString(R.string.remake2), bundle.getSerializable("remark")));
            mCustomWebView.loadUrlHtml(mContext, bundle.getString("explain"));
        }
    }
}
