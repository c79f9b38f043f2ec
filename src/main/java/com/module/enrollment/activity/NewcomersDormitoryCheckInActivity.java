/*
 * Shows the dormitory check-in step. It displays the user's barcode, requests the step data with
 * the id and code extras, and on the result sets a status text, a background and explanation HTML.
 * The optional dormMess extra enables a jump to NewcomersDormitorySelectActivity, but only when
 * the step is not finished. A loading dialog covers the request.
 */
package com.module.enrollment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.view.CustomWebView;
import com.common.widget.photo.ImageLoad;
import com.zc.bhys.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 宿舍入住（ZDY_014）：报到条码、入住状态、说明；未入住时可跳转宿舍选择（GD_004）
 */
public class NewcomersDormitoryCheckInActivity extends NavbarActivity {

	private CustomWebView mCustomWebView;
	private View mBtnJump;
	// 宿舍选择步骤的 [id, code]
	private ArrayList<String> mDormMess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enrollment_dormitory_check_in);
		titleText(getIntent().getStringExtra("title"));
		mCustomWebView = (CustomWebView) findViewById(com.umeng.R.id.webView);
		mBtnJump = findViewById(R.id.btn_dorm_checkin_jump);
		// Hidden by default; initView shows it only in the unfinished case with at least two
		// dormMess entries, which the click handler's get(0) and get(1) rely on.
		mBtnJump.setVisibility(View.GONE);
		// Null when the caller passes no such extra.
		mDormMess = getIntent().getStringArrayListExtra("dormMess");
		mBtnJump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewcomersDormitoryCheckInActivity.this, NewcomersDormitorySelectActivity.class);
				intent.putExtra("id", mDormMess.get(0));
				intent.putExtra("code", mDormMess.get(1));
				intent.putExtra("title", getString(R.string.module_dorm_select_title));
				startActivity(intent);
			}
		});
		// The barcode image URL comes from the cached user info object under the key barcode.
		ImageLoad.displayImage(context, DataLoader.getInstance().getUserInfoObj().optString("barcode"), (ImageView) findViewById(R.id.image_code), ImageLoad.Type.Normal);
		findViewById(R.id.ll_barcode).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_barcode_title).setVisibility(View.VISIBLE);
		// Shown before the request and removed at the start of taskFinished, whatever the outcome.
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id"), getIntent().getStringExtra("code")), this);
	}

	private void initView(JSONObject item) {
		TextView tvInfo = (TextView) findViewById(R.id.tv_info);
		View infoView = findViewById(R.id.ll_news_checkin_before_info);
		// A missing completeStatus reads as 0 and falls to the default, not-finished branch.
		switch (item.optInt("completeStatus")) {
			case 1:
				// Marks the result OK so a caller that used startActivityForResult learns the step
				// is complete.
				setResult(Activity.RESULT_OK);
				tvInfo.setText(R.string.module_dorm_checkin_finish);
				infoView.setBackgroundResource(R.drawable.bg_enrol_info_finish);
				break;
			case 2:
				tvInfo.setText(R.string.module_dorm_checkin_wait);
				infoView.setBackgroundResource(R.drawable.bg_enrol_go);
				break;
			default:
				tvInfo.setText(R.string.module_dorm_checkin_no_finish);
				infoView.setBackgroundResource(R.drawable.bg_enrol_go);
				// 有宿舍选择步骤时可前往选择宿舍
				if (mDormMess != null && mDormMess.size() >= 2) {
					mBtnJump.setVisibility(View.VISIBLE);
				}
				break;
		}
		mCustomWebView.loadUrlHtml(context, item.optString("explain"));
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		removeDialogCustom();
		if (result == null) {
			return;
		} else if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// A result that is not a JSONObject, or one without item, leaves the screen unchanged.
		JSONObject item = result instanceof JSONObject ? ((JSONObject) result).optJSONObject("item") : null;
		if (taskType == TaskType.TaskOrMethod_ApiGetEnrol && item != null) {
			initView(item);
		}
	}
}
