/*
 * Shows the newcomer's check-in barcode and check-in status. onCreate displays the barcode image
 * from the user info's barcodeByLqh straight away and requests the enrolment item using the
 * intent's id and code. taskFinished stores the reply's item, and initView then sets the title, a
 * status message chosen by completeStatus, and the explanation HTML.
 */
package com.module.enrollment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.view.CustomWebView;
import com.common.widget.photo.ImageLoad;
import com.zc.bhys.R;

import org.json.JSONObject;

/**
 * 标题：NewcomersInformBookActivity
 * 描述：报到条码
 */
public class NewcomersInformBookActivity extends NavbarActivity {

	private JSONObject mUserInfoObj;
	private LinearLayout mLlBarcodeTitle;
	private LinearLayout mLlBarcode;
	private ImageView mIvBarcode;
	private CustomWebView mCustomWebView;
	/**
	 * Item object from the last ApiGetEnrol reply. It is null until a reply carrying "item"
	 * arrives, and initView does nothing while it is null.
	 */
	private JSONObject itemJsonObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enrollment_dormitory_check_in);
		mLlBarcodeTitle = (LinearLayout) findViewById(R.id.ll_barcode_title);
		mLlBarcode = (LinearLayout) findViewById(R.id.ll_barcode);
		mIvBarcode = (ImageView) findViewById(R.id.image_code);
		mCustomWebView = (CustomWebView) findViewById(com.umeng.R.id.webView);
		// The layout is the dormitory check-in one, and its jump button is hidden here.
		findViewById(R.id.btn_dorm_checkin_jump).setVisibility(View.GONE);
		showDialogCustom(1001);
		mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
		ImageLoad.displayImage(context, mUserInfoObj.optString("barcodeByLqh"), mIvBarcode, ImageLoad.Type.Normal);
		mLlBarcode.setVisibility(View.VISIBLE);
		mLlBarcodeTitle.setVisibility(View.VISIBLE);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id"), getIntent().getStringExtra("code")), this);
	}

	private void initView() {
		if (itemJsonObj == null)
			return;
		titleText(itemJsonObj.optString("name"));
		// completeStatus 1 also sets RESULT_OK for the caller, and 2 asks for payment first. Any
		// other value, including 0 when the key is missing, asks for department check-in.
		switch (itemJsonObj.optInt("completeStatus")) {
			case 1:
				setResult(Activity.RESULT_OK);
				((TextView) findViewById(R.id.tv_info)).setText("恭喜您已报到成功");
				findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_finish);
				break;
			case 2:
				((TextView) findViewById(R.id.tv_info)).setText("您还没完成缴费，请缴费后再报到");
				findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_go);
				break;
			default:
				((TextView) findViewById(R.id.tv_info)).setText("您还没完成院系报到，请到您所属的院系进行报到");
				findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_go);
				break;
		}
		mCustomWebView.loadUrlHtml(context, itemJsonObj.optString("explain"));
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		// An Error here only shows a toast and leaves the screen open.
		removeDialogCustom();
		if (result == null) {
			return;
		} else if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
			case TaskOrMethod_ApiGetEnrol:
				if (result instanceof JSONObject) {
					JSONObject json = (JSONObject) result;
					// A reply without item keeps any earlier itemJsonObj, so initView redraws the
					// previous data, or returns if there is none.
					if (json.has("item")) {
						itemJsonObj = json.optJSONObject("item");
					}
				}
				initView();
				initData();
				break;
		}
	}

	private void initData() {
	}
}
