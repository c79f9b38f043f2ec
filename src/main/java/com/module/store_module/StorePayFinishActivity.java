/*
 * Shows the outcome of one payment. onCreate sends the dealNumber extra with the order-list
 * request. taskStarted puts up a wait dialog, and taskFinished removes it before filling the
 * result text from the first order returned. The status code maps to the same paid or unpaid
 * labels as the order list, and an empty answer shows a not-found message instead.
 */
package com.module.store_module;

import android.os.Bundle;
import android.widget.TextView;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.zc.bhys.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 功能：支付完成页，按 dealNumber 查询并显示该订单
 */
public class StorePayFinishActivity extends NavbarActivity {

    private TextView mTvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_pay_finish);
        titleText(R.string.store_pay_finish_title);
        mTvResult = findViewById(R.id.tv_pay_result);
        HashMap<String, Object> params = new HashMap<>();
        params.put("dealNumber", getIntent().getStringExtra("dealNumber"));
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_StoreOrderList, params, this);
    }

    @Override
    public void taskStarted(TaskType type) {
        super.taskStarted(type);
        showDialogCustom(1001);
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isSuccess) {
        super.taskFinished(type, result, isSuccess);
        // Removes the dialog before the result is examined, so it closes on both errors and
        // answers.
        removeDialogCustom();
        if (result instanceof Error) {
            toast(((Error) result).getMessage());
        } else if (type == TaskType.TaskOrMethod_StoreOrderList && result instanceof JSONObject) {
            // Only the first item is used. For an empty items array, optJSONObject(0) returns
            // null, which leads to the not-found text.
            JSONObject order = ((JSONObject) result).optJSONArray("items").optJSONObject(0);
            if (order == null) {
                mTvResult.setText(R.string.store_order_not_found);
            } else {
                String status = getString("1".equals(order.optString("status")) ? R.string.store_paid : R.string.store_unpaid);
                // store_pay_result receives four values in this order: order number, goods name,
                // money and the status label. For example, a status of "1" fills in the store_paid
                // text as the fourth value.
                mTvResult.setText(String.format(getString(R.string.store_pay_result), order.optString("orderNum"),
                        order.optString("name"), order.optString("money"), status));
            }
        }
    }
}
