/*
 * Follows one fee order from the fee screen to CommodityDetails and back. The pay screen is built
 * from the very intent the fee screen started, and its name, order number, amount and two payment
 * buttons are checked. The second button is pressed twice. While payment answers unpaid, both
 * screens stay as they were. After the test sets BillingStandIn to paid and marks the order paid
 * on the server, the pay screen finishes and the fee screen shows the paid state. Campus.settle
 * between steps waits out every request and the main looper.
 */
package com.module.pay_module;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.module.enrollment.activity.NewcomersFinancePayActivity;
import com.module.enrollment.activity.NewcomersFinancePayActivityTest;
import com.stubs.billing.BillingStandIn;
import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.module.enrollment.activity.NewcomersFinancePayActivityTest.open;
import static com.module.enrollment.activity.NewcomersFinancePayActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay screen opened by the fee screen answers unpaid; paid (set by the test) makes the fee screen reload. */
@RunWith(RobolectricTestRunner.class)
public class CommodityDetailsTest {

    @Test
    public void unpaidThenPaidReloadsOpener() throws Exception {
        NewcomersFinancePayActivity fee = open(null, null);
        fee.findViewById(R.id.btn_apply).performClick();
        // Settle lets whatever the click sent come back before the started intent is read.
        Campus.settle();
        Intent intent = shadowOf(fee).getNextStartedActivity();
        String orderNum = intent.getStringExtra("orderNum");
        // Building from the captured intent gives the pay screen the same extras, including the
        // orderNum compared below.
        CommodityDetails pay = Robolectric.buildActivity(CommodityDetails.class, intent).setup().get();
        assertEquals("商品：新生学杂费", text(pay, R.id.tv_pay_name));
        assertEquals("订单号：" + orderNum, text(pay, R.id.tv_pay_order_num));
        assertEquals("金额：￥6800.00", text(pay, R.id.tv_pay_money));
        LinearLayout tools = (LinearLayout) pay.findViewById(R.id.ll_pay_tools);
        // Exactly two payment buttons; only the first one's label is checked.
        assertEquals(2, tools.getChildCount());
        assertEquals("alipay", ((Button) tools.getChildAt(0)).getText().toString());

        tools.getChildAt(1).performClick();
        Campus.settle();
        assertEquals("未支付", text(pay, R.id.tv_pay_status));
        assertFalse(pay.isFinishing());
        // An unpaid answer leaves the pay screen open and the fee button unchanged.
        assertEquals("立即缴费", text(fee, R.id.btn_apply));

        // the test plays the pay service: it answers paid and tells the school's server
        BillingStandIn.setPaidForTest(true);
        // Asserting markPaid's result makes an order number the server does not accept fail here,
        // not later at the status check. Campus.start resets BillingStandIn to unpaid, so the paid
        // setting does not leak into the next test.
        assertTrue(NewcomersFinancePayActivityTest.server.markPaid(orderNum));
        tools.getChildAt(1).performClick();
        Campus.settle();
        assertEquals("支付成功", text(pay, R.id.tv_pay_status));
        assertTrue(pay.isFinishing());
        // The fee screen shows the amount with a thousands separator, unlike the pay screen's
        // ￥6800.00.
        assertEquals("已缴费", text(fee, R.id.btn_apply));
        assertEquals("已收到您缴纳的费用6,800.00元", text(fee, R.id.tv_not_record_or_charged));
    }
}
