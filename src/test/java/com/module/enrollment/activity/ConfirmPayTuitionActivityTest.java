/*
 * Checks the tuition payment entry screen in a single test. Invalid amounts must raise a toast and
 * start no screen. A valid amount must start CommodityDetails with the money, pay type and item
 * name as extras. Once the order is marked paid on the server and the first pay tool is tapped,
 * the confirm screen must finish. The text helper comes from NewcomersFinancePayActivityTest.
 */
package com.module.enrollment.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.module.pay_module.CommodityDetails;
import com.stubs.billing.BillingStandIn;
import com.stubs.server.CampusServer;
import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The amount checks, then the contribution, the order and the pay screen; paid closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmPayTuitionActivityTest {

    @Test
    public void amountThenOrderThenPayScreen() throws Exception {
        CampusServer server = Campus.start();
        Campus.signIn("2026001");
        ConfirmPayTuitionActivity confirm = Robolectric.buildActivity(ConfirmPayTuitionActivity.class, new Intent()).setup().get();
        EditText amount = (EditText) confirm.findViewById(R.id.et_amount);
        assertEquals("财务缴费", NewcomersFinancePayActivityTest.text(confirm, R.id.common_navbar_title));

        confirm.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        amount.setText("0.00");
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertEquals("金额不能为0", ShadowToast.getTextOfLatestToast());
        // A lone decimal point is treated like an empty field, not as zero.
        amount.setText(".");
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        Campus.settle();
        // Settling first ensures that none of the three failed checks started a screen later on.
        assertNull(shadowOf(confirm).getNextStartedActivity());

        amount.setText("500");
        confirm.findViewById(R.id.btn_confirm).performClick();
        Campus.settle();
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals(CommodityDetails.class.getName(), pay.getComponent().getClassName());
        // A delta of 0 demands exactly 500.
        assertEquals(500, pay.getDoubleExtra("money", 0), 0);
        assertEquals(103, pay.getIntExtra("pay_type", 0));
        assertEquals("新生学杂费", pay.getStringExtra("name"));

        CommodityDetails details = Robolectric.buildActivity(CommodityDetails.class, pay).setup().get();
        // The order number comes from the intent's orderNum extra. markPaid returning true shows
        // the order already exists on the server before the pay tool is tapped.
        BillingStandIn.setPaidForTest(true);
        assertTrue(server.markPaid(pay.getStringExtra("orderNum")));
        ((LinearLayout) details.findViewById(R.id.ll_pay_tools)).getChildAt(0).performClick();
        Campus.settle();
        // The screen that must finish is the confirm screen, not the pay details.
        assertTrue(confirm.isFinishing());
    }
}
