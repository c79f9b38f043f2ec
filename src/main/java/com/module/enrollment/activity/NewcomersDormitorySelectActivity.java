/*
 * Runs a step-by-step dormitory bed picker for a new student. It loads the enrolment item for the
 * ids in the launching Intent, then shows a status view or the picker, depending on the item's
 * completeStatus, and submits the picked bed. Choices go level by level: room type, building,
 * floor, room, bed. Each level's options come from EnrolDormList, queried with the shared params
 * map, whose "p" entry is the comma-joined ids held in requestParams. Every reply lands in
 * taskFinished, which dispatches on the TaskType and, for list replies, on how many ids are
 * already picked. Clicking a row first calls resetParamsAndUI so lower levels never keep stale
 * picks, and saving reloads the item, which can then show a 30-minute countdown that reloads again
 * when it ends.
 */
package com.module.enrollment.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.ToastUtils;
import com.common.util.Utils;
import com.common.view.CustomWebView;
import com.common.widget.BaseTransparentDialog;
import com.elmevia.model.SharedPreferenceHandler;
import com.module.enrollment.itemview.ApplySubmitDialog;
import com.module.enter_module.NewcomersInformation;
import com.zc.bhys.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新生入住选宿舍页面
 */
public class NewcomersDormitorySelectActivity extends NavbarActivity implements ApplySubmitDialog.ConfirmCallback
{
    /**
     * Context for the submit dialog. It is assigned at the end of onCreate, after the first load
     * request has been started.
     */
    private Context mContext;
    /**
     * User info read from DataLoader in initUserData; its fields fill the information header.
     */
    private JSONObject mUserInfoObj;
    /**
     * The "item" object from the last ApiGetEnrol reply. A reply without "item" leaves the
     * previous value, and while it is null handleDormMessage does nothing.
     */
    private JSONObject itemJsonObj;
    /**
     * Header view, looked up in initUserData, which must run before handleDormMessage uses it.
     */
    private NewcomersInformation information;
    private TextView timeTextView, moneyTextView;              //倒计时跟费用
    /**
     * Created only when the item is complete and the stored save time is less than 30 minutes old;
     * cancelled in onDestroy.
     */
    CountDownTimer mCountDownTimer;
    /**
     * Request body for EnrolDormList: "type" holds the chosen roomType number and "p" the joined
     * ids. initEvent replaces it with a new empty map on every item load.
     */
    private HashMap<String, Object> params;
    /**
     * Made lazily and reused by every level; showDormSelectWindow swaps its data and listeners on
     * each call.
     */
    private OptionsPopupWindow         mOptionsPopup;

    /**
     * Level of the row last clicked: 5 type, 4 building, 3 floor, 2 room, 1 bed. It decides what
     * to reset on a reply without "data", and whether to fetch roommates after a pick.
     */
    private int selecteType = 5;                              //选择的类型
    /**
     * Set only when a bed is picked, and cleared whenever a level is chosen again. The save button
     * will not open the submit dialog while it is null.
     */
    private String bedId = null;                              //选择的床位 key
    /**
     * Ids picked so far, in order building, floor, room, so its size is the depth reached (0 to
     * 3). The bed id goes to bedId instead.
     */
    private List<String> requestParams = new ArrayList<>();   //选择的参数
    /**
     * Raw room type objects; index i matches index i of roomTypeNameList, so the picker index can
     * look up the roomType number.
     */
    private JSONArray roomTypeList;
    /**
     * Names shown in the type picker, appended in reply order.
     */
    private List<String> roomTypeNameList = new ArrayList<>();                 //住宿类型

