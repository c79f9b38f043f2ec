/*
 * A form where the user picks a clothing size and a shoe size from fixed lists in a bottom picker,
 * types an optional remark, and submits. Submit checks both sizes were picked, then opens a
 * confirm dialog. Its confirm callback posts the values as JSON through DataLoader and shows a
 * progress dialog. taskFinished closes that dialog and, on success, asks PurchaseGoodsActivity to
 * switch to the finished page with the entered values and the explanation text kept in
 * mExplainStr.
 */
package com.module.enrollment.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.common.base.BaseFragment;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.view.CustomWebView;
import com.module.enrollment.Bean.PurchaseGoodsResultBean;
import com.module.enrollment.activity.PurchaseGoodsActivity;
import com.module.enrollment.itemview.ApplySubmitDialog;
import com.zc.bhys.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ConfirmCallback lets the submit dialog call confirmClick on this fragment when the
 * user confirms.
 */
public class PurchaseGoodsFragment extends BaseFragment implements ApplySubmitDialog.ConfirmCallback {

    private View mView;
    private RelativeLayout mRlClothing; // 衣服内容
    private RelativeLayout mRlShoes; // 鞋子内容
    private TextView mTvClothing;   // 衣服尺码
    private TextView mTvShoes;  // 鞋子尺码
    private EditText mEtRemake;
    private CustomWebView mCustomWebView;
    private Button mBtnSubmit;
    /**
     * Set only when the arguments carry a result bean with an item; otherwise it stays null and
     * null is what reaches replaceFragment.
     */
    private String mExplainStr; // 说明内容

