/*
 * Loads the delayed-report record and shows either the apply form or the result page in
 * fl_content. It uses the same task as the green-channel page but with request type 2. It parses
 * the response with Gson into a delay-report bean and picks the fragment by whether the bean has
 * an item. replaceFragment shows a result page built from the entered phone, info, time and
 * introduction without another fetch.
 */
package com.module.enrollment.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.google.gson.Gson;
import com.module.enrollment.Bean.GetDelayReportResultBean;
import com.module.enrollment.fragment.DelayReportApplyFragment;
import com.module.enrollment.fragment.DelayReportResultFragment;
import com.zc.bhys.R;

import java.util.HashMap;

/**
 * 延迟报道申请主界面
 */
public class NewComersApplyforDetailsActivity extends NavbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enll_applyfor_details);
		initData();
	}

	private void initData() {
		// The title comes from the intent, unlike the green-channel page, which uses a fixed
		// string.
		titleText(getIntent().getStringExtra("title"));
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", 2);//type=1  绿色通道  type= 2 延迟报到
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetGreenChannel, params, NewComersApplyforDetailsActivity.this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object returnData, boolean success) {
		super.taskFinished(taskType, returnData, success);
		removeDialogCustom();
		// Exception and Error results are shown as a toast and end handling.
		if (returnData instanceof Exception) {
			Toast.makeText(context, ((Exception) returnData).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		} else if (returnData instanceof Error) {
			Toast.makeText(context, ((Error) returnData).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_GetGreenChannel:
			Gson gson = new Gson();
			// Parses String.valueOf of the result with Gson.
			GetDelayReportResultBean bean = gson.fromJson(String.valueOf(returnData), GetDelayReportResultBean.class);
			// With no item the apply form is shown; otherwise the result fragment receives the
			// bean under "result" along with the introduction. Either replaces what fl_content
			// holds, such as the page restored when the activity is recreated.
			if (bean.getItem() == null) {
				DelayReportApplyFragment applyFragment = new DelayReportApplyFragment();
				Bundle applyBundle = new Bundle();
				applyBundle.putString("introduce",bean.getIntroduce());
				applyFragment.setArguments(applyBundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, applyFragment).commitAllowingStateLoss();
			} else {
				Bundle resultBundle = new Bundle();
				resultBundle.putString("introduce",bean.getIntroduce());
				resultBundle.putSerializable("result", bean);
				DelayReportResultFragment resultFragment = new DelayReportResultFragment();
				resultFragment.setArguments(resultBundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, resultFragment).commitAllowingStateLoss();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Switches to a result page built from these values; its bundle carries only the four strings
	 * and no "result" bean. commitAllowingStateLoss lets the swap go through even after state is
	 * saved, but the swap can then be lost if the activity is recreated.
	 */
	public void replaceFragment(String phone, String info, String time,
			String introduce) {
		DelayReportResultFragment resultFragment = new DelayReportResultFragment();
		Bundle bundle = new Bundle();
		bundle.putString("phone", phone);
		bundle.putString("info", info);
		bundle.putString("time", time);
		bundle.putString("introduce", introduce);
		resultFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_content, resultFragment).commitAllowingStateLoss();
	}
}
