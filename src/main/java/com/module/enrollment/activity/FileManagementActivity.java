/*
 * Shows how an enrollee's files will be handled, offers three options and saves the choice.
 * onCreate requests the record by code and, when present, by id; taskFinished stores "item" in
 * resultData. setupView then loads the "explain" HTML and, for a completed record, restores the
 * saved choice. Option clicks set dealStatus and redraw the check boxes, and option 2 also shows a
 * free-text field. Submitting validates the input and asks for confirmation; startSaveDataTask
 * then sends dealStatus, plus the text for option 2. After the save, resultData is updated locally
 * and the page is redrawn outside edit mode.
 */
package com.module.enrollment.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.Utils;
import com.zc.bhys.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManagementActivity extends EnrollManageActivity {

	JSONObject resultData;
	View mCheckBringSelfView, mCheckEMSView, mCheckOtherView;
	EditText mContentEditText;
	TextView mSubmitTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll_file_management);

		if (getIntent() != null) {
			titleText(getIntent().getStringExtra("title"));

			HashMap<String, Object> params = new HashMap<String, Object>();
			String code = getIntent().getStringExtra("code");
			String id = getIntent().getStringExtra("id");
			showDialogCustom(1001);
			params.put("code", code);
			// An empty id is left out of the request rather than sent.
			if (!Utils.isTextEmpty(id)) {
				params.put("id", id);
			}
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetSelfService, params, FileManagementActivity.this);
		}

		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();

		mCheckBringSelfView = findViewById(R.id.check_bring_self);
		mCheckEMSView = findViewById(R.id.check_ems);
		mCheckOtherView = findViewById(R.id.check_other);
		mContentEditText = (EditText) findViewById(R.id.edittext_content);
		mSubmitTV = (TextView) findViewById(R.id.tv_submit);

		findViewById(R.id.check_view_bring_self).setOnClickListener(this);
		findViewById(R.id.check_view_ems).setOnClickListener(this);
		findViewById(R.id.check_view_other).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);

		// The submit button starts selected, so a fresh record can be submitted; onSubmitClick
		// ignores taps while it is not selected.
		mSubmitTV.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		// Option views map to dealStatus values: bring-self is 0, check_ems is 1 and other is 2.
		switch (v.getId()) {
		case R.id.textview_publish:
			changeEditUI();
			break;
		case R.id.check_view_bring_self:
			onCheckClick(0);
			break;
		case R.id.check_view_ems:
			onCheckClick(1);
			break;
		case R.id.check_view_other:
			onCheckClick(2);
			break;
		case R.id.tv_submit:
			onSubmitClick();
			break;
		default:
			break;
		}
	}

	private void onSubmitClick() {
		if (mSubmitTV.isSelected()) {
			String tip = null;

			if (dealStatus == -1) {
				tip = getString(R.string.entroll_file_management_tips);
			} else if (dealStatus == 2) {
				String content = mContentEditText.getText().toString();
				// For option 2, empty or spaces-only text gives the "other" hint, and text over
				// 200 characters gives the maximum-length hint. The length check runs last, so 201
				// characters reports the length limit.
				if (content == null || content.length() == 0 || content.replaceAll(" ", "").length() == 0) {
					tip = getString(R.string.entroll_file_management_other_hits);
				}
				if (content.length() > 200) {
					tip = getString(R.string.entroll_file_management_other_max_hits);
				}
			}

			if (tip != null) {
				Toast.makeText(FileManagementActivity.this, tip, Toast.LENGTH_SHORT).show();
			} else {
				showConfirmDialog(R.string.sponsor_donation__dialog_confirm);
			}
		}
	}

	@Override
	protected void startSaveDataTask() {
		try {
			JSONObject obj = new JSONObject();
			// For options 0 and 1 only dealStatus is sent; "how" is added just for option 2.
			obj.put("dealStatus", dealStatus);
			if (dealStatus == 2) {
				obj.put("how", mContentEditText.getText().toString());
			}

			showDialogCustom(1001);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("id", getIntent().getStringExtra("id"));
			params.put("code", getIntent().getStringExtra("code"));
			params.put("data", obj);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiSaveData, params, FileManagementActivity.this);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setupView() {
		if (resultData == null) {
			return;
		}
		mSubmitTV.setVisibility(View.VISIBLE);

		// For a completed record, the edit control is hidden once isExpire is true. dealStatus is
		// restored so that the next submit resends the saved choice unless the user changes it.
		if (resultData.optInt("completeStatus") == 1) {
			eidt_tv.setVisibility(resultData.optBoolean("isExpire") ? View.GONE : View.VISIBLE);
			dealStatus = resultData.optInt("dealStatus");

			updateEditIcon(resultData.optInt("dealStatus"));
		}

		mWebView.loadUrlHtml(FileManagementActivity.this, resultData.optString("explain"));
	};

	private void updateEditIcon(int dealStatus) {
		// The chosen box uses one drawable in edit mode and another otherwise, while unchosen
		// boxes always use the normal drawable. Any status other than 0 or 1 is drawn as option 2
		// and fills tv_other with the saved "how" text.
		int resourceId = eidtModel ? R.drawable.icon_gouxuan_fang : R.drawable.icon_gouxuan_per_fang;
		if (dealStatus == 0) {
			mCheckBringSelfView.setBackgroundResource(resourceId);
			mCheckEMSView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
			mCheckOtherView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
		} else if (dealStatus == 1) {
			mCheckEMSView.setBackgroundResource(resourceId);
			mCheckBringSelfView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
			mCheckOtherView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
		} else {
			mCheckOtherView.setBackgroundResource(resourceId);
			mCheckEMSView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
			mCheckBringSelfView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
			((TextView) findViewById(R.id.tv_other)).setText(resultData.optString("how"));
		}

		// In edit mode the button reads commit, is red with white text and is selected. Otherwise
		// it reads finished, is grey and is unselected, so onSubmitClick ignores it.
		mSubmitTV.setText(getString(eidtModel ? R.string.commit : R.string.enroll_finish));
		mSubmitTV.setBackgroundResource(eidtModel ? R.drawable.selector_red_job : R.drawable.selector_ignore);
		mSubmitTV.setTextColor(Color.parseColor(eidtModel ? "#ffffff" : "#909090"));
		mSubmitTV.setSelected(eidtModel);
	}

	/**
	 * Holds the chosen option, 0 by default; onSubmitClick and startSaveDataTask read it, and it
	 * is written into resultData after a save.
	 */
	private int dealStatus = 0;

	private void onCheckClick(int index) {
		// Nothing can be chosen before the record has loaded, and once it is complete, options
		// can change only in edit mode.
		if (resultData == null || resultData.optInt("completeStatus") == 1 && !eidtModel) {
			return;
		}

		dealStatus = index;

		if (index == 0) {
			mCheckBringSelfView.setBackgroundResource(R.drawable.icon_gouxuan_fang);
			mCheckEMSView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
			mCheckOtherView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
		} else if (index == 1) {
			mCheckEMSView.setBackgroundResource(R.drawable.icon_gouxuan_fang);
			mCheckBringSelfView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
			mCheckOtherView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
		} else {
			mCheckOtherView.setBackgroundResource(R.drawable.icon_gouxuan_fang);
			mCheckEMSView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
			mCheckBringSelfView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
		}

		// Unlike updateEditIcon, this always uses the edit-mode checked drawable, and the text
		// field is shown only for option 2.
		mContentEditText.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void taskFinished(TaskType taskType, Object returnData, boolean success) {
		super.taskFinished(taskType, returnData, success);

		// Results are handled only when httperror from the base class is false.
		if (!httperror) {
			switch (taskType) {
			case TaskOrMethod_EnrolGetSelfService:
				if (returnData instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) returnData;
					if (jsonObject.has("item")) {
						resultData = jsonObject.optJSONObject("item");
						setupView();
					}
				}
				break;
			case TaskOrMethod_ApiSaveData:
				try {
					// resultData is rewritten to match what was sent, so setupView can draw the
					// completed state without another fetch; isExpire is re-put with its current
					// value, false if absent. eidtModel is cleared before setupView so the icons
					// and button take the non-edit look.
					resultData.put("isExpire", resultData.optBoolean("isExpire"));
					resultData.put("completeStatus", 1);
					resultData.put("dealStatus", dealStatus);
					resultData.put("how", mContentEditText.getText().toString());
					eidtModel = false;
					setupView();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				setResult(RESULT_OK);
				// 申请成功
				Toast.makeText(FileManagementActivity.this, getString(R.string.information_report_toast_submit), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null) {
			mWebView.onCusResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWebView != null) {
			mWebView.onCusPause(FileManagementActivity.this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is hidden, detached from the main layout and cleared before destroy.
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			if (mMainLayout != null) {
				mMainLayout.removeView(mWebView);
			}
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}
}
