/*
 * Shows the campus network opening status of an enrollment record and lets the user create a
 * payment order for it. onCreate hides the content, opens a loading dialog and calls loadDatas;
 * the result comes back through taskFinished, which stores the response in JsonObj and itemJsonObj
 * and calls init to set the button and texts. A pay click creates an order whose result starts
 * CommodityDetails. A Handler registered with EventManager reloads the data on message 61 and is
 * removed in onDestroy. A real-name check result, started from onActivityResult, also ends in
 * loadDatas.
 */
package com.module.enrollment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.elmevia.model.EventManager;
import com.module.pay_module.CommodityDetails;
import com.zc.bhys.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 校园网开通
 */
public class NewcomersSchoolNetOpenActivity extends NavbarActivity {

    /**
     * onActivityResult acts only on this code, and only with RESULT_OK.
     */
    private final int REQUEST_CODE = 0x1001;
    /**
     * Whole enrol response. It is set only together with itemJsonObj, so init can read
     * onlinePayNetwork from it once itemJsonObj is non-null.
     */
    private JSONObject JsonObj;
    /**
     * The "item" object of the last enrol response; while it is null, init returns without
     * touching the views.
     */
    private JSONObject itemJsonObj;
    /**
     * Registered with EventManager in onCreate and removed in onDestroy, so notices stop reaching
     * a destroyed activity.
     */
    private Handler paySuccessHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomers_enrollment_finance_pay);
        // Stays hidden until the first enrol result has been rendered in taskFinished.
        findViewById(R.id.all_view).setVisibility(View.GONE);
        titleText(R.string.enrol_school_net_open_title);
        findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
        // Closed by removeDialogCustom at the start of taskFinished.
        showDialogCustom(1001);
        //缴费查询
        loadDatas();
        // Built in onCreate without a Looper argument, so it uses the main thread's looper and
        // handleMessage runs on the UI thread.
        paySuccessHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                //支付成功通知
                if (msg.what == 61){
                    // Any other message code is ignored; on 61 the whole status is fetched again,
                    // which re-runs init.
                    loadDatas();
                }
            }
        };

        EventManager.getInstance().setHandlerListenner(paySuccessHandler);
    }

    @Override
    public void taskFinished(TaskType type, Object data, boolean isSuccess) {
        super.taskFinished(type, data, isSuccess);
        // The dialog is closed before the early returns, so a null or failed result never leaves
        // it open.
        removeDialogCustom();

        if (data == null) {
            return;
        }

        // A failure arrives as an Error object; only its message is shown and nothing is rendered.
        if (data instanceof Error) {
            Toast.makeText(this, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (type) {
            case TaskOrMethod_ApiGetEnrol:
                if (data instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) data;
                    if (jsonObject.has("item")) {
                        itemJsonObj = jsonObject.optJSONObject("item");
                        JsonObj = jsonObject;
                    }
                }
                // Runs even when the response has no "item"; with no earlier item, init returns
                // and all_view is shown with the layout's default texts.
                init();
                findViewById(R.id.all_view).setVisibility(View.VISIBLE);

                break;

            case TaskOrMethod_SaveNewOrders:
                if (data instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) data;
                    if (jsonObject.has("item") ) {
                       JSONObject itemObj =  jsonObject.optJSONObject("item");
                        // Started with startActivity, so nothing returns to onActivityResult; the
                        // page refreshes only through the handler's message 61.
                        Intent intent = new Intent(this, CommodityDetails.class);
                        intent.putExtra("orderNum", itemObj.optString("orderNum"));
                        // optDouble yields NaN when "money" is absent.
                        intent.putExtra("money", itemObj.optDouble("money"));
                        intent.putExtra("pay_type", 12);
                        intent.putExtra("name", itemObj.optString("description"));
                        // payTools is read from the top-level response, not from "item".
                        intent.putExtra("pay_show", jsonObject.optString("payTools"));
                        startActivity(intent);
                    }
                }
                break;

            case TaskOrMethod_ApiCheckRealName:
                // Reloads the enrol status after the real-name check that onActivityResult starts.
                loadDatas();
                break;
        }
    }

    /**
     * Picks the screen by completeStatus: 0 may offer the pay button, 1 shows the amount and a
     * finished or not-finished button, and 2 hides the button. Any other value leaves the views as
     * they are.
     */
    private void init() {
        if (itemJsonObj == null) {
            return;
        }

        // optInt returns 0 when the key is missing, so a response without completeStatus is shown
        // as case 0.
        switch (itemJsonObj.optInt("completeStatus")) {
            case 0:
                findViewById(R.id.ll_finance_pay).setBackgroundResource(R.drawable.bg_enrol_info_no);
                ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_school_net_register_no_finish_text1);
                ((TextView) findViewById(R.id.tv_hint)).setText(itemJsonObj.optString("explain"));
                if ( JsonObj.optString("onlinePayNetwork").equals("0")){
                    // 0：不开通线上缴费
                    findViewById(R.id.btn_apply).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
                }
                // This check runs after the onlinePayNetwork check, so it keeps the button hidden
                // while online payment is off as well as when canpay is "0".
                if (JsonObj.optString("onlinePayNetwork").equals("0") || itemJsonObj.optString("canpay").equalsIgnoreCase("0")) {
                    //0不可以缴费，1可缴费
                    findViewById(R.id.btn_apply).setVisibility(View.GONE);
                } else {
                    // Shown only when onlinePayNetwork is not "0" and canpay is not "0"; a missing
                    // canpay reads as "", so the button still appears.
                    findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btn_apply)).setText(R.string.enrol_school_net_register_btn_pay_online);
                    findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The order request carries only resourceType "99"; its result is
                            // handled in the TaskOrMethod_SaveNewOrders branch of taskFinished.
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("resourceType", "99");
                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveNewOrders, params, NewcomersSchoolNetOpenActivity.this);
                        }
                    });
                }
                break;

            case 1:
                ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_school_net_register_no_finish_text3);
                ((TextView) findViewById(R.id.tv_hint)).setText(itemJsonObj.optString("explain"));

                // A missing finishStatus also reads as 0. Both branches put netWorkMoney into the
                // first line with the pattern ###,###,##0.00, so 1234.5 shows as 1,234.50 and 0
                // shows as 0.00. The empty listener replaces any pay listener that case 0 set on
                // an earlier load.
                if (itemJsonObj.optInt("finishStatus") == 0) {
                    ((Button) findViewById(R.id.btn_apply)).setText(R.string.enrol_school_net_register_btn_no_finish);
                    findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    ((TextView) findViewById(R.id.tv_first_line)).setText(getString(R.string.enrol_campus_net_finish_text) + new DecimalFormat("###,###,##0.00").format(itemJsonObj.optDouble("netWorkMoney")) + getString(R.string.enrol_finance_pay_finish_text2));

                } else {
                    // The same button is disabled again below, and its gray_999 background there
                    // replaces this drawable because it is set last.
                    findViewById(R.id.btn_apply).setClickable(false);
                    findViewById(R.id.btn_apply).setBackgroundResource(R.drawable.shape_newcomers_button_unable);
                    ((Button) findViewById(R.id.btn_apply)).setText(R.string.enrol_school_net_register_btn_finish);
                    ((TextView) findViewById(R.id.tv_first_line)).setText(getString(R.string.enrol_campus_net_finish_text) + new DecimalFormat("###,###,##0.00").format(itemJsonObj.optDouble("netWorkMoney")) + getString(R.string.enrol_finance_pay_finish_text2));
                    Button btn = (Button) findViewById(R.id.btn_apply);
                    btn.setClickable(false);
                    btn.setBackgroundResource(R.color.gray_999);
                    findViewById(R.id.ll_finance_pay).setBackgroundResource(R.drawable.bg_enrol_info_finish);
                    // Tells the caller the step is done once the record reports finishStatus other
                    // than 0.
                    setResult(Activity.RESULT_OK);
                }
                break;

            case 2:

                ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_school_net_register_no_finish_text2);
                ((TextView) findViewById(R.id.tv_hint)).setText(itemJsonObj.optString("explain"));
                 // Only the text and hint change; the button is hidden.
                 findViewById(R.id.btn_apply).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            // Content is hidden and the button restored until the reload triggered below renders
            // again.
            findViewById(R.id.all_view).setVisibility(View.GONE);
            findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
            setResult(Activity.RESULT_OK);
            // The follow-up goes through the real-name check task; its result in taskFinished
            // calls loadDatas.
            showDialogCustom(1001);
            //缴费查询
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiCheckRealName, DataLoader.getInstance().getEnrolGetEnrolParamsCode(getIntent().getStringExtra("code")), this);
        }
    }

    /**
     * Builds the enrol query from the intent's "id" and "code" extras. It runs on create, on a
     * payment notice and after a real-name check, and each result is rendered by init.
     */
    private void loadDatas() {
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id"), getIntent().getStringExtra("code")), this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no message reaches the handler while the activity
        // is being torn down.
        EventManager.getInstance().removeHandlerListenner(paySuccessHandler);
        super.onDestroy();
    }
}
