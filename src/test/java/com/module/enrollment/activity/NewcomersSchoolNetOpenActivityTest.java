package com.module.enrollment.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.module.pay_module.CommodityDetails;
import com.stubs.billing.BillingStandIn;
import com.stubs.server.CampusServer;
import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.module.enrollment.activity.NewcomersFinancePayActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The campus-net step by its status; paying online opens the pay screen, paid reloads the step. */
@RunWith(RobolectricTestRunner.class)
public class NewcomersSchoolNetOpenActivityTest {

    /**
     * A server must already be started; only sign-in and opening happen here.
     */
    static NewcomersSchoolNetOpenActivity open() {
        Campus.signIn("2026001");
        Intent intent = new Intent().putExtra("id", "1013").putExtra("code", "XYW_001");
        NewcomersSchoolNetOpenActivity net = Robolectric.buildActivity(NewcomersSchoolNetOpenActivity.class, intent).setup().get();
        // Settling lets the record load before the caller reads it.
        Campus.settle();
        return net;
    }

    /** Opens the step with the campus-net record changed. */
    static NewcomersSchoolNetOpenActivity open(String key, Object value) throws Exception {
        JSONObject d = new JSONObject(NewcomersFinancePayActivityTest.data(null, null));
        // Only the XYW_001 record's key changes; the rest of the seed stays as data builds it.
        d.getJSONObject("enrolment").getJSONObject("records").getJSONObject("XYW_001").put(key, value);
        Campus.start(d.toString());
        return open();
    }

    @Test
    public void payOnlineThenOpened() throws Exception {
        // The default seed leaves the record unregistered and payable.
        CampusServer server = Campus.start();
        NewcomersSchoolNetOpenActivity net = open();
        assertEquals("您尚未办理校园网开通", text(net, R.id.tv_first_line));
        // The hint gives the fee and the term from the record.
        assertEquals("校园网开通费300元/年，缴费后即可使用。", text(net, R.id.tv_hint));
        assertEquals("在线缴费", text(net, R.id.btn_apply));

        net.findViewById(R.id.btn_apply).performClick();
        // Settling lets the order request finish, so the pay intent exists.
        Campus.settle();
        Intent pay = shadowOf(net).getNextStartedActivity();
        assertEquals(CommodityDetails.class.getName(), pay.getComponent().getClassName());
        // pay_type 12 and money 300 come from the campus-net record.
        assertEquals(12, pay.getIntExtra("pay_type", 0));
        assertEquals(300, pay.getDoubleExtra("money", 0), 0);
        assertEquals("校园网开通", pay.getStringExtra("name"));

        CommodityDetails details = Robolectric.buildActivity(CommodityDetails.class, pay).setup().get();
        BillingStandIn.setPaidForTest(true);
        // markPaid must succeed for the order number the pay screen received.
        assertTrue(server.markPaid(pay.getStringExtra("orderNum")));
        ((LinearLayout) details.findViewById(R.id.ll_pay_tools)).getChildAt(0).performClick();
        // Settling lets the paid result reach the step screen, which then reloads.
        Campus.settle();
        assertEquals("校园网费用：300.00元", text(net, R.id.tv_first_line));
        assertEquals("已开通", text(net, R.id.btn_apply));
        // The step screen sets RESULT_OK so the step list can refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(net).getResultCode());
    }

    @Test
    public void closedNotPayableAndOpening() throws Exception {
        // completeStatus 2 closes the step and hides the button.
        NewcomersSchoolNetOpenActivity net = open("completeStatus", 2);
        assertEquals("校园网开通办理已关闭", text(net, R.id.tv_first_line));
        assertEquals(View.GONE, net.findViewById(R.id.btn_apply).getVisibility());

        // With canpay "0", the unpaid message shows but online payment is not offered.
        net = open("canpay", "0");
        assertEquals("您尚未办理校园网开通", text(net, R.id.tv_first_line));
        assertEquals(View.GONE, net.findViewById(R.id.btn_apply).getVisibility());
        // A top-level onlinePayNetwork of "0" turns off online payment for the whole server; the
        // one-argument open uses this server.
        Campus.start(new JSONObject(NewcomersFinancePayActivityTest.data(null, null)).put("onlinePayNetwork", "0").toString());
        assertEquals(View.GONE, open().findViewById(R.id.btn_apply).getVisibility());   // no online payment

        // registered and paid, not yet opened
        net = open("completeStatus", 1);
        // completeStatus 1 means paid but not opened, so the fee line and the opening label show.
        assertEquals("校园网费用：300.00元", text(net, R.id.tv_first_line));
        assertEquals("开通中", text(net, R.id.btn_apply));
    }
}
