/*
 * Checks the dormitory allocation screen under three server data sets. With the default data it
 * shows the fees-due text and the explanation, and the Yiban button starts a view intent after its
 * confirm dialog. With a received payment it shows the reserved-bed text. With a bed given an
 * occupant it shows the assigned bed. open() is package-visible so that other tests can reuse it.
 */
package com.module.enrollment.activity;

import android.app.Dialog;
import android.content.Intent;

import com.common.http.TaskType;
import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.module.enrollment.activity.NewcomersFinancePayActivityTest.data;
import static com.module.enrollment.activity.NewcomersFinancePayActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The dormitory allocation by status (fees due, bed reserved, bed assigned), its explanation and the Yiban button. */
@RunWith(RobolectricTestRunner.class)
public class DormitoryAllocationActivityTest {

    /**
     * Starts a server on the given data (null for the default), signs in and builds the screen.
     * Each call restarts the server.
     */
    static DormitoryAllocationActivity open(String data) throws Exception {
        Campus.start(data);
        Campus.signIn("2026001");
        DormitoryAllocationActivity dorm = Robolectric.buildActivity(DormitoryAllocationActivity.class, new Intent()).setup().get();
        Campus.settle();
        return dorm;
    }

    @Test
    public void statusExplainAndYiban() throws Exception {
        DormitoryAllocationActivity dorm = open(null);
        assertEquals("请及时缴费，以确保宿舍安排", text(dorm, R.id.tv_status));
        assertEquals("宿舍由学校统一分配，缴费完成后为您预留床位。", text(dorm, R.id.tv_explain));
        dorm.findViewById(R.id.btn_yiban).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The browser intent is started only after tv_yes in the confirm dialog.
        confirm.findViewById(R.id.tv_yes).performClick();
        Intent browser = shadowOf(dorm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.yiban.cn/mobile/index.html", browser.getDataString());

        // data() from NewcomersFinancePayActivityTest builds server data with the payment state
        // and amount, here received and 6800.
        dorm = open(data("received", 6800));
        assertEquals("已为您预留好宿舍，学校正在分配中", text(dorm, R.id.tv_status));

        JSONObject d = new JSONObject(data(null, null));
        // Edits the first building, floor and room, and gives bed index 1 an occupant. That bed
        // then shows as 2床 in the expected status.
        d.getJSONObject("dorm").getJSONArray("buildings").getJSONObject(0).getJSONArray("floors").getJSONObject(0)
                .getJSONArray("rooms").getJSONObject(0).getJSONArray("beds").getJSONObject(1)
                .put("occupant", "张晓明 计算机科学与技术").put("userId", "1001");
        dorm = open(d.toString());
        assertEquals("您宿舍安排在1号楼1层-101-2床，入学当天请依此办理宿舍入住", text(dorm, R.id.tv_status));
        // An answer whose item is null, delivered after the load. The test passes as long as the
        // call throws nothing.
        dorm.taskFinished(TaskType.TaskOrMethod_ApiGetEnrol, new JSONObject("{item:null}"), true);
    }
}
