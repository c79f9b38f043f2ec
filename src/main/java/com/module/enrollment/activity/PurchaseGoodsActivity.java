/*
 * Hosts the goods purchase step in one container. onCreate requests the step data with code and an
 * optional id. taskFinished parses the response into PurchaseGoodsResultBean and swaps in either
 * the form or the finished fragment. After the form is submitted, replaceFragment swaps in the
 * finished fragment, built from plain strings instead of the serialized bean.
 */
package com.module.enrollment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.Utils;
import com.google.gson.Gson;
import com.module.enrollment.Bean.PurchaseGoodsResultBean;
import com.module.enrollment.fragment.PurchaseGoodsFinishedFragment;
import com.module.enrollment.fragment.PurchaseGoodsFragment;
import com.zc.bhys.R;

import java.util.HashMap;

/**
 * 物品购买（ZDY_016）：未提交显示选择尺码表单，已提交显示结果
 */
public class PurchaseGoodsActivity extends NavbarActivity {

    /**
     * Static launcher that packs the title, code and id extras that onCreate reads back.
     */
    public static void startPurchaseGoodsActivity(Context context, String title, String code, String id) {
        Intent intent = new Intent(context, PurchaseGoodsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("code", code);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_goods);
        titleText(getIntent().getStringExtra("title"));
        showDialogCustom(1001);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("code", getIntent().getStringExtra("code"));
        String id = getIntent().getStringExtra("id");
        // The id is only sent when Utils.isTextEmpty says it has text, so otherwise the key is
        // left out of the request.
        if (!Utils.isTextEmpty(id)) {
            params.put("id", id);
        }
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetSelfService, params, this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        removeDialogCustom();
        if (result == null) {
            return;
        } else if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (taskType == TaskType.TaskOrMethod_EnrolGetSelfService) {
            // String.valueOf turns whichever result object arrived into text for Gson to parse.
            PurchaseGoodsResultBean bean = new Gson().fromJson(String.valueOf(result), PurchaseGoodsResultBean.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("result", bean);
            // 已保存过尺码显示完成页，否则显示表单
            Fragment fragment = bean.getPurchaseGoods() != null ? new PurchaseGoodsFinishedFragment() : new PurchaseGoodsFragment();
            fragment.setArguments(bundle);
            // replace drops any fragment already in fl_content, so a repeated response swaps
            // fragments instead of stacking them.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
        }
    }

    /**
     * 提交成功后切换到完成页
     */
    public void replaceFragment(String clothesSize, String shoesSize, String remark, String explain) {
        // Here the finished fragment gets four separate string arguments, while the response path
        // passes the whole bean under result, so the same fragment class is built from two
        // argument shapes.
        Bundle bundle = new Bundle();
        bundle.putString("clothesSize", clothesSize);
        bundle.putString("shoesSize", shoesSize);
        bundle.putString("remark", remark);
        bundle.putString("explain", explain);
        PurchaseGoodsFinishedFragment fragment = new PurchaseGoodsFinishedFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }
}
