/*
 * Shows an enrollment item's explanation page and lets the user confirm that they have finished
 * learning it. onCreate requests the record by the intent's id and code. taskFinished stores the
 * record's "item" in resultData, and updateData then picks the bottom panel from completeStatus
 * and loads the "explain" HTML into the web view. Both buttons lead to one confirm dialog whose
 * yes action depends on its title: the finished-learning title saves with status 1, and the other
 * title opens a browser page. A successful save marks resultData complete locally and redraws the
 * page without fetching again.
 */
package com.module.enrollment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.Utils;
import com.common.view.CustomWebView;
import com.common.widget.BaseTransparentDialog;
import com.zc.bhys.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EntranceEducationActivity extends NavbarActivity{

	/**
	 * Holds the record's "item" object from the fetch; it is null until the result arrives, and
	 * updateData does nothing until then.
	 */
	JSONObject resultData;
	CustomWebView mCustomWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll_entrance_education);
		
		if(getIntent() != null) {
			titleText(getIntent().getStringExtra("title"));
			
			String id = getIntent().getStringExtra("id");
			String code = getIntent().getStringExtra("code");
			// Shows a progress dialog for the fetch; taskFinished removes it whatever the outcome.
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, 
					DataLoader.getInstance().getEnrolGetEnrolParams(id, code), EntranceEducationActivity.this);
		}
		
		initViews();
	}
	
	private void initViews() {
		mCustomWebView = (CustomWebView) findViewById(R.id.webView);
		
		// Both panels start hidden, so neither shows before completeStatus is known.
		findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		findViewById(R.id.ll_finished).setVisibility(View.GONE);
		
		findViewById(R.id.tv_start_learn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStartLearnClick();
			}
		});
		findViewById(R.id.tv_already_learn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAlreadyLearnClick();
			}
		});
	}
	
	private void updateData() {
		if(resultData == null) {
			return;
		}
		
		// A completeStatus of 1 shows the finished panel; any other value, including a missing key
		// (optInt gives 0), shows the buttons.
		if(resultData.optInt("completeStatus") == 1) {
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			findViewById(R.id.ll_finished).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_finished).setVisibility(View.GONE);
		}
		
		mCustomWebView.loadUrlHtml(EntranceEducationActivity.this, resultData.optString("explain"));
	}
	
	private void onStartLearnClick() {
		// Opens the external app by its package name if it is installed; otherwise asks whether to
		// install it, and yes there opens a browser page.
		if(Utils.checkApkExist(EntranceEducationActivity.this, "com.yiban.app")) {
			Utils.forwardOtherApp(EntranceEducationActivity.this, "com.yiban.app");
		} else {
			showConfirmDialog(getString(R.string.entroll_entrance_education_dialog_install_app_confirm));
		}
	}
	private void onAlreadyLearnClick() {
		showConfirmDialog(getString(R.string.entroll_entrance_education_dialog_confirm));
	}
	
	private void showConfirmDialog(final String title) {
		final BaseTransparentDialog confirmdialog = new BaseTransparentDialog(this, R.style.common_dialog);
		View view = View.inflate(this, R.layout.dialog_comfirm_donation, null);
		((TextView) view.findViewById(R.id.tv_tips_content)).setText(title);
		view.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmdialog.dismiss();
				// The dialog tells its two uses apart only by title text, compared ignoring case;
				// if the two string resources ever matched, both would lead to the save.
				if(title.equalsIgnoreCase(getString(R.string.entroll_entrance_education_dialog_confirm))) {
					startSaveDataTask(1);
				}else {
					Utils.startBrowser(EntranceEducationActivity.this,"http://www.yiban.cn/mobile/index.html");
				}
			}
		});
		view.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmdialog.dismiss();
			}
		});
		// Only the two buttons close the dialog.
		confirmdialog.setCanceledOnTouchOutside(false);
		confirmdialog.setView(view);
		confirmdialog.show();
	}
	
	private void startSaveDataTask(int receiveStatus) {
		try {
			JSONObject obj = new JSONObject();
			// The field is spelled "recieveStatus" here. The request also carries the intent's id
			// and code, so it updates the same record that was fetched.
			obj.put("recieveStatus",receiveStatus);
			
			showDialogCustom(1001);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("id", getIntent().getStringExtra("id"));
			params.put("code", getIntent().getStringExtra("code"));
			params.put("data", obj);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiSaveData, params, EntranceEducationActivity.this);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object returnData, boolean success) {
		super.taskFinished(taskType, returnData, success);
		removeDialogCustom();
		
		// Null results are dropped silently; Error, Exception and String results are shown as a
		// toast and stop before the task switch.
		if(returnData == null ) {
			return ;
		}
		
		if(returnData instanceof Error) {
			Toast.makeText(EntranceEducationActivity.this, ((Error) returnData).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}else if(returnData instanceof Exception) {
			Toast.makeText(EntranceEducationActivity.this, ((Exception) returnData).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}else if(returnData instanceof String) {
			Toast.makeText(EntranceEducationActivity.this, (String)returnData, Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (taskType) {
			case TaskOrMethod_ApiGetEnrol:
				if(returnData instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) returnData;
					if(jsonObject.has("item")) {
						resultData = jsonObject.optJSONObject("item");
						updateData();
					}
				}
				break;
			case TaskOrMethod_ApiSaveData:
				try {
					// Marking completeStatus locally lets updateData switch to the finished panel
					// without a new fetch; setResult tells the caller that the record changed.
					resultData.put("completeStatus", 1);
					updateData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				setResult(RESULT_OK);
				//申请成功
				Toast.makeText(EntranceEducationActivity.this, getString(R.string.information_report_toast_submit), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
		}
	}	
	@Override
	protected void onResume() {
		super.onResume();
		if(mCustomWebView != null) {
			mCustomWebView.onCusResume();
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		if(mCustomWebView != null) {
			mCustomWebView.onCusPause(EntranceEducationActivity.this);
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is hidden, detached from the main layout and stripped of its children
		// before destroy is called.
		if(mCustomWebView != null) {
			mCustomWebView.setVisibility(View.GONE);
			if(mMainLayout != null) {
				mMainLayout.removeView(mCustomWebView);
			}
			mCustomWebView.removeAllViews();
			mCustomWebView.destroy();
		}
	}
}
