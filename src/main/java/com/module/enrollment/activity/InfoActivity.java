/*
 * Fetches newcomer information of the intent's type (0 if absent), titles the page with its "name"
 * and shows its "info" HTML in a web view.
 */
package com.module.enrollment.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.view.CustomWebView;
import com.module.enter_module.NewcomersInformation;
import com.zc.bhys.R;

import java.util.HashMap;

import org.json.JSONObject;

public class InfoActivity extends NavbarActivity {

	private NewcomersInformation information;
	private CustomWebView mCustomWebView;
	/**
	 * Holds the response's "itme" object; it stays null, and nothing is shown, if that key is
	 * missing.
	 */
	private JSONObject mJsonObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", getIntent().getIntExtra("type", 0));
		setContentView(R.layout.activity_enrol_inform);
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetNewcomersInform, params, InfoActivity.this);
	}

	/**
	 * Runs only after data arrives, so the web view is looked up here rather than in onCreate.
	 */
	private void initView() {
		mCustomWebView = (CustomWebView) findViewById(R.id.inform_webview);
		if (mJsonObj != null && mJsonObj.has("info")) {
			mCustomWebView.loadUrlHtml(context, mJsonObj.optString("info"));
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object returnData, boolean success) {
		super.taskFinished(taskType, returnData, success);
		removeDialogCustom();
		// Null results are ignored and Error results are shown as a toast; any other result
		// reaches the switch.
		if (returnData == null) {
			return;
		}
		if (returnData instanceof Error) {
			Toast.makeText(context, ((Error) returnData).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_GetNewcomersInform:
			if (returnData instanceof JSONObject) {
				JSONObject reobj = (JSONObject) returnData;
				if (reobj.has("itme")) {
					mJsonObj = reobj.optJSONObject("itme");
				}
			}

			if (mJsonObj == null) {
				return;
			}

			if (mJsonObj.has("name")) {
				titleText(mJsonObj.optString("name"));
			}
			initView();
			break;
		default:
			break;
		}
	}
}