    /**
     * Created lazily on first use and then reused for both the clothing and the shoe picker.
     */
    private OptionsPopupWindow mOptionsPopup;   // 选择尺码的弹窗


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_purchase_goods, container, false);
        initView();
        initData();
        setWidgetListener();
        return mView;
    }

    // 初始化控件

    private void initView()
    {
        mRlClothing = (RelativeLayout) mView.findViewById(R.id.rl_clothing);
        mRlShoes = (RelativeLayout) mView.findViewById(R.id.rl_shoe);
        mTvClothing = (TextView) mView.findViewById(R.id.tv_clothing);
        mTvShoes = (TextView) mView.findViewById(R.id.tv_shoes);
        mEtRemake = (EditText) mView.findViewById(R.id.et_remake);
        mCustomWebView = (CustomWebView) mView.findViewById(com.umeng.R.id.webView);
        mBtnSubmit = (Button) mView.findViewById(R.id.btn_submit);
    }

    // 数据初始化
    private void initData()
    {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("result"))
        {
            PurchaseGoodsResultBean resultBean = (PurchaseGoodsResultBean) bundle.getSerializable("result");
            if (resultBean.getItem() != null) {
                mExplainStr = resultBean.getItem().getExplain();
                mCustomWebView.loadUrlHtml(mActivity, mExplainStr);
            }
        }
    }

    private void setWidgetListener()
    {
        mRlClothing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectType 1 picks from the clothing list; any other value, such as the 2 used
                // for shoes, falls to the shoe list.
                showSizeSelectWindow(1);
            }
        });

        mRlShoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSizeSelectWindow(2);
            }
        });

        // 提交按钮监听
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A size counts as chosen once its text no longer equals the please_choose string,
                // and only the picker callback changes that text.
                if (mTvClothing.getText().toString().equals(getString(R.string.please_choose)))
                {
                    Toast.makeText(mActivity, R.string.please_choose_clothing_type, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mTvShoes.getText().toString().equals(getString(R.string.please_choose)))
                {
                    Toast.makeText(mActivity, R.string.please_choose_shose, Toast.LENGTH_SHORT).show();
                    return;
                }

                // 显示提交确认对话框
                ApplySubmitDialog applyDialog = new ApplySubmitDialog(mActivity,
                        getString(R.string.whether_confirm_submit),
                        getString(R.string.confirm),
                        getString(R.string.cancel),
                        PurchaseGoodsFragment.this);
                // A transparent window background lets the dialog's own layout supply its look.
                applyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                applyDialog.show();
            }
        });
    }

    // 获取数据成功后的回调
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        // This closes the progress dialog that confirmClick opened before starting the request.
        removeDialogCustom();
        // Null, Error, Exception and String results are all handled before the switch, so the cast
        // to JSONObject below only sees other types. A String reply is shown to the user as a
        // toast.
        if (result == null)
        {
            return;
        } else if (result instanceof Error)
        {
            Toast.makeText(mActivity, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (result instanceof Exception)
        {
            Toast.makeText(mActivity, ((Exception)result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if(result instanceof String)
        {
            Toast.makeText(mActivity, (String) result, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType)
        {
            // 保存购买物品
            case TaskOrMethod_ApiSavePurchaseGoods:
                JSONObject jsonObject = (JSONObject)result;
                try {
                    // Only a "result" of "1" moves on; any other value does nothing. A missing key
                    // throws JSONException, which is only printed.
                    if (jsonObject.getString("result").equals("1")) // 代表成功
                    {
                        // 切换到提交完成页面
                        ((PurchaseGoodsActivity)mActivity).replaceFragment(mTvClothing.getText().toString(),
                                mTvShoes.getText().toString(),
                                mEtRemake.getText().toString().trim(),
                                mExplainStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    // 显示选择尺码窗口
    private void showSizeSelectWindow(final int selectType)
    {
        // The lists are rebuilt on each call, and the picker's options1 index points into
        // whichever list was just set.
        final String[] clothesSizeArray = {"1号3型", "2号3型", "3号3型", "4号3型", "5号3型", "6号4型", "7号9型"};
        final String[] shoesSizeArray = {"34码", "35码", "36码", "37码", "38码", "39码", "40码", "41码", "42码", "43码", "44码", "45码", "46码", "47码"};
        final List<String> clothesSizeList = Arrays.asList(clothesSizeArray);
        final List<String> shoesSizeList = Arrays.asList(shoesSizeArray);

        if (mOptionsPopup == null)
        {
            mOptionsPopup = new OptionsPopupWindow(mActivity);
        }

        if (selectType == 1)
        {
            mOptionsPopup.setPicker(clothesSizeList);
        } else {
            mOptionsPopup.setPicker(shoesSizeList);
        }

        // Resetting to index 0 opens the picker on the first size each time, not on the previous
        // choice.
        mOptionsPopup.setSelectOptions(0);
        // The listener is set again on every call, so the shared popup writes to the widget
        // matching this call's selectType.
        mOptionsPopup.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                if (selectType == 1)
                {
                    mTvClothing.setText(clothesSizeList.get(options1));
                } else {
                    mTvShoes.setText(shoesSizeList.get(options1));
                }
                mOptionsPopup.dismiss();
            }
        });

        mOptionsPopup.setOnOptionsCancelListener(new OptionsPopupWindow.OnOptionsCancelListener() {
            @Override
            public void onOptionsCancel() {
                mOptionsPopup.dismiss();
            }
        });
        // The popup is anchored to the fragment's root view at the bottom edge.
        mOptionsPopup.showAtLocation(mView, Gravity.BOTTOM , 0, 0);
    }

    @Override
    public void confirmClick() {
        // Builds {"purchaseGoods":{"clothesSize":…,"shoesSize":…,"remarks":…}} from the trimmed
        // widget texts. The whole object is then sent as one string under the "data" parameter.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clothesSize", mTvClothing.getText().toString().trim());
            jsonObject.put("shoesSize", mTvShoes.getText().toString().trim());
            jsonObject.put("remarks", mEtRemake.getText().toString().trim());

            JSONObject returnJson = new JSONObject();
            returnJson.put("purchaseGoods", jsonObject);

            // The progress dialog is shown before the request starts and stays up until
            // taskFinished removes it.
            showDialogCustom();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("data", returnJson.toString());
            // Passing this as the callback routes the reply to taskFinished, which is keyed on
            // TaskOrMethod_ApiSavePurchaseGoods.
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiSavePurchaseGoods,
                    params, this);

        } catch (JSONException e) {
            // If building the JSON fails, the exception is only printed and no request is sent.
            e.printStackTrace();
        }
    }
}
