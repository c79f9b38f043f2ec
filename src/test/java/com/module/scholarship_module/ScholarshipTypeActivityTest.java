/*
 * Covers the scholarship flow on a fresh server. The first test signs in, opens the five-row type
 * list and fills the application form from row 0. A submit without a phone is refused with the
 * server's message, and the corrected one finishes the form. Row 0 then opens
 * ScholarshipStandardActivity, whose JSON extra is edited and reopened to check which reviews are
 * listed. The second test starts the server on seed data edited so the scholarship status differs,
 * expecting a dialog with that message, and checks the URL that row 2 passes on.
 */
package com.module.scholarship_module;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.common.base.Rows;
import com.module.scholarship_module.view.ImportanceReminderDialog;
import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.common.base.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The scholarship types, the application form and the in-progress view; the status branches. */
@RunWith(RobolectricTestRunner.class)
public class ScholarshipTypeActivityTest {

    /**
     * Two-level lookup: finds the compound item inside parent, then reads the view with id inside
     * that item, so the same id such as tv_content can be read from different items.
     */
    private static String text(View parent, int item, int id) {
        return Rows.text(parent.findViewById(item), id);
    }

    /**
     * Row 0 starts its activity only after an asynchronous answer. The started intent is therefore
     * polled while Campus.waitFor runs the main looper, failing after ten seconds.
     */
    private static Intent rowZero(ScholarshipTypeActivity types) {
        click(types, 0);
        Campus.waitFor(() -> shadowOf(types).peekNextStartedActivity() != null);
        return next(types);
    }

    /** No application: row 0 opens the form; a refused one can be corrected and sent; then row 0 shows it in progress. */
    @Test
    public void applyThenInProgress() throws Exception {
        Campus.start();
        Campus.signIn("2026001");
        ScholarshipTypeActivity types = open(ScholarshipTypeActivity.class, null);
        assertEquals(5, list(types).getAdapter().getItemCount());
        ApplyScholarshipActivity apply = open(ApplyScholarshipActivity.class, rowZero(types));
        ((EditText) apply.findViewById(R.id.ii_reason).findViewById(R.id.et_content)).setText("家庭困难");
        View award = ((ViewGroup) apply.findViewById(R.id.ll_awards)).getChildAt(0);
        award.findViewById(R.id.ll_date).performClick();
        // The index path into the latest dialog's content follows that dialog's view layout, so
        // any change to the layout breaks this click.
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0)).getChildAt(2).performClick();
        ((EditText) award.findViewById(R.id.et_awards_name)).setText("数学竞赛一等奖");
        ((EditText) award.findViewById(R.id.et_awards_department)).setText("数学学会");
        apply.findViewById(R.id.btn_submit).performClick();
        Campus.settle();
        // The refused submit keeps the form open; the phone is filled in and the same button
        // pressed again.
        assertEquals("缺少参数: phone", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.ii_phone).findViewById(R.id.et_content)).setText("13800000001");
        apply.findViewById(R.id.btn_submit).performClick();
        // A successful submit finishes the form, which is the signal that the server has stored
        // the application.
        Campus.waitFor(apply::isFinishing);

        // The same row now starts the in-progress screen, because the server's state changed with
        // the submit.
        Intent inProgress = rowZero(types);
        ScholarshipStandardActivity standard = open(ScholarshipStandardActivity.class, inProgress);
        View root = standard.findViewById(R.id.common_navbar_content);
        assertEquals("审核中", text(root, R.id.asi_statue, R.id.tv_statue_statue));
        assertEquals("家庭困难", text(root, R.id.ti_reason, R.id.tv_content));
        // The counselor's review is still open ("1"): no decided review to list yet.
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.ll_reviews)).getChildCount());
        // Expects the submit date to be today in the device's default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(root, R.id.ti_time, R.id.tv_content));
        assertEquals("数学竞赛一等奖", text(root, R.id.ti_name, R.id.tv_content));

        // Once the counselor has passed it, that review is listed; the open one after it is not.
        JSONObject json = new JSONObject(inProgress.getStringExtra("json"));
        // Review 1 with status 2 counts as decided and is listed; review 2 with status 1 is still
        // open and is left out, giving one child.
        json.getJSONObject("data").put("reviews", new JSONArray(
                "[{reviewProcess:'1',status:'2',remark:'同意'},{reviewProcess:'2',status:'1',remark:''}]"));
        // The edited JSON replaces the extra on the same intent, and a new activity is opened from
        // it.
        ViewGroup reviews = open(ScholarshipStandardActivity.class, inProgress.putExtra("json", json.toString()))
                .findViewById(R.id.ll_reviews);
        assertEquals(1, reviews.getChildCount());
        assertEquals("辅导员审批", Rows.text(reviews, R.id.tv_title));
    }

    /** Another status shows its message; the other rows open their H5 page. */
    @Test
    public void otherStatusAndH5Rows() throws Exception {
        // Read relative to the working directory, so the test must run from the project root. Only
        // account index 1's scholarship state is changed before the server starts on this data.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/campus-data.json")), "UTF-8"));
        data.getJSONArray("accounts").getJSONObject(1).getJSONObject("state").getJSONObject("scholarship")
                .put("status", "2").put("msg", "本学年申请已结束");
        Campus.start(data.toString());
        Campus.signIn("2025001");
        ScholarshipTypeActivity types = open(ScholarshipTypeActivity.class, null);
        click(types, 0);
        // The dialog appears only after the answer arrives, so the test waits on its type before
        // reading the message.
        Campus.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ImportanceReminderDialog);
        assertEquals("本学年申请已结束", Rows.text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.message));

        click(types, 2);
        String url = next(types).getStringExtra("url");
        assertTrue(url, url.endsWith("/national-grant/index.html#/evaluateHistory?needLogin=1&needClientCode=1&isLogin=1"));
    }
}
