/*
 * Shows a new student's enrolment steps. The whole view sits in one header inside a
 * pull-to-refresh list whose adapter is empty. initListView builds that header and starts the
 * first refresh. startTask requests the step list, and taskFinished clears the step layouts and
 * rebuilds them through setupStepIcon. Each step row sends its click to handleClickListener, which
 * picks a screen from the step code; dormMess, filled while the rows are built, goes to the
 * dormitory check-in screen. Once an answer with "items" has arrived, firstloading is false and
 * every onResume requests the steps again.
 */
package com.module.enter_module;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.CommonViewUtil;
import com.common.util.Utils;
import com.common.view.PullToRefreshListView;
import com.common.widget.photo.ImageLoad;
import com.elmevia.model.DefineHandler;
import com.module.enrollment.activity.NewcomersDormitoryCheckInActivity;
import com.module.enrollment.activity.NewcomersFinancePayActivity;
import com.module.enrollment.activity.NewcomersInformBookActivity;
import com.module.enrollment.activity.NewcomersInformationReportActivity;
import com.zc.bhys.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新生注册报道步骤界面
 */
public class EnrolStepActivity extends NavbarActivity {

	/**
	 * 列表数据
	 */
	protected PullToRefreshListView pullToRefreshListView;
	/**
	 * 头部布局
	 */
	protected NewcomersInformation information_rl;

	/*第一次加载*/
	private Boolean firstloading = true;

	/**
	 * 报道步骤内容
	 */
	protected View content_vi;
	/**
	 * 寝室数据
	 */
	private ArrayList<String> dormMess = new ArrayList<String>();

	/**
	 * 设置头部按钮状态
	 */
	protected void setupHeaderView(JSONObject obj) {
		// Whatever the step, the fifth text is hidden and the left button is shown.
		information_rl.setFifthTextVisibility(View.GONE);
		information_rl.setLeftButtonVisibility(View.VISIBLE);
		// A finished next step gets the "finish" text with its own colour and outlined background.
		// Otherwise the step's name is formatted into the "next" string, and the colour and
		// background are left as they are.
		if(obj.optBoolean("finish", false)){
			information_rl.setLeftButtonText(getString(R.string.enrol_enroll_finish));
			information_rl.setLeftButtonTextColour(Color.parseColor("#45C8C4"));
			information_rl.setLeftButtonBackground(R.drawable.shape_newcomers_transparent_blueline);
		}else{
			information_rl.setLeftButtonText(String.format(getString(R.string.enrol_enroll_next), obj.optString("name")));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enrol_step_list);

		titleText(R.string.enrol_enroll_step_handle);

		// initListView has to run before any answer arrives, because taskFinished uses
		// pullToRefreshListView and content_vi.
		initListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate. Because firstloading is still true then, only
		// the refresh started in initListView sends a request. After steps have loaded, coming
		// back from a step screen reloads them.
		if(!firstloading){
			startTask();
		}
	}

