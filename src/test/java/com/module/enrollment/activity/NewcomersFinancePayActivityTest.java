/*
 * Builds seed data with the first two steps done and one optional change to the fee record, starts
 * the stub server and opens the fee screen, either with the intent the step list sends or through
 * the step list itself. data, open, text and server are public static, so
 * NewcomersSchoolNetOpenActivityTest reuses them. The first test follows the unpaid case from the
 * step list row to the statement page and the pay screen; the second opens the screen once for
 * each changed fee record and checks what the screen then shows.
 */
package com.module.enrollment.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.WebViewActivity;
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

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fees from the step list to the pay screen; the paid, missing and not-payable fee records. */
@RunWith(RobolectricTestRunner.class)
public class NewcomersFinancePayActivityTest {

    /** The seed data with the new student's fee record changed (and the first two steps done, so ZDY_008 is next). */
    public static String data(String feeKey, Object value) throws Exception {
        // The path is relative, so it resolves against the JVM working directory, which must be
        // the project root.
        JSONObject d = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/campus-data.json")), "UTF-8"));
        JSONObject e = d.getJSONObject("enrolment");
        // Only the first two steps are marked done, so the fee step ZDY_008 is the next open one.
        e.getJSONArray("steps").getJSONObject(0).put("completeStatus", 1);
        e.getJSONArray("steps").getJSONObject(1).put("completeStatus", 1);
        // A null feeKey leaves the fee record as seeded; any other key is set to value, added if
        // absent.
        if (feeKey != null) e.getJSONObject("fee").put(feeKey, value);
        return d.toString();
    }

    /**
     * Replaced on every open call; each call starts a fresh server.
     */
    public static CampusServer server;

    /** The fee screen as the step list opens it. */
    public static NewcomersFinancePayActivity open(String feeKey, Object value) throws Exception {
        server = Campus.start(data(feeKey, value));
        Campus.signIn("2026001");
        // The extras match what the step list row for ZDY_008 puts: id, code and title.
        Intent intent = new Intent().putExtra("id", "1003").putExtra("code", "ZDY_008").putExtra("title", "学费缴纳");
        NewcomersFinancePayActivity fee = Robolectric.buildActivity(NewcomersFinancePayActivity.class, intent).setup().get();
        // Settling lets the fee record load before the caller reads the screen.
        Campus.settle();
        return fee;
    }

    /**
     * Shared with NewcomersSchoolNetOpenActivityTest through a static import.
     */
    public static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void stepListOpensFeesAndPayNowOpensPayScreen() throws Exception {
        // A local server, so url() below refers to this run's server.
        CampusServer server = Campus.start(data(null, null));
        Campus.signIn("2026001");
        EnrolStepActivity steps = Robolectric.buildActivity(EnrolStepActivity.class).setup().get();
        Campus.settle();
        ((LinearLayout) steps.content_vi.findViewById(R.id.layout_live_step)).getChildAt(2).performClick();
        // The intent the step list started when its third live row was tapped builds the fee
        // screen.
        NewcomersFinancePayActivity fee = Robolectric.buildActivity(NewcomersFinancePayActivity.class,
                shadowOf(steps).getNextStartedActivity()).setup().get();
        Campus.settle();

        // The seeded 6800 is shown with a thousands separator and two decimals.
        assertEquals("6,800.00", text(fee, R.id.tv_amount));
        assertEquals(View.VISIBLE, fee.findViewById(R.id.btn_apply).getVisibility());
        // 应缴 and 已缴 rows with a line between (the total "4" is left out); header, line and three details
        assertEquals(3, ((LinearLayout) fee.findViewById(R.id.ll_charge_amount)).getChildCount());
        assertEquals(7, ((LinearLayout) fee.findViewById(R.id.ll_charge_amount_detail)).getChildCount());
        // The explanation block shows for an unpaid record.
        assertEquals(View.VISIBLE, fee.findViewById(R.id.ll_explain).getVisibility());

        fee.findViewById(R.id.tv_financial_statement).performClick();
        Intent web = shadowOf(fee).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The statement link is the server's base URL plus the file path, opened in the in-app web
        // view.
        assertEquals(server.url() + "/files/fee-statement.html", web.getStringExtra("url"));

        fee.findViewById(R.id.btn_apply).performClick();
        // Settling is needed because the order number comes from a server reply before the pay
        // screen starts.
        Campus.settle();
        Intent pay = shadowOf(fee).getNextStartedActivity();
        assertEquals(CommodityDetails.class.getName(), pay.getComponent().getClassName());
        // The amount passes as a double, 6800, with pay_type 103 marking a fee payment.
        assertEquals(6800, pay.getDoubleExtra("money", 0), 0);
        assertEquals(103, pay.getIntExtra("pay_type", 0));
        assertTrue(pay.getStringExtra("orderNum").length() > 0);
    }

    @Test
    public void paidAndMissingFeeRecords() throws Exception {
        // With received set to 6800, the button reads paid and is disabled, the message quotes the
        // formatted amount, and the amount row is hidden.
        NewcomersFinancePayActivity fee = open("received", 6800);
        Button apply = (Button) fee.findViewById(R.id.btn_apply);
        assertEquals("已缴费", apply.getText().toString());
        assertFalse(apply.isEnabled());
        assertEquals("已收到您缴纳的费用6,800.00元", text(fee, R.id.tv_not_record_or_charged));
        assertEquals(View.GONE, fee.findViewById(R.id.ll_amount_to_be_paid).getVisibility());

        // With isHaveFC 0, only the no-record message shows and the pay button is hidden.
        fee = open("isHaveFC", 0);
        assertEquals(View.VISIBLE, fee.findViewById(R.id.tv_not_record_or_charged).getVisibility());
        assertEquals("暂无您的缴费信息", text(fee, R.id.tv_not_record_or_charged));
        assertEquals(View.GONE, fee.findViewById(R.id.btn_apply).getVisibility());

        // With isPayment_FC 0, the amount still shows but the pay button is hidden.
        fee = open("isPayment_FC", 0);
        assertEquals("6,800.00", text(fee, R.id.tv_amount));
        assertEquals(View.GONE, fee.findViewById(R.id.btn_apply).getVisibility());
    }
}
