/*
 * Loads the green-channel record (request type 1) and fills fl_content with either the apply form
 * or the result page. taskFinished parses the response with Gson, keeps the introduction text in
 * mIntroduceStr and picks the fragment by whether the record has an item. The two public
 * replaceFragment methods switch between form and result without a new fetch. One builds a result
 * page from entered values and photos; the other rebuilds the empty form from the saved
 * introduction.
 */
package com.module.enrollment.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.google.gson.Gson;
import com.module.enrollment.Bean.GetGreenChannelResultBean;
import com.module.enrollment.fragment.GreenChannelApplyFragment;
import com.module.enrollment.fragment.GreenChannelApplyResultFragment;
import com.zc.bhys.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 绿色通道申请页面
 */
public class GreenChannelApplyActivity extends NavbarActivity {
	/**
	 * Holds the introduction from the last fetch, which replaceFragment() passes to a new apply
	 * form; it is null until a fetch succeeds.
	 */
	private String mIntroduceStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_green_channel_apply);
		initData();
	}

	private void initData() {
		titleText(R.string.enrol_enroll_apply);
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", 1);//type=1  绿色通道  type= 2 延迟报到
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetGreenChannel, params, GreenChannelApplyActivity.this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object returnData, boolean success) {
		super.taskFinished(taskType, returnData, success);
		removeDialogCustom();
		// Exceptions and Errors are shown as a toast and end handling; all other results go to the
		// switch.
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
			// The result is turned back into text with String.valueOf and parsed by Gson into the
			// bean.
			GetGreenChannelResultBean bean = gson.fromJson(String.valueOf(returnData), GetGreenChannelResultBean.class);
			mIntroduceStr = bean.getIntroduce();
			// With no item the apply form is shown; otherwise the result fragment receives the
			// whole bean under "result". Either replaces what fl_content holds, such as the page
			// restored when the activity is recreated.
			if (bean.getItem() == null) {
				GreenChannelApplyFragment applyFragment = new GreenChannelApplyFragment();
				Bundle applyBundle = new Bundle();
				applyBundle.putString("introduce", bean.getIntroduce());
				applyFragment.setArguments(applyBundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, applyFragment).commitAllowingStateLoss();
			} else {
				Bundle resultBundle = new Bundle();
				resultBundle.putString("introduce", bean.getIntroduce());
				resultBundle.putSerializable("result", bean);
				GreenChannelApplyResultFragment resultFragment = new GreenChannelApplyResultFragment();
				resultFragment.setArguments(resultBundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, resultFragment).commitAllowingStateLoss();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Builds a result page from the values passed in rather than from a fetched bean; the photos
	 * go under "bitmapList", which onSaveInstanceState removes.
	 */
	public void replaceFragment(String money, String phone, String info, String introduce, ArrayList<Bitmap> bitMapList) {
		GreenChannelApplyResultFragment resultFragment = new GreenChannelApplyResultFragment();
		Bundle bundle = new Bundle();
		bundle.putString("money", money);
		bundle.putString("phone", phone);
		bundle.putString("info", info);
		bundle.putString("introduce", introduce);
		bundle.putParcelableArrayList("bitmapList", bitMapList);
		resultFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, resultFragment).commitAllowingStateLoss();
	}

	/**
	 * The photos passed to a result page are left out of the saved state, which they could
	 * overflow; a recreated activity loads the record again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
		if (fragment != null && fragment.getArguments() != null) {
			fragment.getArguments().remove("bitmapList");
		}
		super.onSaveInstanceState(outState);
	}

	public void replaceFragment() {
		GreenChannelApplyFragment applyFragment = new GreenChannelApplyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("introduce", mIntroduceStr);
		applyFragment.setArguments(bundle);
		// Unlike the other swaps, this uses commit(), which throws IllegalStateException once the
		// activity's state has been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, applyFragment).commit();
	}
}
