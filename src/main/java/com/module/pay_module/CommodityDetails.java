/*
 * Payment screen driven by intent extras: name, orderNum, money, pay_show and pay_type. onCreate
 * fills three labels and adds one button per payment tool. Tapping a button calls
 * BillingStandIn.pay, and only on success does the screen post an event, chosen by pay_type, with
 * the order number and then close.
 */
package com.module.pay_module;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.base.NavbarActivity;
import com.elmevia.model.EventManager;
import com.stubs.billing.BillingStandIn;
import com.zc.bhys.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 支付页：显示商品、订单号、金额和支付方式（pay_show：JSON 数组文本 [{name, code}] 或逗号分隔的名称）；
 * 支付成功后通知打开本页的页面并关闭
 */
public class CommodityDetails extends NavbarActivity {

    private String mOrderNum;
    private double mMoney;
    private TextView mTvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_details);
        titleText(R.string.module_pay_title);
        mOrderNum = getIntent().getStringExtra("orderNum");
        // A missing money extra defaults to 0.
        mMoney = getIntent().getDoubleExtra("money", 0);
        ((TextView) findViewById(R.id.tv_pay_name)).setText(String.format(getString(R.string.module_pay_name), getIntent().getStringExtra("name")));
        ((TextView) findViewById(R.id.tv_pay_order_num)).setText(String.format(getString(R.string.module_pay_order_num), mOrderNum));
        ((TextView) findViewById(R.id.tv_pay_money)).setText(String.format(getString(R.string.module_pay_money), mMoney));
        mTvStatus = (TextView) findViewById(R.id.tv_pay_status);
        String payShow = getIntent().getStringExtra("pay_show");
        // pay_show is tried as a JSON array first; any parse failure, including text that is not
        // an array, falls back to comma splitting.
        try {
            JSONArray tools = new JSONArray(payShow);
            for (int i = 0; i < tools.length(); i++) {
                addToolButton(tools.getJSONObject(i).optString("name"), tools.getJSONObject(i).optString("code"));
            }
        } catch (JSONException e) {
            // 不是 JSON 数组时按逗号分隔的支付方式处理
            for (String tool : payShow.split(",")) {
                addToolButton(tool, tool);
            }
        }
    }

    // 每种支付方式一个按钮
    private void addToolButton(String name, final String code) {
        Button button = new Button(this);
        button.setText(name);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(code);
            }
        });
        ((LinearLayout) findViewById(R.id.ll_pay_tools)).addView(button);
    }

    /**
     * The status text is set on both outcomes, but the screen only notifies and closes on success,
     * so after a failure the buttons stay usable.
     */
    private void pay(String tool) {
        boolean paid = BillingStandIn.pay(mOrderNum, mMoney, tool);
        mTvStatus.setText(paid ? R.string.module_pay_success : R.string.module_pay_unpaid);
        if (paid) {
            mTvStatus.setTextColor(Color.parseColor("#40C150"));
            // 103 缴费 → 64；12 校园网 → 61；11 网页支付 → 52
            int payType = getIntent().getIntExtra("pay_type", 0);
            // Example: pay_type 12 posts event 61, and a missing pay_type reads as 0 and posts 52.
            EventManager.getInstance().sendMessage(payType == 103 ? 64 : payType == 12 ? 61 : 52, mOrderNum);
            finish();
        }
    }
}
