/*
 * Takes a tuition amount, records it as an online payment for the current user, turns that record
 * into an order and opens the payment screen. A tap on confirm validates the text and sends the
 * amount with the user's "lqh". taskFinished then chains the order request from the returned
 * contribution log and, when the order comes back, builds the pay intent. Both requests show the
 * progress dialog in taskStarted and remove it in taskFinished. A handler registered with the
 * shared EventManager closes the screen on message 64 and is unregistered in onDestroy.
 */
package com.module.enrollment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.JsonUtil;
import com.common.util.Utils;
import com.elmevia.model.EventManager;
import com.module.pay_module.adapter.PayResultEntity;
import com.zc.bhys.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPayTuitionActivity extends NavbarActivity {
    private EditText mEtAmount;
    private ImageView mIvClose;
    private TextView mTvModifyMoney;
    private Button mBtnConfirm;
    private Context mContext;
    /**
     * Kept so that onDestroy can unregister the same handler instance that init registered.
     */
    private Handler mPayHandler;

    public static void StartAct(Context context) {
        Intent intent = new Intent(context, ConfirmPayTuitionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pay_tuition);
        this.mContext = this;
        init();
    }

    private void init() {
        mEtAmount = (EditText) findViewById(R.id.et_amount);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mTvModifyMoney = (TextView) findViewById(R.id.tv_modify_money);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);

        mIvClose.setOnClickListener(mViewClickListener);
        mTvModifyMoney.setOnClickListener(mViewClickListener);
        mBtnConfirm.setOnClickListener(mViewClickListener);
        setTitle(getString(R.string.enrol_dormitory_finance_pay_title));

        // The shared event manager routes its messages to this handler until onDestroy.
        EventManager.getInstance().setHandlerListenner(mPayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 64: payment finished event
                if (msg.what == 64) {
                    finish();
                }
            }
        });
    }

    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The close icon and the modify link both just clear the amount for re-entry.
                case R.id.iv_close:
                    mEtAmount.setText("");
                    break;
                case R.id.tv_modify_money:
                    mEtAmount.setText("");
                    break;
                case R.id.btn_confirm:
                    String money = mEtAmount.getText().toString().trim();
                    if (TextUtils.isEmpty(money)) {
                        Toast.makeText(mContext, R.string.money_not_be_null, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Double amount;
                    try {
                        // Parses the trimmed text, e.g. "12.50" becomes 12.5, which is the money
                        // value sent below.
                        amount = Double.valueOf(money);
                    } catch (NumberFormatException e) {
                        // A lone decimal point is no amount.
                        Toast.makeText(mContext, R.string.money_not_be_null, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Text such as "0" or "0.00" parses to 0.0 and is refused here before any
                    // request starts.
                    if (amount == 0) {
                        Toast.makeText(mContext, R.string.money_not_be_0, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject obj = DataLoader.getInstance().getUserInfoObj();
                    String lqh = null;
                    try {
                        // getString throws when "lqh" is missing, so the catch below skips the
                        // request and no payment starts.
                        lqh = obj.getString("lqh");
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("lqh", lqh);
                        params.put("money", amount);
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiPaymentOnline, params, ConfirmPayTuitionActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void taskStarted(TaskType type) {
        super.taskStarted(type);
        showDialogCustom(1001);
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isSuccess) {
        super.taskFinished(type, result, isSuccess);
        removeDialogCustom();
        // A null, Error, Exception or plain String result ends the flow here; the last three show
        // their message as a toast.
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof Exception) {
            Toast.makeText(mContext, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof String) {
            Toast.makeText(mContext, (String) result, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (type) {
            case TaskOrMethod_ApiPaymentOnline:
                if (result instanceof JSONObject && ((JSONObject) result).has("result")) {
                    try {
                        // Only a result of "1" continues to the order request; any other value
                        // ends the flow without a message.
                        if (((JSONObject) result).getString("result").equals("1")) {
                            JSONObject jsonObject = ((JSONObject) result).getJSONObject("financialContributionLog");
                            Long id = jsonObject.getLong("id");
                            Double money = jsonObject.getDouble("money");
                            HashMap<String, Object> params = new HashMap<>();
                            // The log's id and money become the order's resource and e-card
                            // amount; the same 103 is later sent as the pay_type extra.
                            params.put("resourceType", "103");
                            params.put("resourceId", id);
                            params.put("ecardMoney", money);

                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveNewOrders, params, this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case TaskOrMethod_SaveNewOrders:
                // The order reply is read twice: as a PayResultEntity for the order fields, and as
                // raw JSON for "payTools", which also picks the pay activity through
                // Utils.getPayIntent.
                PayResultEntity entity = JsonUtil.GsonToBean(result.toString(), PayResultEntity.class);
                if (entity == null) {
                    return;
                }
                JSONObject resultData = (JSONObject) result;
                Intent intent = Utils.getPayIntent(this, resultData.optString("payTools"));
                Bundle args = new Bundle();
                // The whole entity travels as a serializable extra next to the single order
                // fields.
                args.putSerializable("tyfw_entity", entity);
                intent.putExtra("orderNum", entity.getItem().getOrderNum());
                intent.putExtra("name", entity.getItem().getDescription());
                intent.putExtra("money", entity.getItem().getMoney());
                intent.putExtra("pay_show", resultData.optString("payTools"));
                intent.putExtra("pay_type", 103);
                intent.putExtras(args);
                startActivity(intent);

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so the shared manager stops posting to this activity once it
        // is gone.
        EventManager.getInstance().removeHandlerListenner(mPayHandler);
        super.onDestroy();
    }
}
