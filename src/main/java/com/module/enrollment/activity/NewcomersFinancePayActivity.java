/*
 * Shows a newcomer's finance payment status and starts an online payment. Opening the screen
 * requests the enrolment item using the intent's id and code; taskFinished parses the reply, and
 * setView fills in the explanation, fee rows, total and pay button. Pressing the button sends the
 * user's lqh with totalMoney. A reply whose result is "1" triggers an order save with resource
 * type 103, and the saved order opens the pay screen chosen by payTools. The Handler registered
 * with EventManager reloads the data when message 64 arrives, so the same views are rebuilt in
 * place.
 */
package com.module.enrollment.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.JsonUtil;
import com.common.util.Utils;
import com.common.view.CustomWebView;
import com.elmevia.WebViewActivity;
import com.elmevia.model.EventManager;
import com.google.gson.Gson;
import com.module.enrollment.Bean.GetFinancePayResultBean;
import com.module.enrollment.itemview.ItemCostDetail;
import com.module.enrollment.itemview.ItemFinancePay;
import com.module.pay_module.adapter.PayResultEntity;
import com.zc.bhys.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标题：NewcomersFinancePayActivity
 * 描述：财务缴费页面
 */
public class NewcomersFinancePayActivity extends NavbarActivity {

	private LinearLayout mLlFinancePay;
	private TextView mTvNotRecordOrCharged;
	private TextView mTvAmount;
	private LinearLayout mLlAmountToPaid;
	private LinearLayout mLlChargeAmount;
	private LinearLayout mLlChargeAmountDetail;
	private LinearLayout mLlExplain;
	private CustomWebView mCustomWebView;
	private Button mBtnApply;
	private RelativeLayout mRlView;
	/**
	 * Sum to pay, read in setView from the key "4" entry only when the status is unpaid. It stays
	 * 0.0 until that branch runs, and the pay button sends it as money.
	 */
	private double totalMoney;
	private TextView mTvFinancialStatement;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcomers_enrollment_finance_pay);
		// Views are looked up before initData starts the request whose result fills them.
		initView();
		initData();
	}

	private void initView() {
		mRlView = (RelativeLayout) findViewById(R.id.rl_view);
		mLlFinancePay = (LinearLayout) findViewById(R.id.ll_finance_pay);
		mTvNotRecordOrCharged = (TextView) findViewById(R.id.tv_not_record_or_charged);
		mTvAmount = (TextView) findViewById(R.id.tv_amount);
		mLlAmountToPaid = (LinearLayout) findViewById(R.id.ll_amount_to_be_paid);
		mLlChargeAmount = (LinearLayout) findViewById(R.id.ll_charge_amount);
		mLlChargeAmountDetail = (LinearLayout) findViewById(R.id.ll_charge_amount_detail);
		mLlExplain = (LinearLayout) findViewById(R.id.ll_explain);
		mCustomWebView = (CustomWebView) findViewById(com.umeng.R.id.webView);
		mBtnApply = (Button) findViewById(R.id.btn_apply);
		mTvFinancialStatement = (TextView) findViewById(R.id.tv_financial_statement);
		mBtnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 申请支付
				JSONObject userInfoObj = DataLoader.getInstance().getUserInfoObj();
				try {
					// getString throws JSONException when lqh is missing; it is caught below, so
					// no payment request is sent.
					String lqh = userInfoObj.getString("lqh");
					HashMap<String, Object> tempMap = new HashMap<String, Object>();
					tempMap.put("lqh", lqh);
					tempMap.put("money", totalMoney);
					// The reply comes back through taskFinished under
					// TaskOrMethod_ApiPaymentOnline.
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiPaymentOnline, tempMap, NewcomersFinancePayActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initData() {
		titleText(getIntent().getStringExtra("title"));
		loadData();
		// Message 64 from EventManager re-runs loadData. setView and initLinearLayout clear or
		// overwrite their views, so repeated loads refresh the screen rather than stacking rows.
		EventManager.getInstance().setHandlerListenner(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 64:
					loadData();
					break;
				}
			}
		});
	}

	private void loadData() {
		// Dialog 1001 stays up until taskFinished calls removeDialogCustom.
		showDialogCustom(1001);
	   DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id"),getIntent().getStringExtra("code")), this);
	}

	/**
	 * Rebuilds the fee summary and the detail list. Both containers are emptied first, so a reload
	 * replaces rows rather than appending them.
	 */
	private void initLinearLayout(List<GetFinancePayResultBean.FinancialContributionVoListBean> list, List<GetFinancePayResultBean.PaymentDetailsListBean> listDetail, int paymentStatus) {
		mLlChargeAmountDetail.removeAllViews();
		mLlChargeAmount.removeAllViews();
		GetFinancePayResultBean.FinancialContributionVoListBean listBean = null;
		// The loop keeps the last entry whose key is "4" and then removes it from the bean's own
		// list, so the total is not shown as a line item. When no such entry exists, listBean
		// stays null and no keyed entry is removed.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getKey().equals("4")) {
				listBean = list.get(i);
			}
		}
		list.remove(listBean);
		int length = list.size();
		ItemFinancePay[] itemFinancePays = new ItemFinancePay[length];
		for (int i = 0; i < itemFinancePays.length; i++) {
			itemFinancePays[i] = new ItemFinancePay(context, list.get(i).getName() + "：", formatTosepara(list.get(i).getMoney()) + "元");
			mLlChargeAmount.addView(itemFinancePays[i]);
			// Separators go only between rows: with three fees the container holds row, line, row,
			// line, row.
			if(i != itemFinancePays.length -1){
				mLlChargeAmount.addView(View.inflate(context,R.layout.layout_line,null));
			}
		}
		// The detail block always starts with its header and a line; the rows after them come from
		// listDetail.
		mLlChargeAmountDetail.addView(View.inflate(context, R.layout.item_charge_detail, null));
		mLlChargeAmountDetail.addView(View.inflate(context, R.layout.layout_line, null));
		int sizeDetail = listDetail.size();
		ItemCostDetail[] itemFinancePaysDetails = new ItemCostDetail[sizeDetail];
		for (int i = 0; i < sizeDetail; i++) {
			itemFinancePaysDetails[i] = new ItemCostDetail(context, listDetail.get(i).getName() + "：", formatTosepara(listDetail.get(i).getMoney()) + "元");
			mLlChargeAmountDetail.addView(itemFinancePaysDetails[i]);
			if(i != itemFinancePaysDetails.length -1){
				mLlChargeAmountDetail.addView(View.inflate(context,R.layout.layout_line,null));
			}
		}

	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		removeDialogCustom();
		// A null result ends here without touching the views, while an Error shows its message and
		// closes the screen.
		if (result == null) {
			return;
		} else if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_ApiGetEnrol:
			mRlView.setVisibility(View.VISIBLE);
		    // The reply is turned into text with String.valueOf and parsed by Gson, so its JSON
		    // must match GetFinancePayResultBean.
		    GetFinancePayResultBean getFinancePayResultBean = new Gson().fromJson(String.valueOf(result), GetFinancePayResultBean.class);
			setView(getFinancePayResultBean);
			break;
		case TaskOrMethod_ApiPaymentOnline://申请支付
			if (result instanceof JSONObject && (((JSONObject) result).has("result"))) {
				try {
					// Only result "1" continues. The id and money of financialContributionLog
					// become the order's resourceId and ecardMoney, with resource type "103".
					if (((JSONObject) result).getString("result").equals("1")) {
						JSONObject financialContributionLog = ((JSONObject) result).getJSONObject("financialContributionLog");
						long id = financialContributionLog.getLong("id");
						double money = financialContributionLog.getDouble("money");
						HashMap<String, Object> tempMap = new HashMap<>();
						tempMap.put("resourceType", "103");
						tempMap.put("resourceId", id);
						tempMap.put("ecardMoney", money);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveNewOrders, tempMap, NewcomersFinancePayActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case TaskOrMethod_SaveNewOrders:
			// A null entity stops here. Otherwise the result is also cast to JSONObject to read
			// payTools, which both picks the pay Intent and is passed as pay_show.
			PayResultEntity entity = JsonUtil.GsonToBean(result.toString(), PayResultEntity.class);
			if (entity == null)
				return;
			JSONObject jsonObject = (JSONObject) result;
			Intent intentPay = Utils.getPayIntent(NewcomersFinancePayActivity.this, jsonObject.optString("payTools"));
			Bundle b = new Bundle();
			b.putSerializable("tyfw_entity", entity);
			intentPay.putExtra("orderNum", entity.getItem().getOrderNum());
			intentPay.putExtra("name", entity.getItem().getDescription());
			intentPay.putExtra("money", entity.getItem().getMoney());
			intentPay.putExtra("pay_show", jsonObject.optString("payTools"));
			intentPay.putExtra("pay_type", 103);//FinancePay payType = 103
			intentPay.putExtras(b);
			startActivity(intentPay);
			break;
		}
	}

	/**
	 * Order matters: the total is read from the key "4" entry before initLinearLayout removes that
	 * entry from the same list.
	 */
	private void setView(final GetFinancePayResultBean bean) {
		mLlFinancePay.setSelected(false);
		if(!TextUtils.isEmpty(bean.getItem().getExplain())){
			// 缴费说明
			mLlExplain.setVisibility(View.VISIBLE);
			mCustomWebView.loadUrlHtml(context, bean.getItem().getExplain());
		}else{
			mLlExplain.setVisibility(View.GONE);
		}
		// isHaveFC 0 shows the notice and hides the button and amount block, and the fee lists are
		// not rebuilt.
		if (bean.getIsHaveFC() == 0) {
			mTvNotRecordOrCharged.setVisibility(View.VISIBLE);
			mBtnApply.setVisibility(View.GONE);
			mLlAmountToPaid.setVisibility(View.GONE);
		} else {
			// paymentStatus 1 shows a disabled, finished-looking button. A key "2" entry, when
			// present, puts its formatted money into the received notice.
			if (bean.getPaymentStatus() == 1) {
				mBtnApply.setSelected(true);
				mBtnApply.setTextColor(Color.parseColor("#8e8e8e"));
				mBtnApply.setText(R.string.pay_finished);
				mLlFinancePay.setBackground(getResources().getDrawable(R.drawable.bg_enrol_info_finish));
				mBtnApply.setBackgroundColor(getResources().getColor(R.color.color_jf));
				mBtnApply.setEnabled(false);
				List<GetFinancePayResultBean.FinancialContributionVoListBean> list = bean.getFinancialContributionVoList();
				if (list != null && list.size() > 0) {
					mLlFinancePay.setSelected(true);
					mLlAmountToPaid.setVisibility(View.GONE);
					for (GetFinancePayResultBean.FinancialContributionVoListBean listBean : list) {
						if (listBean.getKey().equals("2")) {
							mTvNotRecordOrCharged.setVisibility(View.VISIBLE);
							mTvNotRecordOrCharged.setText(String.format(getResources().getString(R.string.received_your_charge), formatTosepara(listBean.getMoney())));
						}
					}
				}
			} else {
				// Any other status enables the button and shows the total. Without a key "4"
				// entry, mTvAmount and totalMoney keep their values from an earlier load.
				mBtnApply.setSelected(false);
				mBtnApply.setEnabled(true);
				mBtnApply.setTextColor(getResources().getColor(R.color.white));
				mBtnApply.setText(R.string.immediate_payment);
				mLlFinancePay.setSelected(false);
				mLlAmountToPaid.setVisibility(View.VISIBLE);
				mTvNotRecordOrCharged.setVisibility(View.GONE);
				List<GetFinancePayResultBean.FinancialContributionVoListBean> list = bean.getFinancialContributionVoList();
				if (list != null && list.size() > 0) {
					for (GetFinancePayResultBean.FinancialContributionVoListBean listBean : list) {      //key=4（总计）
						if (listBean.getKey().equals("4")) {
							mTvAmount.setText(formatTosepara(listBean.getMoney()));
							totalMoney = listBean.getMoney();
						}
					}
				}
			}
			List<GetFinancePayResultBean.FinancialContributionVoListBean> list = bean.getFinancialContributionVoList();
			List<GetFinancePayResultBean.PaymentDetailsListBean> listDetail = bean.getPaymentDetailsList();
			// Rows are rebuilt only when payment details exist, so an empty detail list leaves
			// rows from a previous load in place.
			if (listDetail != null && listDetail.size() > 0) {
				initLinearLayout(list, listDetail, bean.getPaymentStatus());
			}
			// This runs after the status branch, so a paid record with IsPayment_FC 1 still shows
			// the button, but it stays disabled.
			if (bean.getIsPayment_FC() == 1) {      //IsPayment_FC = 1 时可以缴费
				mBtnApply.setVisibility(View.VISIBLE);
			}else{
				mBtnApply.setVisibility(View.GONE);

			}
		}
		// The listener captures this load's bean and each reload replaces it, so the link uses the
		// newest financialInstruUrl.
		mTvFinancialStatement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", bean.getFinancialInstruUrl());
				context.startActivity(intent);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**格式化，两位小数*/
    public static String formatDouble(int d) {
		// The integer digit is optional in this pattern, so 5 gives "5.00" but 0 gives ".00".
		DecimalFormat df   =new DecimalFormat("#.00");
		return df.format(d);
	}
	/**格式化，两位小数*/
	public static String formatDouble(double d) {
		DecimalFormat df   =new DecimalFormat("#.00");
		return df.format(d);
	}
	  /**格式化，整数之间加逗号*/
	public static String formatTosepara(int d) {
		// Groups thousands: 1234567 gives "1,234,567.00", while 0 gives ".00".
		DecimalFormat df   =new DecimalFormat("#,###.00");
		return df.format(d);
	}
	/**格式化，整数之间加逗号*/
	public static String formatTosepara(double d) {
		DecimalFormat df = null;
		// Values above 1 use grouping, e.g. 12345.6 gives "12,345.60". The rest use "0.00", so 0.5
		// gives "0.50" rather than ".50" and 1 gives "1.00". Negative values also take the "0.00"
		// pattern and lose grouping, e.g. -1234.5 gives "-1234.50".
		if (d > 1) {
			df   =new DecimalFormat("#,###.00");
		}else{
			df   =new DecimalFormat("0.00");
		}
		return df.format(d);
	}
}
