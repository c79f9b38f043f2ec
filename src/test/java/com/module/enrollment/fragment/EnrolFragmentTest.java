/*
 * These tests drive the launcher's enrolment home against a CampusServer. Campus.start gives each
 * test a fresh server, Campus.signIn picks the account, and Campus.settle lets pending answers
 * arrive before the asserts run. Each test calls Campus.start first. Signing in comes before the
 * activity is built, because the home reads the account when it is created; restoredSignedOut
 * shows the notice when nobody is signed in. The public static helpers (data, home, save, text,
 * opens, dialogText) edit the seed data, start the home, save a step, and read views, dialogs and
 * started intents.
 */
package com.module.enrollment.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.http.DataLoader;
import com.common.http.TaskListener;
import com.common.http.TaskType;
import com.module.enrollment.activity.InfoActivity;
import com.stubs.server.CampusServer;
import com.zc.bhys.Campus;
import com.zc.bhys.MainActivity;
import com.zc.bhys.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The enrolment home in the launcher, against the campus server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EnrolFragmentTest {

    /** The seed data with steps changed: code ("*" = all), fields, ... */
    public static String data(String... changes) throws Exception {
        // The path is relative, so it resolves against the working directory the tests run from.
        JSONObject d = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/campus-data.json")),
                "UTF-8"));
        JSONArray steps = d.getJSONObject("enrolment").getJSONArray("steps");
        // Changes come in pairs of step code and JSON fields. An odd count fails at changes[c +
        // 1].
        for (int c = 0; c < changes.length; c += 2) {
            JSONObject fields = new JSONObject(changes[c + 1]);
            for (int i = 0; i < steps.length(); i++) {
                JSONObject step = steps.getJSONObject(i);
                // The code is used as a regex with a "*" alternative. For example, "DGCS_005"
                // matches only that step, while "*" matches every step. Pairs apply in order, so a
                // later pair overwrites the same key.
                boolean match = changes[c].matches(step.getString("code") + "|\\*");
                // The loop checks match in its condition, so a step that does not match gets no
                // fields.
                for (Iterator<String> k = fields.keys(); k.hasNext() && match; ) {
                    String key = k.next();
                    step.put(key, fields.get(key));
                }
            }
        }
        // The whole edited document is returned as one string, for Campus.start(String) as at the
        // selfServiceTilesOpenTheirScreens and transactPullAndReturnReload tests.
        return d.toString();
    }

    /** The launcher, signed in, its first answers in. */
    public static ActivityController<MainActivity> home(String account) {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as a phone starts
        // Must come before buildActivity, because the home decides between the step view and the
        // notice from the signed-in account.
        Campus.signIn(account);
        // setup() runs create, start and resume. The first answers are still pending until settle.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        Campus.settle();
        return launcher;
    }

    /** What a step's own screen saves (ApiSaveData). */
    public static void save(String id, String code, String data) {
        // The id and code name the step, as in save("1006", "DGCS_001", ...). The JSON text goes
        // in under "data".
        HashMap<String, Object> params = DataLoader.getInstance().getEnrolGetEnrolParams(id, code);
        params.put("data", data);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiSaveData, params, new TaskListener() {
            public void taskStarted(TaskType type) {
            }

            public void taskFinished(TaskType type, Object result, boolean ok) {
                // A failed save fails the test, with the server's answer as the message. This runs
                // on delivery, inside the settle below.
                assertTrue(String.valueOf(result), ok);
            }
        });
        // Settling here means the save has reached the server before the caller reloads the home.
        Campus.settle();
    }

    /** The texts of the views, joined by "|". */
    public static String text(Object root, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // The root must be an Activity or a View, and each id must name a TextView; otherwise
            // the casts throw.
            View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
            b.append(b.length() > 0 ? "|" : "").append(((TextView) v).getText());
        }
        return b.toString();
    }

    /** Checks a started screen against "SimpleClassName key=value ...". */
    public static void opens(Intent intent, String spec) {
        // Splits only at a space followed by "word=". So "OnlineConsultActivity typeNum=RXBL
        // resourceType=13" gives the class plus two extras, and a URL value stays whole.
        String[] want = spec.split(" (?=\\w+=)");
        // Only the class's simple-name suffix is compared, so the package does not matter.
        assertTrue(spec, intent.getComponent().getClassName().endsWith("." + want[0]));
        for (int k = 1; k < want.length; k++) {
            // The split limit of 2 keeps any further "=" inside the value.
            String[] extra = want[k].split("=", 2);
            // Extras are compared as String.valueOf, so an int extra 1006 matches "1006", and a
            // missing extra reads "null".
            assertEquals(spec, extra[1], String.valueOf(intent.getExtras().get(extra[0])));
        }
    }

    /** A text in the latest dialog. */
    public static String dialogText(int id) {
        // Looks only in the most recently shown dialog's content view.
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), id);
    }

    /** A finger tap on a grid item; answers the screen it started, if any. */
    private static Intent tap(MainActivity a, int grid, int position) {
        RecyclerView rv = a.findViewById(grid);
        // findViewByPosition returns only laid-out items. A position that is off screen gives null
        // here and then an exception.
        View item = rv.getLayoutManager().findViewByPosition(position);
        // The item's bounds are in the RecyclerView's coordinates, so this is the item's centre as
        // the grid sees it.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A real down/up pair, 50 ms apart at one point, goes through the grid's touch handling
        // instead of calling performClick on the item.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Campus.settle();
        // Returns the next started intent and removes it from the queue. It is null when the tap
        // showed a dialog instead.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Registers only a PackageInfo, so a package lookup finds the app. A launch intent also needs
     * the ResolveInfo added in selfServiceTilesOpenTheirScreens.
     */
    private static void install(Activity a, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(a.getPackageManager()).installPackage(info);
    }

    /**
     * Native graphics gives views real sizes, which the child count of 9 below depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newStudentHome() throws Exception {
        Campus.start();
        MainActivity a = home("2026001").get();
        assertEquals("张晓明|身份证号：110101200603154513|专业：计算机科学与技术|报到时间：2026-09-01 08:00|下一步：信息填报",
                text(a, R.id.tv_name, R.id.tv_number, R.id.tv_major, R.id.tv_time, R.id.tv_next_or_finish));
        assertTrue(text(a, R.id.tv_reminder).startsWith("请于9月1日"));
        RecyclerView info = a.findViewById(R.id.rv_enrol_information), self = a.findViewById(R.id.rv_self_service);
        // getChildCount counts laid-out children, not adapter items, so 9 means every entry fits
        // on the default screen.
        assertEquals(9, self.getChildCount()); // every entry laid out, on the default screen
        assertEquals("地图导航|易班", text(info.getChildAt(2), R.id.tv_enroll) + "|"
                + text(self.getChildAt(8), R.id.tv_enroll));
        ImageView icon = self.getChildAt(4).findViewById(R.id.iv_enroll);
        // getCreatedFromResId shows which drawable resource the icon was inflated from.
        assertEquals(R.drawable.icon_student, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void othersSeeTheNotice() throws Exception {
        Campus.start();
        String[][] cases = {{"2025001", "新生入学功能仅对新生开放"}, {"t001", "迎新报到仅对新生开放，教师账号暂不能办理"},
                {"p001", "迎新报到仅对新生开放，家长账号暂不能办理"}};
        for (String[] c : cases) {
            // Each pass signs in another account and builds a new home on the same server.
            MainActivity a = home(c[0]).get();
            // For these accounts the step list is hidden and the notice group is shown.
            assertTrue(!a.findViewById(R.id.common_list).isShown() && a.findViewById(R.id.group_old_student).isShown());
            assertEquals(c[1], text(a.findViewById(R.id.group_old_student), R.id.tv_content));
        }
    }

    /** The home restored with its saved state after the process ended, so nobody is signed in: the notice. */
    @Test
    public void restoredSignedOut() throws Exception {
        Campus.start();
        Bundle state = new Bundle();
        // The state is saved from a signed-in home. The second Campus.start then leaves nobody
        // signed in when the state is restored.
        home("2026001").saveInstanceState(state);
        Campus.start();
        // setup(state) hands the bundle to onCreate, as a restore after the process ended would.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertTrue(a.findViewById(R.id.group_old_student).isShown());
    }

    @Test
    public void informationTiles() throws Exception {
        Campus.start();
        MainActivity a = home("2026001").get();
        // The tile at position 1 carries type 3 and the tile at 0 carries type 2. That guide
        // intent then starts InfoActivity.
        assertEquals(3, tap(a, R.id.rv_enrol_information, 1).getIntExtra("type", 0));
        Intent guide = tap(a, R.id.rv_enrol_information, 0);
        assertEquals(2, guide.getIntExtra("type", 0));
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, guide).setup().get();
        Campus.settle();
        assertEquals("新生指南", text(info, R.id.common_navbar_title));
        WebView web = info.findViewById(R.id.inform_webview);
        // The guide's HTML arrives through loadDataWithBaseURL, so its data is checked for the
        // text.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("报到地点"));
        // map: no map app -> the place page; else the installed ones are offered, each opening that place
        Intent place = tap(a, R.id.rv_enrol_information, 2);
        // With no map package installed, the tile opens a VIEW intent for the place's web page.
        assertEquals(Intent.ACTION_VIEW, place.getAction());
        assertEquals("https://www.amap.com/place/B0FFGXH7DO", place.getDataString());

        install(a, "com.autonavi.minimap");
        // With one map app installed, the tile shows a chooser dialog instead of starting a
        // screen.
        assertNull(tap(a, R.id.rv_enrol_information, 2));
        Dialog choose = ShadowDialog.getLatestDialog();
        // The Baidu option stays hidden because only the amap package was installed.
        assertTrue(!choose.findViewById(R.id.common_map_baidu).isShown());
        choose.findViewById(R.id.common_map_amap).performClick();
        Intent amap = shadowOf(a).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        // The poiid is the same place id as in the web page link above.
        assertEquals("androidamap://viewPOIDetail?sourceApplication=com.zc.bhys&poiid=B0FFGXH7DO", amap.getDataString());

        assertTrue(!choose.isShowing());
    }

    @Test
    public void selfServiceTilesOpenTheirScreens() throws Exception {
        // The text replace depends on JSONObject.toString writing "delay_report":1 with no spaces.
        CampusServer server = Campus.start(data("DGCS_005", "{completeStatus:2}")
                .replace("\"delay_report\":1", "\"delay_report\":0"));
        MainActivity a = home("2026001").get();
        // Specs follow tile order. Position 3 is the DGCS_005 step that data() set to
        // completeStatus 2, so its entry is only a marker.
        String[] tiles = {"AccountHandleActivity id=1006 code=DGCS_001 title=户籍办理",
                "FileManagementActivity id=1007 code=DGCS_002 title=档案迁移",
                "PurchaseGoodsActivity id=1009 code=ZDY_016 title=购买物品",
                "(waiting)",
                "WebViewActivity url=" + server.url() + "/files/student-card.html",
                "OnlineConsultActivity typeNum=RXBL resourceType=13",
                "NewComersApplyforDetailsActivity type=2 title=在线申请",
                "GreenChannelApplyActivity title=在线申请"};
        for (int i = 0; i < tiles.length; i++) {
            Intent intent = tap(a, R.id.rv_self_service, i);
            if (i == 3) { // completeStatus 2: the wait dialog instead
                Dialog wait = ShadowDialog.getLatestDialog();
                assertEquals("该功能暂未开放", dialogText(R.id.tv_content));
                wait.findViewById(R.id.tv_confirm).performClick();
                // A null intent shows the tap started nothing, and the confirm button closed the
                // dialog.
                assertTrue(intent == null && !wait.isShowing());
                continue;
            }
            opens(intent, tiles[i]);
        }
        // delay_report 0: the wait dialog over the delay report's screen
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && dialogText(R.id.tv_content).equals("该功能暂未开放"));

        // Yiban: not installed -> asks, then the browser; installed -> the app
        assertNull(tap(a, R.id.rv_self_service, 8));
        // With the Yiban package absent, the tile asks whether to open the web version.
        assertEquals("您尚未安装易班，是否前往网页版？", dialogText(R.id.tv_tips_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertEquals("http://www.yiban.cn/mobile/index.html", shadowOf(a).getNextStartedActivity().getDataString());
        install(a, "com.yiban.app");
        // A launcher activity for the package must resolve before the installed app can be
        // started.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = app.activityInfo.name = "com.yiban.app";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(launcher.setPackage("com.yiban.app"), app);
        assertEquals("com.yiban.app", tap(a, R.id.rv_self_service, 8).getComponent().getPackageName());
    }

    @Test
    public void transactPullAndReturnReload() throws Exception {
        // Marking these five steps complete makes DGCS_001 the next step, as the first assert
        // shows.
        String done = "{completeStatus:1}";
        Campus.start(data("HS_001", done, "SHTH_001", done, "ZDY_008", done, "GD_004", done, "DGCS_004", done));
        ActivityController<MainActivity> launcher = home("2026001");
        MainActivity a = launcher.get();
        TextView next = a.findViewById(R.id.tv_next_or_finish);
        assertEquals("下一步：户籍办理", next.getText().toString());
        next.performClick();
        // Tapping the next-step text starts nothing; the transact group opens the step list.
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.group_transact).performClick();
        opens(shadowOf(a).getNextStartedActivity(), "EnrolStepActivity");

        // dealStatus 1 is saved the way the step's own screen would save it.
        save("1006", "DGCS_001", "{\"dealStatus\":1}");
        // A pause and resume stands for coming back from the step screen, which makes the home
        // reload.
        launcher.pause().resume();
        Campus.settle();
        assertEquals("下一步：档案迁移", next.getText().toString());

        save("1007", "DGCS_002", "{\"dealStatus\":1}");
        View list = a.findViewById(R.id.common_list);
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to y 300 within 200 ms is a pull-down on the list, which starts a
        // reload.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
        Campus.settle();
        assertEquals("下一步：实名手机卡激活", next.getText().toString());
        RecyclerView self = a.findViewById(R.id.rv_self_service);
        // Both reloads rebuilt the self-service list instead of adding to it, so it stays at 9.
        assertEquals(9, self.getAdapter().getItemCount()); // not doubled
    }

    @Test
    public void errorAnswerIsToastedAndClosesHome() throws Exception {
        CampusServer server = Campus.start();
        Campus.signIn("2026001");
        // The server is stopped after sign-in, so the home's first request fails.
        server.stop();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Campus.settle();
        // The failure shows a network-error toast, and the home finishes itself.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络连接失败") && a.isFinishing());
    }
}
