/*
 * Covers each step screen opened from the new student's step list: the checks it makes, its save
 * through a confirm dialog and the edit after finishing. stepList edits the seed so every step
 * before the named one is done and the named one has the given status, then shows the list under a
 * kept controller. open taps a row, checks which class it started and builds that screen; status
 * pauses and resumes the list so it reloads, then reads the row's status text, so a save is seen
 * only through that reload. Later tests open screens with self-service intents instead and check
 * validation and a stopped server.
 */
package com.module.enrollment.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.http.TaskType;
import com.common.view.CustomWebView;
import com.module.enrollment.fragment.PurchaseGoodsFinishedFragment;
import com.module.enrollment.itemview.ApplySubmitDialog;
import com.stubs.server.CampusServer;
import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.json.JSONArray;
import org.json.JSONObject;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each step screen opened from the step list, its checks and the edit after finishing. */
@RunWith(RobolectricTestRunner.class)
public class StepScreensTest {

    /**
     * The controller is kept, not just the activity, so status() can pause and resume the list.
     */
    private ActivityController<EnrolStepActivity> steps;

    /** Seed data with every step before `name` finished (and `status` for it), the new student's step list shown. */
    private void stepList(String name, int status) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/campus-data.json")), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONObject("enrolment").getJSONArray("steps");
        // Steps are walked in seed order; steps after the match keep their seeded status, and a
        // name that matches nothing marks every step done without failing.
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            if (s.getString("name").equals(name)) {
                s.put("completeStatus", status);
                break;
            }
            // Reached only for steps before the match, since the match breaks out first.
            s.put("completeStatus", 1);
        }
        Campus.start(data.toString());
        Campus.signIn("2026001");
        steps = Robolectric.buildActivity(EnrolStepActivity.class).setup();
        // Settling lets the list load before rows are looked up.
        Campus.settle();
    }

    /** The step row titled `name`. */
    private View row(String name) {
        return StepList.row(steps.get(), name);
    }

    /** Taps the step row and builds the screen it starts. */
    private <T extends Activity> T open(String name, Class<T> screen) {
        // Clicking the row only records a started intent; the screen is built from it below.
        row(name).performClick();
        Intent next = shadowOf(steps.get()).getNextStartedActivity();
        // Checking the class name fails here if the row opens the wrong screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(screen, next).setup().get();
        Campus.settle();
        return a;
    }

    /** Back on the step list (it reloads on resume): the row's status text. */
    private String status(String name) {
        // The list reloads on resume, so pausing and resuming brings in the step's saved status.
        steps.pause().resume();
        Campus.settle();
        return ((TextView) row(name).findViewById(R.id.item_stutas)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Campus.settle();
    }

    /** Presses the confirm button of the dialog on top. */
    private static void confirm(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog must be showing before the click and dismissed after it.
        assertTrue(d.isShowing());
        d.findViewById(id).performClick();
        Campus.settle();
        assertTrue(!d.isShowing());
    }

    private static String html(Activity a, int id) {
        // Only content loaded through loadDataWithBaseURL is seen here; a page loaded by URL would
        // not be.
        return shadowOf((CustomWebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void accountStepAndEditAfterFinish() throws Exception {
        stepList("户籍办理", 0);
        // With the account step open, the web view content comes from the step's description.
        AccountHandleActivity a = open("户籍办理", AccountHandleActivity.class);
        assertTrue(html(a, R.id.webView).contains("集体户"));
        click(a, R.id.account_view_handle_check_yes);
        click(a, R.id.tv_submit);
        // The submit asks for confirmation, and only tv_yes sends it.
        confirm(R.id.tv_yes);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // RESULT_OK tells the step list to refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(str(R.string.enroll_finish), text(a, R.id.tv_submit));
        assertEquals(View.VISIBLE, a.findViewById(R.id.textview_publish).getVisibility());
        assertEquals("已完成", status("户籍办理"));

        // 修改：重新打开，编辑，改选“不办理”后保存；再打开显示新的选择
        a = open("户籍办理", AccountHandleActivity.class);
        click(a, R.id.account_view_handle_check_no);
        // Before editing, tapping no changes nothing; yes keeps its checked drawable.
        assertEquals(R.drawable.icon_gouxuan_per_fang, shadowOf(a.findViewById(R.id.account_handle_check_yes).getBackground()).getCreatedFromResId());
        // The edit view unlocks the choices.
        click(a, R.id.textview_publish);
        click(a, R.id.account_view_handle_check_no);
        click(a, R.id.tv_submit);
        confirm(R.id.tv_yes);
        a = open("户籍办理", AccountHandleActivity.class);
        // Reopened, the saved no choice is checked and yes is not.
        assertEquals(R.drawable.icon_gouxuan_per_fang, shadowOf(a.findViewById(R.id.account_handle_check_no).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_gouxuan_nor_fang, shadowOf(a.findViewById(R.id.account_handle_check_yes).getBackground()).getCreatedFromResId());
    }

    @Test
    public void fileStep() throws Exception {
        stepList("档案迁移", 0);
        FileManagementActivity a = open("档案迁移", FileManagementActivity.class);
        // Choosing other reveals the free-text field that holds the address.
        click(a, R.id.check_view_other);
        ((EditText) a.findViewById(R.id.edittext_content)).setText("寄到学院办公室");
        click(a, R.id.tv_submit);
        confirm(R.id.tv_yes);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("已完成", status("档案迁移"));
        a = open("档案迁移", FileManagementActivity.class);
        // The reopened screen shows the saved text and the finished label.
        assertEquals("寄到学院办公室", text(a, R.id.tv_other));
        assertEquals(str(R.string.enroll_finish), text(a, R.id.tv_submit));
    }

    @Test
    public void educationStep() throws Exception {
        stepList("入学教育", 0);
        EntranceEducationActivity a = open("入学教育", EntranceEducationActivity.class);
        // The content mentions the learning app to use.
        assertTrue(html(a, R.id.webView).contains("易班"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bottom).getVisibility());
        click(a, R.id.tv_start_learn);   // 未装易班：询问后打开网页版
        confirm(R.id.tv_yes);
        // The confirm opens a browser view intent to the web version.
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("yiban.cn"));
        click(a, R.id.tv_already_learn);
        confirm(R.id.tv_yes);
        // After confirming, the finished block replaces the bottom buttons.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_finished).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals("已完成", status("入学教育"));
    }

    @Test
    public void phoneCardStep() throws Exception {
        stepList("实名手机卡激活", 0);
        PhoneCardActivationActivity a = open("实名手机卡激活", PhoneCardActivationActivity.class);
        assertTrue(html(a, R.id.custom_webView).contains("实名手机卡"));
        click(a, R.id.rl_phone_card);
        // The phone card row opens the server's page.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("/files/phone-card.html"));
        click(a, R.id.btn_next_time);   // 下次再办：确认后关闭
        confirm(R.id.tv_apply_submit_confirm);
        // Deferring finishes the screen, and the step stays unfinished.
        assertTrue(a.isFinishing());
        assertEquals("未完成", status("实名手机卡激活"));

        a = open("实名手机卡激活", PhoneCardActivationActivity.class);
        click(a, R.id.btn_i_finished);
        confirm(R.id.tv_apply_submit_confirm);
        // Confirming done swaps the unfinished buttons for the finished one.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_finished).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_unfinished).getVisibility());
        assertEquals("已完成", status("实名手机卡激活"));
    }

    @Test
    public void informBookStep() throws Exception {
        stepList("院系报到", 0);
        NewcomersInformBookActivity a = open("院系报到", NewcomersInformBookActivity.class);
        // The barcode's URL is kept as the image view's tag; it ends with the file named after the
        // student's code.
        assertTrue(String.valueOf(a.findViewById(R.id.image_code).getTag()).endsWith("/files/barcode-26110101150001.png"));
        // Unpaid fees block the department check-in, so the dormitory jump is hidden.
        assertEquals("您还没完成缴费，请缴费后再报到", text(a, R.id.tv_info));   // 学费未缴清
        assertTrue(html(a, R.id.webView).contains("录取通知书"));
        assertEquals(View.GONE, a.findViewById(R.id.btn_dorm_checkin_jump).getVisibility());
    }

    @Test
    public void dormCheckInStep() throws Exception {
        stepList("入住寝室", 0);
        NewcomersDormitoryCheckInActivity a = open("入住寝室", NewcomersDormitoryCheckInActivity.class);
        // The dormitory barcode uses the sign-in account.
        assertTrue(String.valueOf(a.findViewById(R.id.image_code).getTag()).endsWith("/files/barcode-2026001.png"));
        assertEquals(str(R.string.module_dorm_checkin_no_finish), text(a, R.id.tv_info));
        assertTrue(html(a, R.id.webView).contains("宿管处"));
        click(a, R.id.btn_dorm_checkin_jump);
        Intent select = shadowOf(a).getNextStartedActivity();
        assertEquals(NewcomersDormitorySelectActivity.class.getName(), select.getComponent().getClassName());
        // The jump passes the dormitory selection step's id and code.
        assertEquals("1004", select.getStringExtra("id"));
        assertEquals("GD_004", select.getStringExtra("code"));

        stepList("入住寝室", 1);   // 已入住
        a = open("入住寝室", NewcomersDormitoryCheckInActivity.class);
        assertEquals(str(R.string.module_dorm_checkin_finish), text(a, R.id.tv_info));
        // A finished check-in sets RESULT_OK on opening, and the jump button is hidden.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(View.GONE, a.findViewById(R.id.btn_dorm_checkin_jump).getVisibility());
    }

    /** Picks choice `index` in the size popup opened by tapping `row`. */
    private static void pick(Activity a, int row, int index) {
        click(a, row);
        // The size list is the popup content's second child, picked by position, not by text.
        ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) root.getChildAt(1)).performItemClick(null, index, index);
        // Settling lets the choice update the screen.
        Campus.settle();
    }

    @Test
    public void goodsStep() throws Exception {
        stepList("购买物品", 0);
        PurchaseGoodsActivity a = open("购买物品", PurchaseGoodsActivity.class);
        // Index 2 of the clothing list gives 3号3型 and index 5 of the shoe list gives 39码, as the
        // assertions below read.
        pick(a, R.id.rl_clothing, 2);
        pick(a, R.id.rl_shoe, 5);
        ((EditText) a.findViewById(R.id.et_remake)).setText("鞋子偏大一码");
        click(a, R.id.btn_submit);
        confirm(R.id.tv_apply_submit_confirm);
        // After saving, the content frame holds the finished fragment showing the chosen sizes.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof PurchaseGoodsFinishedFragment);
        assertEquals("3号3型", text(a, R.id.tv_clothing));
        assertEquals("39码", text(a, R.id.tv_shoes));
        assertEquals("已完成", status("购买物品"));

        a = open("购买物品", PurchaseGoodsActivity.class);
        assertEquals("3号3型", text(a, R.id.tv_clothing));
        assertEquals("39码", text(a, R.id.tv_shoes));
        // The saved remark is shown with its label prefix.
        assertEquals("备注：鞋子偏大一码", text(a, R.id.tv_remake));
        assertTrue(html(a, R.id.webView).contains("尺码"));
        // an answer with the saved sizes and no item
        a.taskFinished(TaskType.TaskOrMethod_EnrolGetSelfService, new JSONObject("{purchaseGoods:{clothesSize:'2号2型'}}"), true);
        // Settling after the direct taskFinished call applies the answer's clothing size.
        Campus.settle();
        assertEquals("2号2型", text(a, R.id.tv_clothing));
    }

    /** The home's self-service entry: the intent the grid puts. */
    private static <T extends Activity> T selfService(Class<T> screen, String title, String code, String id) {
        // Built as the home grid's intent, with title, code and id extras and no step list.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("title", title).putExtra("code", code).putExtra("id", id);
        T a = Robolectric.buildActivity(screen, i).setup().get();
        Campus.settle();
        return a;
    }

    @Test
    public void checksBeforeSaving() throws Exception {
        Campus.start();
        Campus.signIn("2026001");
        // With no choice made, submitting gives the account tip toast.
        AccountHandleActivity account = selfService(AccountHandleActivity.class, "户籍办理", "DGCS_001", "1006");
        click(account, R.id.tv_submit);
        assertEquals(str(R.string.entroll_account_handle_tips), ShadowToast.getTextOfLatestToast());

        FileManagementActivity file = selfService(FileManagementActivity.class, "档案迁移", "DGCS_002", "1007");
        click(file, R.id.check_view_other);
        ((EditText) file.findViewById(R.id.edittext_content)).setText("   ");
        // A whitespace-only other text gives the hint toast.
        click(file, R.id.tv_submit);
        assertEquals(str(R.string.entroll_file_management_other_hits), ShadowToast.getTextOfLatestToast());
        ((EditText) file.findViewById(R.id.edittext_content)).setText(new String(new char[201]).replace('\0', '字'));
        // 201 characters is over the limit, so the maximum-length toast shows.
        click(file, R.id.tv_submit);
        assertEquals(str(R.string.entroll_file_management_other_max_hits), ShadowToast.getTextOfLatestToast());

        PurchaseGoodsActivity goods = selfService(PurchaseGoodsActivity.class, "购买物品", "ZDY_016", "1009");
        click(goods, R.id.btn_submit);
        // Clothing is checked first, then shoes, each with its own toast.
        assertEquals(str(R.string.please_choose_clothing_type), ShadowToast.getTextOfLatestToast());
        pick(goods, R.id.rl_clothing, 0);
        click(goods, R.id.btn_submit);
        assertEquals(str(R.string.please_choose_shose), ShadowToast.getTextOfLatestToast());
        // The checks fail before the confirm dialog appears.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof ApplySubmitDialog));
    }

    /** Taps after the record failed to load; a save that fails, then one that succeeds. */
    @Test
    public void tapsAfterFailedLoadAndSaveAfterFailure() throws Exception {
        CampusServer server = Campus.start();
        Campus.signIn("2026001");
        // Stopping the server makes the record load fail, so the taps below run on screens with no
        // record.
        server.stop();
        click(selfService(AccountHandleActivity.class, "户籍办理", "DGCS_001", "1006"), R.id.account_view_handle_check_no);
        click(selfService(FileManagementActivity.class, "档案迁移", "DGCS_002", "1007"), R.id.check_view_ems);
        PhoneCardActivationActivity card = selfService(PhoneCardActivationActivity.class, "实名手机卡激活", "DGCS_005", "1008");
        click(card, R.id.rl_phone_card);
        // Without a loaded record, the phone card row starts nothing.
        assertNull(shadowOf(card).getNextStartedActivity());

        server = Campus.start();
        Campus.signIn("2026001");
        FileManagementActivity file = selfService(FileManagementActivity.class, "档案迁移", "DGCS_002", "1007");
        // The server stops after the screen loads, so only the save request fails.
        server.stop();
        click(file, R.id.tv_submit);
        confirm(R.id.tv_yes);
        // A fresh server and sign-in let the same screen's second save succeed.
        Campus.start();
        Campus.signIn("2026001");
        click(file, R.id.tv_submit);
        confirm(R.id.tv_yes);
        assertEquals(Activity.RESULT_OK, shadowOf(file).getResultCode());
        // After the successful save, the result is RESULT_OK and the button shows the finished
        // label.
        assertEquals(str(R.string.enroll_finish), text(file, R.id.tv_submit));
    }
}