	/**
	 *  含有很多HeaderView的ListView
	 *  初始化
	 */
	private void initListView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv);

		// The adapter reports zero rows, so getView is never called. The list only hosts the
		// header and the pull gesture.
		pullToRefreshListView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return 0;
			}

		});

		// Pulling the list down requests the steps again.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				startTask();
			}
		});

		// 报道步骤内容
		content_vi = LayoutInflater.from(context).inflate(R.layout.activity_enroll_step, null);
		// The step area stays hidden until setupStepIcon shows it for an answer that has items.
		content_vi.findViewById(R.id.all_view).setVisibility(View.GONE);
		pullToRefreshListView.addHeaderView(content_vi);

		// 头部布局
		information_rl = (NewcomersInformation) content_vi.findViewById(R.id.information);
		CommonViewUtil.setupUserInformation(this, information_rl, true);
		// Starts the first request, through the same path as a manual pull.
		pullToRefreshListView.startRefresh();
	}


	/**
	 * 网络请求
	 */
	private void startTask() {
		// The answer is handled in taskFinished under TaskOrMethod_ApiEnrollist.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiEnrollist,
				DataLoader.getInstance().getNewcomersEnrollist(1), this);
	}

	/**
	 * 设置步骤统一的View 的点击监听
	 * @param obj　当前对象
	 * @param type 统一类型
	 * @param stepLayout 布局
	 */
	private View setupLiveStepIcon(final JSONObject obj, NewcomersType type, LinearLayout stepLayout){
		// Builds one compact step row: a click goes to handleClickListener, the icon follows the
		// step type, and the status text follows completeStatus. The row is appended to stepLayout
		// and returned so the caller can set its arrow.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_newcomers_check_in_before_item, null);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClickListener(obj);
			}
		});

		if(obj.has("name")){
			((TextView)view.findViewById(R.id.tv_title)).setText(obj.optString("name"));
		}
		// Types not listed keep the layout's default icon. GD_004 and ZDY_014 both use the
		// dormitory icon.
		switch (type){
			case Type_DGCS_001:			//上传户籍
				((ImageView)view.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_huji);
				break;
			case Type_DGCS_002:			//档案上传
				((ImageView)view.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_dangan);
				break;
			case Type_DGCS_004:			//入学登记
				((ImageView)view.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_ruxue);
				break;
			case Type_DGCS_005:			//上传收据卡
				((ImageView)view.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_shoujika);
				break;
			case Type_GD_004:			//入住分配
				((ImageView)view.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_sushe);
				break;
			case Type_SHTH_001:			//采集信息
				((ImageView)view.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_caiji);
				break;
			case Type_ZDY_001:			//领取入学单
				((ImageView)view.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_yuanxi);
				break;
			case Type_ZDY_008:			//缴纳学费及住宿费
				((ImageView)view.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_jiaofei);
				break;
			case Type_ZDY_014:			//入住寝室
				((ImageView)view.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_sushe);
				break;
			case Type_ZDY_016:			//领取物品
				((ImageView)view.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_wupin);
				break;
			case Type_HS_001:			//信息上报
				((ImageView)view.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_xinxi);
				break;
			default:
				break;
		}

		// optInt gives 0 when "completeStatus" is missing, so such a step reads as not finished.
		// Values other than 0 to 2 keep the layout's default status text.
		switch (obj.optInt("completeStatus")) {
			case 0:
				((TextView)view.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_no_finish);
				((TextView)view.findViewById(R.id.item_stutas)).setTextColor(getResources().getColor(R.color.color_main_tone));
				break;
			case 1:
				((TextView)view.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_finish);
				((TextView)view.findViewById(R.id.item_stutas)).setTextColor(getResources().getColor(R.color.wheat));
				break;
			case 2:
				((TextView)view.findViewById(R.id.item_stutas)).setText(R.string.enrol_remain_open);
				((TextView)view.findViewById(R.id.item_stutas)).setTextColor(getResources().getColor(R.color.color_main_tone));
				break;
			default:
				break;
		}
		// Compact rows are 40 dp high, against 45 dp for the open report rows built in
		// setupStepIcon.
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(this, 40)));
		stepLayout.addView(view);
		return view;
	}

	/**
	 * 设置步骤对应的Icon，标题，点击跳转页等
	 * @param statusObj 包含统计状态等数据
	 */
	private void setupStepIcon(JSONObject statusObj) {
		// The step area is shown again here after clearContentView hid it.
		content_vi.findViewById(R.id.all_view).setVisibility(View.VISIBLE);

		if(statusObj.has("info")){
			((TextView)content_vi.findViewById(R.id.tv_checkin_live_hint)).setText(statusObj.optString("info"));
		}
		// "nextTache" drives both the header button and whether the user's barcode is shown. Without
		// it (no online step) the header button keeps its state and the barcode area is hidden.
		final JSONObject nextObj = statusObj.optJSONObject("nextTache");

		// Without a next step the header button keeps the state it had before.
		if(nextObj != null){
			setupHeaderView(nextObj);
		}

		// The caller only calls this method when the answer has "items".
		JSONArray iconArray = statusObj.optJSONArray("items");

		if(nextObj != null && nextObj.optBoolean("isOpen")){
			content_vi.findViewById(R.id.my_bar_code).setVisibility(View.VISIBLE);
			JSONObject dataObj = DataLoader.getInstance().getUserInfoObj();
			// The user's barcode image is loaded only when the stored "barcode" string is
			// non-empty. Otherwise the area is shown without an image.
			if(!dataObj.optString("barcode").isEmpty()){
				ImageLoad.displayImage(context, dataObj.optString("barcode"),
						(ImageView)content_vi.findViewById(R.id.image_code), ImageLoad.Type.Picture);
			}
		}else{
			content_vi.findViewById(R.id.my_bar_code).setVisibility(View.GONE);
		}

		int type;
		Boolean isNow = false;
		// 是否已标记第一个未完成的步骤
		boolean nowFound = false;
		// A non-object entry ends the whole method, so the steps after it are not drawn.
		for (int i = 0; i < iconArray.length(); i++) {
			final JSONObject jsonObj = iconArray.optJSONObject(i);
			if(jsonObj == null){
				return;
			}
			NewcomersType typeConstants = DefineHandler.getNewcomersType(jsonObj.optString("code"));

			/**
			 * 当前为开启状态要展示的内容
			 */
			if(jsonObj.optBoolean("isOpen")){
				// Open steps with isReport 1 get the larger checkbox row in layout_live_step.
				// Other open steps get a compact row in layout_other_step.
				if(jsonObj.optInt("isReport") == 1){
					View view = LayoutInflater.from(this).inflate(R.layout.activity_newcomers_check_in_live_item, null);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleClickListener(jsonObj);
						}
					});
					if(jsonObj.has("name")){
						((TextView)view.findViewById(R.id.tv_title)).setText(jsonObj.optString("name"));
					}
					// Only status 1 shows the ticked box and the blue text. Statuses 0 and 2 show
					// the empty box.
					switch (jsonObj.optInt("completeStatus")) {
						case 0:
							((TextView)view.findViewById(R.id.tv_status)).setText(R.string.enrol_complete_status_no_finish);
							view.findViewById(R.id.View_gou).setBackgroundResource(R.drawable.icon_gouxuan);
							((TextView)view.findViewById(R.id.tv_status)).setTextColor(getResources().getColor(R.color.color_main_tone));
							break;
						case 1:
							((TextView)view.findViewById(R.id.tv_status)).setText(R.string.enrol_complete_status_finish);
							view.findViewById(R.id.View_gou).setBackgroundResource(R.drawable.icon_gouxuan_p);
							((TextView)view.findViewById(R.id.tv_status)).setTextColor(getResources().getColor(R.color.blue_2cc0bb));
							break;
						case 2:
							((TextView)view.findViewById(R.id.tv_status)).setText(R.string.enrol_remain_open);
							view.findViewById(R.id.View_gou).setBackgroundResource(R.drawable.icon_gouxuan);
							((TextView)view.findViewById(R.id.tv_status)).setTextColor(getResources().getColor(R.color.color_main_tone));
							break;
						default:
							break;
					}
					view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(this, 45)));
					((LinearLayout)content_vi.findViewById(R.id.layout_live_step)).addView(view);
				}else{
					setupLiveStepIcon(jsonObj, typeConstants, (LinearLayout)content_vi.findViewById(R.id.layout_other_step));
				}
				/**
				 * 当前为未开启状态要展示的内容
				 */
			}else{
				View view;
				// Among steps that are not open, only the first one with status 0 is marked
				// current. For example, statuses [1, 0, 0] mark only the second. The mark is used
				// up even when that step's transactType is not 1, and then no arrow is shown.
				if(jsonObj.optInt("completeStatus") == 0 && !nowFound){
					isNow = true;
					nowFound = true;
				}else{
					isNow = false;
				}
				type = jsonObj.optInt("transactType");
				// transactType 1 goes to layout_live_step under the "ahead of schedule" title,
				// where the arrow follows isNow. Any other value goes to layout_other_step under
				// the "work site" title, with no arrow.
				if(type == 1){
					((TextView)content_vi.findViewById(R.id.step_title_one)).setText(R.string.enrol_ahead_of_schedule);
					view = setupLiveStepIcon(jsonObj, typeConstants, (LinearLayout)content_vi.findViewById(R.id.layout_live_step));
					view.findViewById(R.id.left_jiantou).setVisibility(isNow ? View.VISIBLE : View.GONE);
				}else{
					((TextView)content_vi.findViewById(R.id.step_title_two)).setText(R.string.enrol_work_site);
					view = setupLiveStepIcon(jsonObj, typeConstants, (LinearLayout)content_vi.findViewById(R.id.layout_other_step));
					view.findViewById(R.id.left_jiantou).setVisibility(View.GONE);
				}
			}
			/**
			 * 保存寝室数据
			 */
			if(typeConstants == NewcomersType.Type_GD_004){
				// dormMess holds [id, code] of the first GD_004 step. It is never cleared, so
				// later refreshes keep those first values.
				if(dormMess.size() <= 0){
					dormMess.add(jsonObj.optString("id"));
					dormMess.add(jsonObj.optString("code"));
				}
			}
		}

	}

	/**
	 * 设置点击事件的监听
	 * @param obj
	 */
	private void handleClickListener(JSONObject obj){

		// Steps with status 2 open no screen and go to showWaitOpenDialog instead.
		if(obj.optInt("completeStatus") == 2){
			showWaitOpenDialog();
			return;
		}

		Intent intent = null;
		NewcomersType typeConstants = DefineHandler.getNewcomersType(obj.optString("code"));
		// Codes without a target screen leave intent null, so clicking them does nothing.
		switch (typeConstants) {
			case Type_DGCS_001:			//上传户籍
				break;
			case Type_DGCS_002:			//档案上传
				break;
			case Type_DGCS_004:			//入学登记
				break;
			case Type_DGCS_005:			//上传收据卡
				break;
			case Type_GD_004:			//入住分配
				break;
			case Type_SHTH_001:			//采集信息
				break;
			case Type_ZDY_001:			//领取入学单
				intent = new Intent(EnrolStepActivity.this, NewcomersInformBookActivity.class);
				intent.putExtra("id", obj.optString("id"));
				intent.putExtra("code", obj.optString("code"));
				intent.putExtra("completeStatus", obj.optInt("completeStatus"));
				intent.putExtra("title", getString(R.string.enrol_title1));
				break;
			case Type_ZDY_008:			//缴纳学费及住宿费
				intent = new Intent(EnrolStepActivity.this, NewcomersFinancePayActivity.class);
				intent.putExtra("id", obj.optString("id"));
				intent.putExtra("code", obj.optString("code"));
				intent.putExtra("title", obj.optString("name"));
				break;
			case Type_ZDY_014:			//入住寝室
				intent = new Intent(EnrolStepActivity.this, NewcomersDormitoryCheckInActivity.class);
				intent.putExtra("title", getString(R.string.enrol_title4));
				intent.putExtra("id", obj.optString("id"));
				intent.putExtra("code", obj.optString("code"));
				intent.putExtra("completeStatus", obj.optInt("completeStatus"));
				// Passes the [id, code] pair saved while the rows were built. It is empty if no
				// GD_004 step appeared.
				intent.putStringArrayListExtra("dormMess", dormMess);
				break;
			case Type_ZDY_016:			//领取物品
				break;
			case Type_HS_001:			//信息上报
				intent = new Intent(EnrolStepActivity.this, NewcomersInformationReportActivity.class);
				intent.putExtra("id", obj.optString("id"));
				intent.putExtra("code", obj.optString("code"));
				intent.putExtra("completeStatus", obj.optInt("completeStatus"));
				intent.putExtra("intro", obj.optString("intro"));
				break;
			default:
				break;
		}
		if(intent != null){
			// All step screens start with request code 12010. Coming back runs onResume, which
			// reloads the steps once firstloading is false.
			startActivityForResult(intent, 12010);
		}
	}


	/**
	 * 清空创建步骤时对应的内容
	 */
	private void clearContentView() {
		// Both step layouts are emptied so a refresh does not append its rows after the old ones.
		// The header button and the barcode area are not reset here.
		content_vi.findViewById(R.id.all_view).setVisibility(View.GONE);
		((LinearLayout)content_vi.findViewById(R.id.layout_live_step)).removeAllViews();
		((LinearLayout)content_vi.findViewById(R.id.layout_other_step)).removeAllViews();
	}

	@Override
	public void taskFinished(TaskType taskType, Object data, boolean isSuccess) {
		super.taskFinished(taskType, data, isSuccess);
		removeDialogCustom();
		// The pull indicator stops for every answer. Null or Error results return here, before
		// clearContentView, so the steps drawn last time stay on screen.
		pullToRefreshListView.complete();
		if (data == null) {
			return;
		} else if (data instanceof Error) {
			// An Error result is shown as a short toast of its message.
			Toast.makeText(EnrolStepActivity.this, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType) {
			/**
			 * 　报道步骤
			 */
			case TaskOrMethod_ApiEnrollist:
				// The layouts are cleared before "items" is checked. An answer without items
				// leaves the step area hidden and empty, and firstloading unchanged.
				clearContentView();
				if (data instanceof JSONObject) {
					JSONObject tempObj = (JSONObject) data;
					if (tempObj.has("items")) {
						firstloading = false;
						setupStepIcon(tempObj);
					}
				}
				break;
			default:
				break;
		}
	}

	private void showWaitOpenDialog() {
	}

}
