/*
 * Runs the dormitory picker under Robolectric against the stub campus server. setUp edits the seed
 * JSON so the earlier steps are done, starts the server with it, signs in and opens the screen
 * from the step list. Each test taps a level row, chooses from the popup list the screen shows,
 * and settles so every request a choice sends is answered before the next assertion. picker()
 * reads the newest popup, so a row tap, or a pick that opens the next level, must come before it.
 * One test follows a full choice to the held bed and its countdown; the other covers level order,
 * a full floor and the reset of lower levels.
 */
package com.module.enrollment.activity;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.http.TaskType;
import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a bed level by level from the step list's GD_004 row. */
@RunWith(RobolectricTestRunner.class)
public class NewcomersDormitorySelectActivityTest {

    /**
     * Rebuilt by setUp before each test, so no test sees another's screen.
     */
    private NewcomersDormitorySelectActivity screen;

    @Before
    public void setUp() throws Exception {
        // The steps before GD_004 (information, photo, fees) are done.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/campus-data.json")), StandardCharsets.UTF_8));
        // The steps array is indexed by position, so the marking below depends on the seed file
        // keeping these three steps first.
        JSONArray steps = data.getJSONObject("enrolment").getJSONArray("steps");
        for (int i = 0; i < 3; i++) steps.getJSONObject(i).put("completeStatus", 1);
        // The edited JSON goes to the server as a string, so the change lives only in this run's
        // server.
        Campus.start(data.toString());
        Campus.signIn("2026001");
        // Opened through the step list row, so the screen gets the same intent extras a student's
        // tap gives it.
        screen = StepList.open(NewcomersDormitorySelectActivity.class, "选择宿舍");
    }

    private void tap(int id) {
        // Settling after each click lets replies and posted UI work finish before the caller reads
        // the screen.
        screen.findViewById(id).performClick();
        Campus.settle();
    }