    /**
     * Shows the item's "explain" HTML; it is resumed, paused and destroyed along with the
     * activity.
     */
    private CustomWebView mCustomWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrollment_dormitory_select);
        // Hidden until the first ApiGetEnrol reply has filled the page.
        findViewById(R.id.all_view).setVisibility(View.GONE);
        mCustomWebView  =  (CustomWebView) findViewById(com.umeng.R.id.webView);
        timeTextView = (TextView) findViewById(R.id.tv_dorm_time);
        moneyTextView = (TextView) findViewById(R.id.tv_dorm_money);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title))
            titleText(title);
        // Starts the request; the rest of the UI is built from taskFinished via init.
        loadEnrolData();
        mContext = this;
    }

    private void loadEnrolData()
    {
        // Progress dialog 1001 is removed at the top of taskFinished.
        showDialogCustom(1001);
        // Picks the parameter builder by which extras are present: both id and code, code alone,
        // or otherwise id alone.
        if((null!=getIntent().getStringExtra("code"))&&(null !=getIntent().getStringExtra("id") )) {
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id"),getIntent().getStringExtra("code")), this);
        }else  if(null!=getIntent().getStringExtra("code")) {
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParamsCode(getIntent().getStringExtra("code")), this);
            } else {
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id")), this);
            }

    }

    /***
     * 处理页面UI
     * 这几个方法有先后顺序
     */
    private void init()
    {
        // When present, the item name overrides the title taken from the Intent.
        if(itemJsonObj != null && itemJsonObj.has("name")){
            titleText(itemJsonObj.optString("name"));
        }
        // initUserData assigns information before handleDormMessage uses it, and initEvent creates
        // params before any click can reach resetParamsAndUI.
        initUserData();
        handleDormMessage();
        initEvent();
    }


    private void initEvent()
    {
        // A fresh map on each load drops any "type" and "p" picked earlier.
        params = new HashMap<>();
        findViewById(R.id.ll_dorm_checkin_type).setOnClickListener(new View.OnClickListener()
        {       // 选择入住类型
            @Override
            public void onClick(View v)
            {
                // Full reset. After a type is picked, the picker's listener goes straight on to
                // load the building list.
                resetParamsAndUI(5);
                selecteType = 5;
                showDormSelectWindow(roomTypeNameList, R.id.tv_dorm_checkin_type, "type", null);
            }
        });

        findViewById(R.id.ll_dorm_checkin_dorm).setOnClickListener(new View.OnClickListener()
        {        //选择校区 宿舍楼栋
            @Override
            public void onClick(View v)
            {
                // reset(4) always empties requestParams, so in effect this only requires that a
                // type was chosen.
                resetParamsAndUI(4);
                selecteType = 4;
                if (params.containsKey("type") && requestParams.size() == 0)
                    loadDatas();
                else
                    toast("请先选择入住类型");
            }
        });

        findViewById(R.id.ll_dorm_checkin_floor).setOnClickListener(new View.OnClickListener()
        {       //选择楼层
            @Override
            public void onClick(View v)
            {
                // reset(3) trims requestParams to the building id and sets "p" to it, so size 1
                // means a building was picked.
                resetParamsAndUI(3);
                selecteType = 3;
                if (params.containsKey("p") && requestParams.size() == 1)
                    loadDatas();
                else
                    toast("请先完成前面的选择");

            }
        });

        findViewById(R.id.ll_dorm_checkin_room).setOnClickListener(new View.OnClickListener()
        {         //选择房间号
            @Override
            public void onClick(View v)
            {
                // Keeps building and floor, e.g. [b1,f2,r3] becomes [b1,f2] and "p" becomes
                // "b1,f2".
                resetParamsAndUI(2);
                selecteType = 2;
                if (params.containsKey("p") && requestParams.size() == 2)
                    loadDatas();
                else
                    toast("请先完成前面的选择");
            }
        });

        findViewById(R.id.ll_dorm_checkin_bed).setOnClickListener(new View.OnClickListener()
        {        //选择床位
            @Override
            public void onClick(View v)
            {
                // reset(1) leaves requestParams whole and only clears bedId, so a room must
                // already be picked (size 3).
                resetParamsAndUI(1);
                selecteType = 1;
                if (params.containsKey("p") && requestParams.size() == 3)
                    loadDatas();
                else
                    toast("请先完成前面的选择");
            }
        });

        findViewById(R.id.btn_dorm_checkin_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Button button = (Button) v;
                CharSequence txt = button.getText();
                // The same button either forwards to another app or submits, chosen by its current
                // label text.
                if (txt.toString().equalsIgnoreCase(getString(R.string.forward_yiban)))
                {        //跳转至易班
                    // Opens the installed app by package name; when it is missing, asks whether to
                    // open its web page in a browser.
                    if(Utils.checkApkExist(NewcomersDormitorySelectActivity.this,"com.yiban.app"))
                    {
                        Utils.forwardOtherApp(NewcomersDormitorySelectActivity.this, "com.yiban.app");
                    }else {
                        showConfirmDialog();
                    }

                } else
                {
                    // bedId is set only after three ids and a bed are picked; the submit itself
                    // runs in confirmClick through the dialog callback.
                    if (bedId != null)
                    {
                        ApplySubmitDialog dialog = new ApplySubmitDialog(
                                mContext,
                                getString(R.string.dormitory_confirm_submit),
                                getString(R.string.confirm),
                                getString(R.string.cancel),
                                NewcomersDormitorySelectActivity.this);
                        // Clears the window background so only the dialog layout's own shape
                        // shows.
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.show();
                    } else
                    {
                        toast("请完成选择");
                    }
                }
            }
        });
    }

    private void showConfirmDialog() {

        final BaseTransparentDialog confirmdialog;
        // Yes/No prompt shown when the other app is not installed.
        confirmdialog =new BaseTransparentDialog(NewcomersDormitorySelectActivity.this,R.style.common_dialog);
        View view = View.inflate(this, R.layout.dialog_comfirm_donation, null);
        TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips_content);
        tv_tips.setText(getString(R.string.entroll_entrance_education_dialog_install_app_confirm));
        view.findViewById(R.id.tv_yes)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Yes dismisses first, then starts the browser at a fixed web page.
                        confirmdialog.dismiss();
                        Utils.startBrowser(
                                NewcomersDormitorySelectActivity.this,
                                "http://www.yiban.cn/mobile/index.html");

                    }
                });
        view.findViewById(R.id.tv_no)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmdialog.dismiss();
                    }
                });
        // Only the two buttons close it; touches outside the dialog do not.
        confirmdialog.setCanceledOnTouchOutside(false);
        confirmdialog.setView(view);
        confirmdialog.show();
    }

    /**
     * Clears the labels of the given level and all levels below it and the picked bed, and trims
     * the picked ids to what is still valid. 5 clears everything, 4 clears all ids and "p", 3 keeps only the
     * building id, and 2 keeps building and floor. The price always goes back to zero.
     */
    private void resetParamsAndUI(int type)
    {
        // Any change of level drops the shown price, which is set again only when a bed is picked.
        moneyTextView.setText("￥0.00");
        if (type == 5)
        {
            ((TextView) findViewById(R.id.tv_dorm_checkin_type)).setText(R.string.dorm_select_origin);
            params.clear();
            requestParams.clear();
        }

        // Levels 5 and 4 both lose every id; "type" stays in params unless level 5 already cleared
        // it.
        if (type >= 4)
        {
            ((TextView) findViewById(R.id.tv_dorm_checkin_dorm)).setText(R.string.dorm_select_origin);
            requestParams.clear();
            // Removing "p" together with the ids keeps params in line with requestParams.
            if (params.containsKey("p"))
                params.remove("p");
        }
        if (type >= 3)
        {
            ((TextView) findViewById(R.id.tv_dorm_checkin_floor)).setText(R.string.dorm_select_origin);
            if (requestParams.size() > 1)
            {
                // Clearing the subList removes those entries from requestParams itself.
                requestParams.subList(1, requestParams.size()).clear();
            }
        }
        if (type >= 2)
        {
            ((TextView) findViewById(R.id.tv_dorm_checkin_room)).setText(R.string.dorm_select_origin);
            if (requestParams.size() > 2)
            {
                requestParams.subList(2, requestParams.size()).clear();
            }
        }
        // Every level clears the bed, since any earlier change can make it invalid.
        if (type >= 1)
        {
            ((TextView) findViewById(R.id.tv_dorm_checkin_bed)).setText(R.string.dorm_select_origin);
            bedId = null;
        }

        // For levels 3 to 1, "p" is rebuilt from the trimmed ids, e.g. reset(3) on [b1,f2,r3]
        // leaves [b1] and "p" = "b1".
        if (type <= 3)
        {
            if (requestParams.size() != 0)
                params.put("p", joinRequestParams());
        }
        // Hides the roommate list at every level except the bed. updateDormateData(true, "")
        // returns without change, so the room's roommates stay on screen while a bed is picked.
        updateDormateData(type == 1, "");
    }

    /**
     * 获取选择宿舍中的各个数据
     */
    private void loadDatas()
    {
        // Which level the reply fills is decided in taskFinished by requestParams.size(), not by
        // selecteType.
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolDormList, params, this);
    }

    private void loadDormate()
    {
        showDialogCustom(1001);
        // A local map shadows the field, so the roommate query leaves the list params untouched.
        HashMap<String, Object> params = new HashMap<>();
        // Sends the three joined ids, e.g. "b1,f2,r3".
        params.put("params", joinRequestParams());
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiDormate, params, this);
    }

    /**
     * 根据宿舍列表数据 弹出popwindow
     */
    private void showDormSelectWindow(final List<String> mDatas, final int resId, final String selectType, final JSONArray jsonArray)
    {
        if (mOptionsPopup == null)
            mOptionsPopup = new OptionsPopupWindow(this);
        // Each call replaces the options and listeners, so the listener below captures this call's
        // list, row and array.
        mOptionsPopup.setPicker(mDatas);
        mOptionsPopup.setSelectOptions(0);
        mOptionsPopup.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener()
        {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3)
            {
                ((TextView) findViewById(resId)).setText(mDatas.get(options1));
                // The label is set before this branch. options1 indexes mDatas and, in the same
                // order, jsonArray or roomTypeList.
                if (!TextUtils.isEmpty(selectType))
                {
                    if ("type".equalsIgnoreCase(selectType))
                    {
                        try
                        {
                            // Both room type lists share indexes, so options1 picks the matching
                            // roomType number.
                            JSONObject roomTypeItem = roomTypeList.getJSONObject(options1);
                            params.put(selectType, roomTypeItem.optInt("roomType"));
                            // Picking a type drops the building and everything below it, then
                            // loads buildings at once. The reset leaves requestParams empty, so
                            // the check passes.
                            resetParamsAndUI(4);
                            if (params.containsKey("type") && requestParams.size() == 0)
                                loadDatas();
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    } else if ("p".equalsIgnoreCase(selectType))
                    {
                        if (jsonArray != null)
                        {
                            JSONObject jsonOjb = jsonArray.optJSONObject(options1);
                            if (jsonOjb != null)
                            {
                                // Below 3 ids, the pick is a building, floor or room id appended
                                // to the path. At 3 it is the bed, stored apart with its price,
                                // e.g. money 1200 shows "￥1200.00".
                                if (requestParams.size() < 3)
                                {
                                    requestParams.add(jsonOjb.optString("id"));
                                    params.put(selectType, joinRequestParams());
                                } else if (requestParams.size() == 3)
                                {
                                    bedId = jsonOjb.optString("id");
                                    moneyTextView.setText(String.format("￥%.2f", jsonOjb.optDouble("money")));
                                }
                            }
                            // Only the room row sets selecteType to 2, so roommates are fetched
                            // right after a room is picked, when requestParams holds three ids.
                            if (selecteType == 2)
                                loadDormate();
                        }
                    }
                }
                mOptionsPopup.dismiss();
            }
        });
        mOptionsPopup.setOnOptionsCancelListener(new OptionsPopupWindow.OnOptionsCancelListener()
        {
            @Override
            public void onOptionsCancel()
            {
                mOptionsPopup.dismiss();
            }
        });
        // Anchored at the bottom over the row whose label it fills.
        mOptionsPopup.showAtLocation(findViewById(resId), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 将已选择的参数用逗号拼接
     *
     * @return 拼接后的参数，未选择时为 null
     */
    private String joinRequestParams()
    {
        // Each id gets a leading comma and the first comma is then removed: [b1,f2] gives
        // ",b1,f2", then "b1,f2".
        StringBuilder stringBuilder = new StringBuilder();
        if (requestParams != null && requestParams.size() > 0)
        {
            for (String key : requestParams)
            {
                stringBuilder.append(",");
                stringBuilder.append(key);
            }

            if (stringBuilder.length() != 0)
                stringBuilder.deleteCharAt(0);
            return stringBuilder.toString();
        }
        return null;
    }

    /***
     * 0：未找到  1：选择完成  2：正常选择宿舍
     */
    private void handleDormMessage()
    {
        // Without an item, neither a status view nor the explain HTML is set.
        if (itemJsonObj == null)
            return;
        //设置宿舍说明的title
        ((TextView)findViewById(R.id.tv_desc_title)).setText(getString(R.string.enrol_explain));
        // optInt gives 0 when the key is missing, which shows the not-found view.
        int status = itemJsonObj.optInt("completeStatus");
        switch (status)
        {
            case 0:
            {     //未找到
                // The int extra "xxdm" (default -1) is compared as text with "3" to choose the
                // message variant.
                String xxdm=getIntent().getIntExtra("xxdm",-1)+"";
                if(xxdm.equals("3")){
                    (((TextView) findViewById(R.id.tv_info))).setText(R.string.enrol_dormitory_check_in_info11);
                }else{
                    (((TextView) findViewById(R.id.tv_info))).setText(R.string.enrol_dormitory_check_in_info10);
                }

                // Shows the status panel in place of the picker and hides the save button.
                findViewById(R.id.ll_dorm_select_status).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_dorm_select).setVisibility(View.GONE);
                findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_no);
                information. setLeftButtonVisibility(View.GONE);
                information. setRightButtonVisibility(View.GONE);
                information.setLeftButtonText(getString(R.string.enrol_dormitory_check_in_next_no_finish));
                findViewById(R.id.btn_dorm_checkin_save).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.tv_desc_title)).setText(getString(R.string.enrol_hint));
            }
            break;
            case 1:
            {  //选择宿舍 已完成
                String xxdm=getIntent().getIntExtra("xxdm",-1)+"";
                // The text ends with floor, room and bed joined by dashes, e.g. "3-301-2床".
                if(xxdm.equals("3")){
                    (((TextView) findViewById(R.id.tv_info))).setText(getString(R.string.enrol_dormitory_check_in_info2) + itemJsonObj.optString("floor")+"-"+itemJsonObj.optString("room")+"-"+ itemJsonObj.optString("ch")+"床");
                }else{
                    (((TextView) findViewById(R.id.tv_info))).setText(getString(R.string.enrol_dormitory_check_in_info8) + itemJsonObj.optString("floor")+"-"+itemJsonObj.optString("room")+"-"+ itemJsonObj.optString("ch")+"床，");
                }

                findViewById(R.id.ll_dorm_select_status).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_dorm_select).setVisibility(View.GONE);
                findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_finish);
                findViewById(R.id.btn_dorm_checkin_save).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.tv_desc_title)).setText(getString(R.string.enrol_hint));
                information. setLeftButtonText(getString(R.string.enrol_dormitory_check_in_next_finish));
                information. setLeftButtonTextColour(Color.parseColor("#45C8C4"));
                information.setLeftButtonBackground(R.drawable.shape_newcomers_transparent_blueline);
                // The price shown for a finished choice comes from "roomMoney".
                moneyTextView.setText(String.format("￥%.2f", itemJsonObj.optDouble("roomMoney")));
                // Milliseconds left of the 30 minutes after the last local save; zero leaves the
                // countdown row as it is.
                long countDownMillis = getCountDownSeconds();
                if (countDownMillis > 0)
                {   //选择完成后的倒计时
                    findViewById(R.id.ll_dorm_time).setVisibility(View.VISIBLE);
                    mCountDownTimer = new CountDownTimer(countDownMillis, 1000)
                    {
                        @Override
                        public void onTick(long millisUntilFinished)
                        {
                            // e.g. 125000 ms gives 125 s, then minute 2 and second 5, shown as
                            // "02:05".
                            long seconds = millisUntilFinished / 1000;
                            long minute = seconds / 60;
                            long second = seconds % 60;
                            timeTextView.setText((minute < 10 ? "0" + minute : String.valueOf(minute))
                                    + (second < 10 ? ":0" : ":") + second);
                        }

                        @Override
                        public void onFinish()
                        {
                            // When time runs out, the row is hidden and the item is loaded again,
                            // which rebuilds the page from its current status.
                            findViewById(R.id.ll_dorm_time).setVisibility(View.GONE);
                            loadEnrolData();
                        }
                    };
                    mCountDownTimer.start();
                }
                // Reports success to the caller once the choice is complete.
                setResult(RESULT_OK);
            }
            break;
            case 2:
            {  //可以选择宿舍
                // Status 2 shows the picker rows and hides the status panel.
                findViewById(R.id.ll_dorm_select_status).setVisibility(View.GONE);
                findViewById(R.id.ll_dorm_select).setVisibility(View.VISIBLE);
            }
            break;
        }
        // Runs for every status. A value with no case leaves both panels as the layout set them.
        mCustomWebView.loadUrlHtml(this,itemJsonObj.optString("explain"));
        // Both header buttons end hidden for every status, after the cases above set their text
        // and style.
        information.setRightButtonVisibility(View.GONE);
        information.setLeftButtonVisibility(View.GONE);

    }

    private void initUserData()
    {
        information = (NewcomersInformation) findViewById(R.id.information);
        // Intent extra "type" equal to 1 shows the inform-book section.
        int saveType = getIntent().getIntExtra("type", 0);
        if (saveType == 1)
        {
            information.isInformBook(true);
            findViewById(R.id.inform_book).setVisibility(View.VISIBLE);
        }else information.isInformBook(false);
        // Without cached user info, the header texts and picture are left unset.
        mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
        if (mUserInfoObj == null)
            return;
        String name = mUserInfoObj.optString("xm");
        information. setFirstText(name);
        information.setSecondText(String.format(getString(R.string.enrol_inform_book_number),
                mUserInfoObj.optString("sfzh")));
        information.setThirdText(String.format(getString(R.string.enrol_inform_specialty), mUserInfoObj.optString("zymc")));
        String appTag = DataLoader.getInstance().getUsetInfoKey("xxdm");
        if (appTag.equalsIgnoreCase("2"))
        {

        } else if (appTag.equalsIgnoreCase("3"))
        {
        }

        // The picture and college line are set only when their keys are present.
        if (mUserInfoObj.has("gktx"))
            information.setPicture(mUserInfoObj.optString("gktx"));

        if (mUserInfoObj.has("yxmc"))
        {
            information.setFourthText(String.format(getString(R.string.enrol_belong_college), mUserInfoObj.optString("yxmc")));
        }
    }

    private void updateDormateData(boolean visibility, String jsonStr)
    {
        if (!visibility)
            findViewById(R.id.ll_selected_dormitory).setVisibility(View.GONE);
        else
        {
            // An empty string leaves the list as it is; resetParamsAndUI relies on this to keep it
            // at the bed level.
            if (Utils.isTextEmpty(jsonStr))
                return;
            findViewById(R.id.ll_selected_dormitory).setVisibility(View.VISIBLE);
            ViewGroup linearLayout = (ViewGroup) findViewById(R.id.ll_selected_dormitory_list);
            // Old rows are removed so each reply replaces the whole list.
            linearLayout.removeAllViews();
            // Entries are separated by ";", e.g. "A;B" gives two rows.
            String[] split = jsonStr.split(";");
            for (String label : split)
            {
                TextView textView = new TextView(NewcomersDormitorySelectActivity.this);
                textView.setText(label);
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTextSize(14.0f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each row gets a 15dp top margin, converted to pixels for this screen.
                params.setMargins(0, Utils.dipPx(this, 15f), 0, 0);
                linearLayout.addView(textView, params);
            }
        }
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isSuccess)
    {
        // The base class handles the reply first.
        super.taskFinished(type, result, isSuccess);
        // Removed for every reply, including the reload after a save, which shows no dialog of its
        // own.
        removeDialogCustom();
        // A null result is ignored and the screen stays as it was.
        if (result == null) return;

        // An Error result only shows its message; no state changes.
        if (result instanceof Error)
        {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (type)
        {
            case TaskOrMethod_ApiGetEnrol:
                if (result instanceof JSONObject)
                {
                    JSONObject jsonObj = (JSONObject) result;
                    // A reply without "item" keeps the previous item.
                    if (jsonObj.has("item"))
                    {
                        itemJsonObj = jsonObj.optJSONObject("item");
                    }
                }
                // init rebuilds the header, the status view, the listeners and params on every
                // reply.
                init();
                findViewById(R.id.all_view).setVisibility(View.VISIBLE);
                // Room types are fetched at most once while the list is empty, and not when the
                // choice is already complete or the response has no item. The empty-list check stops a reload from adding
                // duplicate names.
                if(itemJsonObj != null && itemJsonObj.optInt("completeStatus") != 1 && roomTypeNameList.isEmpty()) {
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolDormRoomType, null, this);
                }
                break;
            case TaskOrMethod_EnrolDormRoomType:
                // Room types are read once and stored in both lists in reply order.
                JSONObject obj = (JSONObject) result;
                roomTypeList = obj.optJSONArray("data");
                for (int i = 0; i < roomTypeList.length(); i++)
                {
                    JSONObject jsonObj = null;
                    try
                    {
                        jsonObj = roomTypeList.getJSONObject(i);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    roomTypeNameList.add(jsonObj.optString("name"));
                }
                break;
            case TaskOrMethod_EnrolDormList:
                JSONObject jsonObject = ((JSONObject) result);
                if (jsonObject.has("data"))
                {
                    JSONArray json = jsonObject.optJSONArray("data");
                    // transfromJson returns null for an empty array, but each empty case below
                    // returns before the list is used.
                    List<String> list = transfromJson(json);
                    int size = this.requestParams.size();
                    // The depth already picked tells which level this reply lists: 0 buildings, 1
                    // floors, 2 rooms, 3 beds.
                    switch (size)
                    {
                        case 0:
                        {                                            //宿舍楼栋
                            if (json.length() == 0)
                            {
                                // A full level rolls back to itself, e.g. no floors (size 1) calls
                                // reset(3), which keeps only the building.
                                toast("您所选的宿舍已经满了");
                                resetParamsAndUI(4);
                                return;
                            } else
                                showDormSelectWindow(list, R.id.tv_dorm_checkin_dorm, "p", json);
                        }
                        break;
                        case 1:
                        {
                            if (json.length() == 0)
                            {
                                toast("您所选的宿舍已经满了");
                                resetParamsAndUI(3);
                                return;
                            } else
                                showDormSelectWindow(list, R.id.tv_dorm_checkin_floor, "p", json);
                        }
                        break;
                        case 2:
                        {
                            if (json.length() == 0)
                            {
                                toast("您所选的宿舍已经满了");
                                resetParamsAndUI(2);
                                return;
                            } else
                                showDormSelectWindow(list, R.id.tv_dorm_checkin_room, "p", json);
                        }
                        break;
                        case 3:
                        {
                            if (json.length() == 0)
                            {
                                toast("您所选的宿舍已经满了");
                                resetParamsAndUI(1);
                                return;
                            } else
                                showDormSelectWindow(list, R.id.tv_dorm_checkin_bed, "p", json);
                        }
                        break;
                    }
                } else
                {
                    // Without "data", the level last clicked is reset and named in the no-data
                    // toast. After a type pick selecteType is still 5, so this clears everything.
                    String name = "";
                    switch (selecteType)
                    {
                        case 1:
                            resetParamsAndUI(1);
                            name = getString(R.string.enrol_dormitory_check_in_bed_id);
                            break;
                        case 2:
                            resetParamsAndUI(2);
                            name = getString(R.string.enrol_dormitory_check_in_dorm_room);
                            break;
                        case 3:
                            resetParamsAndUI(3);
                            name = getString(R.string.enrol_dormitory_check_in_dorm_floor);
                            break;
                        case 4:
                            resetParamsAndUI(4);
                            name = getString(R.string.enrol_dormitory_check_in_dorm);
                            break;
                        case 5:
                            resetParamsAndUI(5);
                            name = getString(R.string.enrol_dormitory_check_in_type);
                            break;
                    }
                    ToastUtils.showShort(String.format(getString(R.string.no_dorm_data), name));
                }
                break;
            case TaskOrMethod_EnrolDormSave:
                try
                {
                    // The local save time starts the 30-minute window read by getCountDownSeconds.
                    SharedPreferenceHandler.saveDormSelectedTimeStamp(this, System.currentTimeMillis());
                    HashMap<String, Object> params = new HashMap<>();
                    // The reload passes both the id and code extras as given, without the
                    // branching in loadEnrolData.
                    params.put("id", getIntent().getStringExtra("id"));
                    params.put("code", getIntent().getStringExtra("code"));
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, params, this);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case TaskOrMethod_ApiDormate:
                if (result instanceof JSONObject)
                {
                    JSONObject data = (JSONObject) result;
                    // A non-empty "data" string lists the roommates; otherwise the list is hidden.
                    if (data.has("data") && !TextUtils.isEmpty(data.optString("data")))
                        updateDormateData(true, data.optString("data"));
                    else
                        updateDormateData(false, "");
                } else
                    updateDormateData(false, "");
                break;
        }
    }

    private long getCountDownSeconds()
    {
        // The result is in milliseconds, e.g. a save 10 minutes ago gives 1,800,000 − 600,000 =
        // 1,200,000 ms.
        long saveMillis = SharedPreferenceHandler.getDormSelectedTimeStamp(this);
        long diffMillis = (System.currentTimeMillis() - saveMillis);
        // More than 30 minutes, or a stored time not before now, gives 0.
        if (diffMillis > 30 * 60 * 1000 || diffMillis <= 0)
            return 0;
        return 30 * 60 * 1000 - diffMillis;
    }

    private List<String> transfromJson(JSONArray json)
    {
        // Returns null for a null or empty array.
        if (json == null || json.length() == 0)
            return null;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++)
        {
            JSONObject jsonObj = null;
            try
            {
                jsonObj = json.getJSONObject(i);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Names are kept in array order so a picker index maps back to the same JSON object.
            list.add(jsonObj.optString("name"));
        }
        return list;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Forwards the resume to the web view.
        if(mCustomWebView != null) {  mCustomWebView.onCusResume(); }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Forwards the pause to the web view.
        if(mCustomWebView != null) {  mCustomWebView.onCusPause(this); }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling stops onFinish from reloading data after the activity is gone.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        if(mCustomWebView != null){
            mCustomWebView.setVisibility(View.GONE);
            // The web view is detached from the main layout, when that is set, before its children
            // are removed and it is destroyed.
            if(mMainLayout != null){
                mMainLayout.removeView(mCustomWebView);
            }
            mCustomWebView.removeAllViews();
            mCustomWebView .destroy();
        }
    }

    @Override
    public void confirmClick()
    {
        // Sends the picked bed. The save reply then records the time and reloads the item in
        // taskFinished.
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolDormSave,
                DataLoader.getInstance().getSaveBedSelectParams(bedId), this);
    }
}
