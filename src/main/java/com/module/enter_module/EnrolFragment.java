/*
 * Builds the enrolment screen as a list header with the user's card, a next-step banner and two
 * four-column grids of entries, and fills it from the server's enrol-list reply. getHeaderView
 * inflates the header, builds the grids through initData, then picks a view by sign-in state and
 * the isNew flag; only new students start a refresh. OnRefreshListener sends the enrol-list
 * request, and taskFinished passes its reply to setHeaderViewData and setSelfServiceList, which
 * share mDataObj. isFirstLoading ties the two together: it stops onResume from re-requesting
 * before the first reply and lets server entries be appended only once. Grid taps reach
 * onRvItemClick, which acts by entry id and may start the delay-report check, whose reply also
 * comes back through taskFinished.
 */
package com.module.enter_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.helper.UIHelper;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.MapUtil;
import com.common.util.OnRecyclerViewItemClickListener;
import com.common.util.Utils;
import com.common.view.PageListViewPullFragment;
import com.common.view.adapter.ContentAdapter;
import com.common.widget.BaseTransparentDialog;
import com.common.widget.ChooseMapDialog;
import com.common.widget.photo.ImageLoad;
import com.elmevia.model.EventMessage;
import com.module.enrollment.activity.EnrolStepActivity;
import com.module.enrollment.activity.NewComersApplyforDetailsActivity;
import com.module.enrollment.activity.NewcomersInformBookActivity;
import com.module.user_module.view.CommonDialog;
import com.zc.bhys.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrolFragment extends PageListViewPullFragment {
	private static final String ID_GROUP_GUIDE = "group_guide";//学生入学指南
	private static final String ID_GROUP_FLOW = "group_flow";//办理流程
	private static final String ID_GROUP_MAP = "group_map";//地图导航
	private static final String ID_GROUP_YIBAN = "group_yiban";//易班在线学习入口
	
	private static final String ID_GROUP_ONLINE_CONSULTANT = "group_online_consultant";//在线咨询
	private static final String ID_GROUP_DELAY_REPORT = "group_delay_report";//"延迟报到申请"
	private static final String ID_GROUP_GREEN_CHANNEL = "group_green_channel";// 绿色通道申请
	private Context mContext;
	/**
	 * Holds the three fixed entries from initData, followed by any server entries that
	 * setSelfServiceList appends after the first reply.
	 */
	private List<EnrollBean> mSelfServiceList;
	private List<EnrollBean> mEnrolInformationList;

	private RecyclerView mRvEnrolInformation;
	private RecyclerView mRvSelfService;
	private EnrollAdapter mEnrolInformationAdapter;
	private EnrollAdapter mSelfServiceAdapter;
	private View mHeaderView;
	/**
	 * Read once in getHeaderView and used only to choose between the signed-out, non-new and
	 * new-student views.
	 */
	private JSONObject mUserInfoObj;

	/**
	 * Stays true until the first enrol-list reply reaches taskFinished; for non-new or signed-out
	 * users no request is made, so it never turns false and onResume never refreshes.
	 */
	private Boolean isFirstLoading=true;//是否是首次加载



	/**
	 * 初始化用户信息布局
	 *
	 * @param view
	 * @param activity
	 */
	private void userInfoView(View view, Activity activity) {
		// Fills the header only when user info exists; each format string takes exactly one
		// argument. The sign-in button of the signed-out header works either way.
		JSONObject userinfoObj = DataLoader.getInstance().getUserInfoObj();
		// mViewClickListener is a field initialiser, so it is already set when this method runs
		// from getHeaderView.
		view.findViewById(R.id.tv_login).setOnClickListener(mViewClickListener);
		if (userinfoObj != null) {
			ImageLoad.displayImage(activity, userinfoObj.optString("gktx"), (ImageView) view.findViewById(R.id.img_user), ImageLoad.Type.Picture);
			((TextView) view.findViewById(R.id.tv_name)).setText(userinfoObj.optString("xm"));
			String number=String.format(activity.getResources().getString(R.string.enrol_enroll_number),userinfoObj.optString("sfzh"));
			((TextView) view.findViewById(R.id.tv_number)).setText(number);
			((TextView) view.findViewById(R.id.tv_major)).setText(String.format(activity.getResources().getString(R.string.enrol_enroll_major),userinfoObj.optString("zymc")));
			((TextView) view.findViewById(R.id.tv_time)).setText(String.format(activity.getResources().getString(R.string.enrol_enroll_time),DataLoader.getInstance().getSettingConfigKey("report_time")));
			view.findViewById(R.id.group_transact).setOnClickListener(mViewClickListener);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the dialogs and the delay-report screen can be started from callbacks without
		// calling getActivity again.
		mContext = getActivity();
		// Passes false to setRemoreable; OnReMoreListener has no body, so data comes only through
		// OnRefreshListener.
		mListView.setRemoreable(false);
		// Same flag that onReceive sets again when a LoginStateChange broadcast arrives.
		mIsNeedRefresh=true;
	}

	@Override
	public void getHeaderView() {
		mHeaderView = ViewGroup.inflate(mActivity, R.layout.fragment_enrol, null);
		// Stays hidden until taskFinished receives a result, so no half-filled header is shown;
		// signed out, it shows its sign-in prompt at once.
		mHeaderView.setVisibility(View.GONE);
		mListView.addHeaderView(mHeaderView);

		mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
		userInfoView(mHeaderView, mActivity);
		// Must run after the header is inflated, because it looks up both RecyclerViews inside
		// mHeaderView.
		initData(mHeaderView);

		// Signed out, no request is made either. A missing isNew counts as not new. Those users
		// get the notice panel instead of the list, and no request is made.
		if (mUserInfoObj == null) {//未登录
			mHeaderView.setVisibility(View.VISIBLE);
		} else if (!mUserInfoObj.optBoolean("isNew",false)) {//非新生用户
			mListView.setVisibility(View.GONE);
			mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.VISIBLE);
			// Only types 3 and 2 replace the panel text; any other userType keeps the text the
			// layout already has.
			if (mUserInfoObj.optInt("userType")==3){
				((TextView)(mMainLayout.findViewById(R.id.group_old_student).findViewById(R.id.tv_content))).setText(getString(R.string.enrol_enroll_old_student_parent));//家长
			}else if (mUserInfoObj.optInt("userType")==2){
				((TextView)(mMainLayout.findViewById(R.id.group_old_student).findViewById(R.id.tv_content))).setText(getString(R.string.enrol_enroll_old_teacher));//老师
			}
		} else {
			mListView.setVisibility(View.VISIBLE);
			mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.GONE);
			// Only this branch asks for data, so only new students ever reach the enrol-list
			// handling in taskFinished.
			mListView.startRefresh();
		}
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter();
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void OnRefreshListener() {
		// The reply or failure comes back to taskFinished on this fragment with
		// TaskOrMethod_ApiEnrollist.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiEnrollist,
				DataLoader.getInstance().getNewcomersEnrollist(2), this);
	}

	@Override
	public void OnReMoreListener() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// The first onResume comes before any reply and is skipped; after the first list reply,
		// each later resume sends the request again, for example on return from EnrolStepActivity.
		if (!isFirstLoading){
			OnRefreshListener();
		}
	}

	@Override
	protected void eventHandle(EventMessage event) {

	}

	@Override
	protected void onReceive(String action) {
		super.onReceive(action);
		if (action.equalsIgnoreCase("LoginStateChange")) {
			// Only sets the flag; no request is started from here.
			mIsNeedRefresh = true;
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		// Returns before touching any view when the fragment has no activity.
		if (mActivity == null) {
			return;
		}
		if(mHeaderView!=null){
			// Shows the header on any result, success or failure, since getHeaderView hid it for
			// the new-student path.
			mHeaderView.setVisibility(View.VISIBLE);
		}
		if (mListView != null) {
			mListView.complete();
		}
		removeDialogCustom();
		// Either a thrown Exception or an Error as result shows its message and finishes the host
		// activity, so no case in the switch runs.
		if (result instanceof Exception) {
			removeDialogCustom();
			Toast.makeText(mActivity, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		} else if (result instanceof Error) {
			removeDialogCustom();
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}

		switch (taskType) {
			case TaskOrMethod_ApiEnrollist:
				if (result instanceof JSONObject) {
					// A non-object reply leaves mDataObj as it was, and the two setters below
					// still run on that older value.
					mDataObj = (JSONObject) result;
				}
				setHeaderViewData();
				setSelfServiceList();
				// Set after setSelfServiceList, so the first reply is the only one whose server
				// entries are appended.
				isFirstLoading=false;
				break;
			case TaskOrMethod_GetGreenChannel:
				if (result instanceof JSONObject){
					JSONObject object= (JSONObject) result;
					// A reply without delay_report does nothing; a value of 0 shows the waiting
					// dialog, and any other value opens the apply screen with type 2.
					if (object.has("delay_report")){
						int delay =object.optInt("delay_report");
						if (delay==0){//未开启
							showWaitOpenDialog();
						}else {//已开启
							Intent intent =new Intent(mActivity, NewComersApplyforDetailsActivity.class);
							intent.putExtra("type",2);//延迟报到
							intent.putExtra("title", mActivity.getResources().getString(R.string.enrol_enroll_apply));
							mContext.startActivity(intent);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	// ==========================================================================================================

	static class EnrollBean {
		EnrollBean() {
		}

		EnrollBean(String id, Object imgPath, String content) {
			mId = id;
			mImgPath = imgPath;
			mContent = content;
		}

		String mId;
		/**
		 * Either an Integer drawable id or a String image path; ItemHolder.setup chooses how to
		 * load it by that type.
		 */
		Object mImgPath;
		String mContent;
		/**
		 * Fixed entries keep -1; server entries take completeStatus via optInt, which is 0 when
		 * the key is missing, and only a value of 2 blocks the tap in onRvItemClick.
		 */
		int mCompleteStatus=-1;

		public String getId() {
			return mId;
		}

		public void setId(String mId) {
			this.mId = mId;
		}

		public Object getImgPath() {
			return mImgPath;
		}

		public void setImgPath(Object mImgPath) {
			this.mImgPath = mImgPath;
		}

		public String getContent() {
			return mContent;
		}

		public void setContent(String mContent) {
			this.mContent = mContent;
		}

		public int getCompleteStatus() {
			return mCompleteStatus;
		}

		public void setCompleteStatus(int mCompleteStatus) {
			this.mCompleteStatus = mCompleteStatus;
		}
	}

	/**
	 * Keeps the same list object it was given, so entries added to mSelfServiceList show after
	 * notifyDataSetChanged without handing the list over again.
	 */
	static class EnrollAdapter extends RecyclerView.Adapter<BaseViewHolder> {
		private List<EnrollBean> mEnrollList;
		private Context mContext;
		EnrollAdapter(Context mContext, List<EnrollBean> list) {
			this.mContext = mContext;
			this.mEnrollList = list;
		}

		@Override
		public void onBindViewHolder(BaseViewHolder holder, int position) {
			holder.setup(mEnrollList.get(position));
		}

		@Override
		public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ItemHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_newphase_enroll, parent, false));
		}

		@Override
		public int getItemCount() {
			// A null list counts as zero items rather than failing.
			return mEnrollList == null ? 0 : mEnrollList.size();
		}
	}

	/**
	 * The adapter binds through the abstract setup, so it works with any subclass; ItemHolder is
	 * the one onCreateViewHolder creates.
	 */
	abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

		BaseViewHolder(View itemView) {
			super(itemView);
		}
		abstract void setup(EnrollBean enrollBean);
	}

	static class ItemHolder extends BaseViewHolder {
		TextView mTvEnroll;
		ImageView mIvEnroll;
		FrameLayout mFlEnrolItem;
		Context mContext;
		ItemHolder(Context context,View itemView) {
			super(itemView);
			mContext=context;
			mTvEnroll = (TextView) itemView.findViewById(R.id.tv_enroll);
			mIvEnroll = (ImageView) itemView.findViewById(R.id.iv_enroll);
			mFlEnrolItem = (FrameLayout) itemView.findViewById(R.id.fl_enrol_item);
		}

		@Override
		void setup(EnrollBean enrollBean) {
			mTvEnroll.setText(enrollBean.getContent());
			//设置进入图标
			if (enrollBean.getImgPath() instanceof Integer) {
				mIvEnroll.setImageDrawable(
						mIvEnroll.getContext().getResources().getDrawable((Integer) enrollBean.getImgPath()));
			} else {
				ImageLoad.displayImage(mContext, (String) enrollBean.getImgPath(), mIvEnroll, ImageLoad.Type.Normal);
			}
		}
	}

	// ==========================================================================================================
	private void setSelfServiceList() {
		try {
			// Throws JSONException when selfservices is missing or not an array, which the catch
			// below swallows, leaving the list as it was.
			JSONArray suggestsArray = mDataObj.getJSONArray("selfservices");
			int count = suggestsArray.length();
			// An empty array adds nothing, and once isFirstLoading is false, later refreshes skip
			// the append so entries are not duplicated.
			if (count > 0&&isFirstLoading) {
				for (int i = 0; i < count; i++) {
					JSONObject obj = suggestsArray.getJSONObject(i);
					String code = obj.optString("code");
					String name = obj.optString("name");
					int completeStatus=obj.optInt("completeStatus");
					EnrollBean enrollBean = new EnrollBean();
					enrollBean.setId(code);
					enrollBean.setContent(name);
					enrollBean.setCompleteStatus(completeStatus);

					// Maps each known code to a slot, then the slot to an icon; a code outside the
					// four cases keeps -1 and gets no icon.
					int index=-1;
					switch (code){
						case "DGCS_001":
							index=0;
							break;
						case "DGCS_002":
							index=1;
							break;
						case "ZDY_016":
							index=2;
							break;
						case "DGCS_005":
							index=3;
							break;
					}
					switch (index){
						case 0:/*户籍申请*/
							enrollBean.setImgPath(R.drawable.icon_huji);
							break;
						case 1:/*档案接收*/
							enrollBean.setImgPath(R.drawable.icon_dangan);
							break;
						case 2:/*物品快递*/
							enrollBean.setImgPath(R.drawable.icon_wupin);
							break;
						case 3:/*手机卡申领*/
							enrollBean.setImgPath(R.drawable.icon_shoujika);
							break;

					}

					// Appended after the three fixed entries; with four server entries the list
					// holds seven, which the four-column grid lays out as rows of 4 and 3.
					mSelfServiceList.add(enrollBean);
					mSelfServiceAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ==========================================================================================================

	private void initData(View itemView) {
		mRvEnrolInformation = (RecyclerView) itemView.findViewById(R.id.rv_enrol_information);
		mRvSelfService = (RecyclerView) itemView.findViewById(R.id.rv_self_service);

		mEnrolInformationList = new ArrayList<>();

		EnrollBean enrollBean1 = new EnrollBean(ID_GROUP_GUIDE, R.drawable.icon_zhinan,getString(R.string.enrol_enroll_guide));
		mEnrolInformationList.add(enrollBean1);

		EnrollBean enrollBean2 = new EnrollBean(ID_GROUP_FLOW, R.drawable.icon_liucheng,getString(R.string.enrol_enroll_flow));
		mEnrolInformationList.add(enrollBean2);

		EnrollBean enrollBean3 = new EnrollBean(ID_GROUP_MAP, R.drawable.icon_ditu,getString(R.string.enrol_enroll_map));
		mEnrolInformationList.add(enrollBean3);

		mEnrolInformationAdapter = new EnrollAdapter(mActivity, mEnrolInformationList);
		// Four columns for three entries, so this grid fills one row and leaves the last cell
		// empty.
		GridLayoutManager gridLayoutManager1 = new GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false);
		mRvEnrolInformation.setLayoutManager(gridLayoutManager1);
		mRvEnrolInformation.setAdapter(mEnrolInformationAdapter);

		mRvEnrolInformation.addOnItemTouchListener(new OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(int position, RecyclerView.ViewHolder vh) {
				// The position indexes the same list the adapter shows, so it matches the tapped
				// cell.
				onRvItemClick(mEnrolInformationList.get(position), position);
			}
		});

//=========================================================================================================
		mSelfServiceList = new ArrayList<>();

		EnrollBean enrollBean5 = new EnrollBean(ID_GROUP_ONLINE_CONSULTANT, R.drawable.icon_zixun,getString(R.string.enrol_enroll_onlineconsultant));
		mSelfServiceList.add(enrollBean5);

		EnrollBean enrollBean6 = new EnrollBean(ID_GROUP_DELAY_REPORT, R.drawable.icon_yanchi,getString(R.string.enrol_delay_report));
		mSelfServiceList.add(enrollBean6);

		EnrollBean enrollBean7 = new EnrollBean(ID_GROUP_YIBAN, R.drawable.icon_yiban,getString(R.string.enrol_enroll_yiban));
		mSelfServiceList.add(enrollBean7);

		mSelfServiceAdapter = new EnrollAdapter(mActivity, mSelfServiceList);
		GridLayoutManager gridLayoutManager2 = new GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false);
		mRvSelfService.setLayoutManager(gridLayoutManager2);
		mRvSelfService.setAdapter(mSelfServiceAdapter);

		mRvSelfService.addOnItemTouchListener(new OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(int position, RecyclerView.ViewHolder vh) {
				onRvItemClick(mSelfServiceList.get(position), position);
			}
		});
	}
	/**
	 * Public so it can be called outside taskFinished; returns early when the header has not been
	 * inflated yet.
	 */
	public void setHeaderViewData() {
		if (mHeaderView == null) {
			return;
		}
		mHeaderView.findViewById(R.id.group_unlogin).setVisibility(View.GONE);
		mHeaderView.findViewById(R.id.group_usermsg).setVisibility(View.VISIBLE);
		if (mDataObj != null) {
			((TextView) mHeaderView.findViewById(R.id.tv_reminder)).setText(mDataObj.optString("info"));
		}
		((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(String.format(mActivity.getResources().getString(R.string.enrol_enroll_next),""));

		// optJSONObject gives null when nextTache is not an object, so a JSON null leaves only the
		// defaults set above.
		if (mDataObj != null && mDataObj.has("nextTache")) {//nextTache==null没有在线服务步骤
			JSONObject nextTache = mDataObj.optJSONObject("nextTache");
			if (nextTache != null) {
				// When nextTache is absent or null, only the banner text is reset; background,
				// colour, click listener and transact visibility keep what an earlier call set.
				if (nextTache.optBoolean("finish",false)) {
					mHeaderView.findViewById(R.id.group_transact).setVisibility(View.GONE);
					mHeaderView.findViewById(R.id.tv_next_or_finish).setBackgroundResource(R.drawable.bg_enrol_finish);
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setTextColor(Color.parseColor("#2cc0bb"));
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(mActivity.getResources().getString(R.string.enrol_enroll_finish));
					mHeaderView.findViewById(R.id.tv_next_or_finish).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent=new Intent(mActivity, EnrolStepActivity.class);
		                    startActivity(intent);
						}
					});
				} else {
					mHeaderView.findViewById(R.id.group_transact).setVisibility(View.VISIBLE);
					mHeaderView.findViewById(R.id.tv_next_or_finish).setBackgroundResource(R.drawable.bg_enrol_next);
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setTextColor(getResources().getColor(R.color.color_main_tone));
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(String.format(mActivity.getResources().getString(R.string.enrol_enroll_next),nextTache.optString("name")));
					mHeaderView.findViewById(R.id.tv_next_or_finish).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
				}
			}
		}
	}

	private void onRvItemClick(EnrollBean enrollBean, int position) {

		// Checked before the id switch, so a status of 2 shows the waiting dialog whatever the
		// entry is.
		if (enrollBean.getCompleteStatus()==2){//未完成，直接提示
			showWaitOpenDialog();
			return;
		}
		Intent intent = null;

		// Ids outside the five cases, including the server codes, reach default and leave intent
		// null, so nothing starts.
		switch (enrollBean.getId()) {
			case ID_GROUP_GUIDE:
				intent = new Intent(mActivity,NewcomersInformBookActivity.class);
				intent.putExtra("type",2);//不同的地址
				break;
			case ID_GROUP_FLOW:
				intent = new Intent(mActivity, NewcomersInformBookActivity.class);
				intent.putExtra("type",3);//不同的地址
				break;
			case ID_GROUP_MAP:
				// The two package checks give four cases, and the last two dialog flags record
				// which of the two apps is installed: true,true; true,false; false,true. With
				// neither installed, a web page is opened through the intent started at the end.
				if (MapUtil.isAvilible(mActivity, "com.baidu.BaiduMap")){//百度地图客户端
					if (MapUtil.isAvilible(mActivity, "com.autonavi.minimap")){//高德地图客户端
						ChooseMapDialog  dialog = new ChooseMapDialog(mActivity, R.style.transparentFrameWindowStyle,true,true);
						dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						dialog.show();
					}else {//没有高德地图客户端
						ChooseMapDialog  dialog = new ChooseMapDialog(mActivity, R.style.transparentFrameWindowStyle,true,false);
						dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						dialog.show();
					}
				}else {//没有百度地图客户端
					if (MapUtil.isAvilible(mActivity, "com.autonavi.minimap")){//高德地图客户端
						ChooseMapDialog  dialog = new ChooseMapDialog(mActivity, R.style.transparentFrameWindowStyle,false,true);
						dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						dialog.show();
					}else {//都没有
						Uri uri =Uri.parse("https://www.amap.com/place/B00155QVD9");
						intent = new Intent(Intent.ACTION_VIEW,uri);
					}
				}
				break;
			case ID_GROUP_YIBAN:
				onStartLearnClick();
				break;
			case ID_GROUP_DELAY_REPORT:
				// Sends type 2 with the check; the delay_report reply decides in taskFinished
				// whether the apply screen opens.
				HashMap<String,Object> params =new HashMap<String,Object>();
				params.put("type",2);//延迟报到
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetGreenChannel,
						params, this);
				break;
			default:
				break;
			}

		// Only the guide, flow and no-map-app cases set intent; the other cases show dialogs or
		// start a request.
		if (intent != null) {
			mActivity.startActivity(intent);
		}
	}

	private void onStartLearnClick() {
		// Opens the app when its package is installed; otherwise asks before sending the user to
		// the browser page.
		if (Utils.checkApkExist(mActivity, "com.yiban.app")) {
			Utils.forwardOtherApp(mActivity, "com.yiban.app");
		} else {
			showConfirmDialog(getString(R.string.entroll_entrance_education_dialog_install_app_confirm));
		}
	}

	private void showConfirmDialog(String tip) {
		final BaseTransparentDialog confirmdialog = new BaseTransparentDialog(mActivity, R.style.common_dialog);
		View view = View.inflate(mActivity, R.layout.dialog_comfirm_donation, null);
		((TextView) view.findViewById(R.id.tv_tips_content)).setText(tip);
		view.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmdialog.dismiss();
				Utils.startBrowser(mActivity, "http://www.yiban.cn/mobile/index.html");
			}
		});
		view.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmdialog.dismiss();
			}
		});
		// Touches outside do not close it, so only the yes or no button dismisses it.
		confirmdialog.setCanceledOnTouchOutside(false);
		confirmdialog.setView(view);
		confirmdialog.show();
	}

	/**
	 * Shared by the sign-in button and the transact group that userInfoView wires; other view ids
	 * reaching it do nothing.
	 */
	private View.OnClickListener mViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_login:
					UIHelper.presentLoginActivity(mActivity);
					break;
				case R.id.group_transact://直接办理
					Intent intent=new Intent(mActivity, EnrolStepActivity.class);
                    startActivity(intent);
					break;
			}
		}
	};

	private void showWaitOpenDialog() {

		// The builder is final so the button listener can reach the dialog that create builds
		// later.
		final CommonDialog.Builder builder = new CommonDialog.Builder(mContext);
		builder.setContent(getString(R.string.wait_to_open));
		builder.setBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getDialog is checked for null before dismiss in case the button fires when no
				// dialog has been built.
				if (builder.getDialog() != null) {
					builder.getDialog().dismiss();
				}
			}
		});
		builder.setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_confirm, null));
		CommonDialog commonDialog = builder.create();
		commonDialog.show();
	}
}