    /** The list the picker shows now, after checking that it is open. */
    private ListView picker() {
        // The latest popup is the newest one created; checking isShowing catches a tap that opened
        // nothing and left an older, dismissed popup as latest.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The list is the content view's second child (index 1), so this breaks if the popup
        // layout changes its child order.
        return (ListView) ((ViewGroup) popup.getContentView()).getChildAt(1);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void choosesBedAndShowsItWithCountdown() {
        tap(R.id.ll_dorm_checkin_type);
        StepList.pick(picker(), "四人间");     // buildings open at once
        // Picked from the popup the type choice opened, with no further tap.
        StepList.pick(picker(), "1号楼");
        tap(R.id.ll_dorm_checkin_floor);
        StepList.pick(picker(), "1层");
        tap(R.id.ll_dorm_checkin_room);
        StepList.pick(picker(), "101");
        // Once a room is chosen, each occupied bed is listed; its first row describes bed 1.
        assertEquals("1床 王磊 计算机科学与技术",
                ((TextView) ((ViewGroup) screen.findViewById(R.id.ll_selected_dormitory_list)).getChildAt(0)).getText().toString());
        tap(R.id.ll_dorm_checkin_bed);
        // Kept in a local so the same list is counted and then picked from.
        ListView beds = picker();
        assertEquals(3, beds.getCount());      // bed 1 is taken
        StepList.pick(beds, "2");
        // The fee appears as soon as a bed is picked, with a currency sign and two decimals.
        assertEquals("￥1200.00", text(R.id.tv_dorm_money));

        tap(R.id.btn_dorm_checkin_save);
        // Saving only opens a confirm dialog; nothing is sent until its confirm view is clicked
        // and the looper settles.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_apply_submit_confirm).performClick();
        Campus.settle();

        // The saved choice reads building, floor, room, then bed.
        assertEquals("您已选择宿舍：1号楼1层-101-2床，", text(R.id.tv_info));
        assertEquals("￥1200.00", text(R.id.tv_dorm_money));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_dorm_time).getVisibility());
        // Accepting 30:00 or 29:50 to 29:59 lets a few seconds tick during settling; the text is
        // passed as the failure message.
        assertTrue(text(R.id.tv_dorm_time), text(R.id.tv_dorm_time).matches("(30:00|29:5\\d)"));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_dorm_select).getVisibility());

        // Reopened and left while the countdown runs: its countdown stops with it.
        ActivityController<NewcomersDormitorySelectActivity> again =
                Robolectric.buildActivity(NewcomersDormitorySelectActivity.class, screen.getIntent()).setup();
        // The second instance loads the held bed from the server and starts its own countdown.
        Campus.settle();
        TextView time = again.get().findViewById(R.id.tv_dorm_time);
        // Captured before the activity is torn down, as the value the stopped timer must keep.
        String left = time.getText().toString();
        again.pause().stop().destroy();
        // Advancing the main looper by a minute runs any timer callbacks due; a countdown still
        // posting after destroy would change the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(left, time.getText().toString());
    }

    @Test
    public void levelsInOrderAndFullLevel() throws Exception {
        // With no type chosen, the building row toasts instead of opening a picker.
        tap(R.id.ll_dorm_checkin_dorm);
        assertEquals("请先选择入住类型", ShadowToast.getTextOfLatestToast());
        tap(R.id.ll_dorm_checkin_bed);
        // The bed row uses the generic order message, not the type message.
        assertEquals("请先完成前面的选择", ShadowToast.getTextOfLatestToast());
        tap(R.id.btn_dorm_checkin_save);
        // Saving with levels missing is refused before any confirm dialog opens.
        assertEquals("请完成选择", ShadowToast.getTextOfLatestToast());

        tap(R.id.ll_dorm_checkin_type);
        StepList.pick(picker(), "四人间");
        StepList.pick(picker(), "1号楼");
        tap(R.id.ll_dorm_checkin_room);      // floor not chosen yet
        assertEquals("请先完成前面的选择", ShadowToast.getTextOfLatestToast());

        // Every four-bed room on 1号楼 2层 is full.
        tap(R.id.ll_dorm_checkin_floor);
        // Choosing 2层 sets up the full-floor case for the room tap below.
        StepList.pick(picker(), "2层");
        tap(R.id.ll_dorm_checkin_room);
        // The room tap toasts the full message instead of opening a picker.
        assertEquals("您所选的宿舍已经满了", ShadowToast.getTextOfLatestToast());
        // The room label stays at its placeholder, so no room was chosen.
        assertEquals("请选择", text(R.id.tv_dorm_checkin_room));

        // Choosing the floor again clears the levels below it, the picked bed too.
        tap(R.id.ll_dorm_checkin_floor);
        // A full chain down to bed 1 is built so there are lower levels for the reset to clear.
        StepList.pick(picker(), "1层");
        tap(R.id.ll_dorm_checkin_room);
        StepList.pick(picker(), "102");
        tap(R.id.ll_dorm_checkin_bed);
        StepList.pick(picker(), "1");
        // The floor row is only tapped, no floor picked, so the clearing happens on the tap
        // itself.
        tap(R.id.ll_dorm_checkin_floor);
        assertEquals("请选择", text(R.id.tv_dorm_checkin_room));
        tap(R.id.ll_dorm_checkin_bed);
        assertEquals("请先完成前面的选择", ShadowToast.getTextOfLatestToast());
        // With no room chosen, the occupied-bed list is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_selected_dormitory).getVisibility());
        tap(R.id.btn_dorm_checkin_save);
        assertEquals("请完成选择", ShadowToast.getTextOfLatestToast());

        // An enrol answer whose item is not an object leaves the page as it was.
        screen.taskFinished(TaskType.TaskOrMethod_ApiGetEnrol, new JSONObject().put("item", JSONObject.NULL), true);
        // The selection rows stay visible, so the page did not switch to a held-bed view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_dorm_select).getVisibility());
    }
}
