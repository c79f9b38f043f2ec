/*
 * Shows the enrollment screen: a header with the signed-in user's details and next enrollment
 * step, a fixed grid of information tiles, and a grid of self-service tiles built from the server.
 * getHeaderView builds the header and uses the cached user info to decide whether the user is new.
 * Only for new users does it start a refresh. OnRefreshListener then requests the enrollment list,
 * and taskFinished passes the result to setHeaderViewData and setSelfServiceList. Both grids use
 * EnrollAdapter over EnrollBean lists, and a tap in either goes to onRvItemClick, which picks an
 * activity, dialog or request from the bean's code. isFirstLoading is cleared after the first list
 * result and controls both the one-time filling of the self-service grid and the re-request on
 * each later onResume.
 */
package com.module.enrollment.fragment;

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
import com.common.util.OnRecyclerViewItemClickListener;
import com.common.util.Utils;
import com.common.view.PageListViewPullFragment;
import com.common.view.adapter.ContentAdapter;
import com.common.widget.BaseTransparentDialog;
import com.common.widget.ChooseMapDialog;
import com.common.widget.photo.ImageLoad;
import com.elmevia.WebViewActivity;
import com.elmevia.model.DefineHandler;
import com.elmevia.model.EventMessage;
import com.module.enrollment.activity.AccountHandleActivity;
import com.module.enrollment.activity.EnrolStepActivity;
import com.module.enrollment.activity.FileManagementActivity;
import com.module.enrollment.activity.GreenChannelApplyActivity;
import com.module.enrollment.activity.InfoActivity;
import com.module.enrollment.activity.NewComersApplyforDetailsActivity;
import com.module.enrollment.activity.PhoneCardActivationActivity;
import com.module.enrollment.activity.PurchaseGoodsActivity;
import com.module.enrollment.utils.MapUtil;
import com.module.service_module.OnlineConsultActivity;
import com.module.user_module.view.CommonDialog;
import com.zc.bhys.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新生模块
 *
 */
public class EnrolFragment extends PageListViewPullFragment {

    /**
     * Grid for the three fixed tiles built in initData (guide, flow, map); it lives inside
     * mHeaderView, not in mListView's rows.
     */
    private RecyclerView mRvEnrolInformation;
    private RecyclerView mRvSelfService;
    /**
     * Backing list shared by reference with mEnrolInformationAdapter; its click listener indexes
     * into it with the tapped position.
     */
    private List<EnrollBean> mEnrolInformationList;
    private EnrollAdapter mEnrolInformationAdapter;

    /**
     * Filled only by setSelfServiceList from the "selfservices" array, and only on the first list
     * result; initData clears it.
     */
    private List<EnrollBean> mSelfServiceList;
    private EnrollAdapter mSelfServiceAdapter;

    // 是否第一次加载
    private Boolean isFirstLoading = true;

    /**
     * Cached user JSON. getHeaderView replaces null with an empty object, so the optBoolean/optInt
     * reads below never see null.
     */
    private JSONObject mUserInfoObj;


    /**
     * Shared by the header's "transact" group and its login text. userInfoView attaches it only
     * when user info exists.
     */
    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.group_transact:
                    Intent intent = new Intent(mActivity, EnrolStepActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_login:
                    UIHelper.presentLoginActivity(mActivity);
                    break;
            }
        }
    };
    /**
     * Codes for the built-in tiles. onRvItemClick switches on them in the same switch as the
     * server's self-service codes, so they must not clash with those.
     */
    private static final String ID_GROUP_DELAY_REPORT = "group_delay_report";
    private static final String ID_GROUP_FLOW = "group_flow";
    private static final String ID_GROUP_GREEN_CHANNEL = "group_green_channel";
    private static final String ID_GROUP_GUIDE = "group_guide";
    private static final String ID_GROUP_MAP = "group_map";
    private static final String ID_GROUP_ONLINE_CONSULTANT = "group_online_consultant";
    private static final String ID_GROUP_YIBAN = "group_yiban";

    /**
     * Fills the header's user area from DataLoader's user info and does nothing when it is null.
     * The format resources each take one value: ID number ("sfzh"), major ("zymc"), and the
     * "report_time" setting. The second parameter shadows the fragment's mActivity field.
     */
    private void userInfoView(View view, Activity mActivity) {
        JSONObject userinfo = DataLoader.getInstance().getUserInfoObj();
        if (userinfo != null) {
            ImageLoad.displayImage(mActivity, userinfo.optString("gktx"),
                    (ImageView) view.findViewById(R.id.img_user), ImageLoad.Type.Picture);
            ((TextView) view.findViewById(R.id.tv_name)).setText(userinfo.optString("xm"));
            String cardContent = String.format(
                    mActivity.getResources().getString(
                            R.string.enrol_inform_book_number), userinfo
                            .optString("sfzh"));
            ((TextView) view.findViewById(R.id.tv_number)).setText(cardContent);
            ((TextView) view.findViewById(R.id.tv_major)).setText(String.format(
                    mActivity.getResources().getString(
                            R.string.enrol_enroll_major), userinfo
                            .optString("zymc")));
            ((TextView) view.findViewById(R.id.tv_time)).setText(String.format(
                    mActivity.getResources().getString(
                            R.string.enrol_enroll_time), DataLoader.getInstance().getSettingConfigKey("report_time")));
            // These listeners are only wired inside the non-null branch, so with no user info the
            // login and transact views get no click handler here.
            view.findViewById(R.id.tv_login).setOnClickListener(mViewClickListener);
            view.findViewById(R.id.group_transact).setOnClickListener(mViewClickListener);
        }
    }

    @Override
    protected void eventHandle(EventMessage msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load-more is switched off; OnReMoreListener below is empty to match.
        mListView.setRemoreable(false);
         // Raised here and again by onReceive on a login change; the flag is read by the base
         // class.
         mIsNeedRefresh = true;//设置是否需要填充数据
    }
    private View mHeaderView;
    @Override
    public void getHeaderView() {
        // The whole enrollment layout is added as a list header. It stays hidden until
        // taskFinished makes it visible after any task result, so a half-filled header is never
        // shown.
        mHeaderView = ViewGroup.inflate(mActivity, R.layout.fragment_enrol, null);
        mHeaderView.setVisibility(View.GONE);
        mListView.addHeaderView(mHeaderView);
        // This is read again after userInfoView. With nobody signed in it is empty, so the notice
        // is shown and no list request starts.
        mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
        if (mUserInfoObj == null) {
            mUserInfoObj = new JSONObject();
        }
        // Order matters: userInfoView and initData must run before the new/old branch, because the
        // branch may start a refresh, and setSelfServiceList needs mSelfServiceList and its
        // adapter to exist.
        userInfoView(mHeaderView, mActivity);
        initData(mHeaderView);

        // A missing or false "isNew" takes the notice path: the list is hidden, the old-student
        // panel is shown, and no request is made.
        if(!mUserInfoObj.optBoolean("isNew", false)){//老生
            mListView.setVisibility(View.GONE);
            mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.VISIBLE);

            // userType 3 and 2 each replace the panel text with their own string; any other value
            // keeps the layout's default text.
            if(mUserInfoObj.optInt("userType")==3 ){
                ((TextView)mMainLayout.findViewById(R.id.group_old_student).findViewById(R.id.tv_content))
                        .setText(getString(R.string.enrol_enroll_old_student_parent));
            }else if (mUserInfoObj.optInt("userType")==2){
                ((TextView)mMainLayout.findViewById(R.id.group_old_student).findViewById(R.id.tv_content))
                        .setText(getString(R.string.enrol_enroll_old_teacher));
            }

        }else{//新生
            mListView.setVisibility(View.VISIBLE);
            mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.GONE);
            // Only new users reach a network request from here; the refresh completes through
            // OnRefreshListener and then taskFinished.
            mListView.startRefresh();
        }
    }

    @Override
    public void getAdapter() {
        // The list itself holds no rows of its own; everything visible is in the header, so a
        // plain ContentAdapter is enough.
        mListAdapter = new ContentAdapter();
    }

    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void OnRefreshListener() {
        // Passes this fragment as the callback, so the response arrives in taskFinished under
        // TaskOrMethod_ApiEnrollist; the request is built by getNewcomersEnrollist(2).
        DataLoader.getInstance().startTaskForResult(
                TaskType.TaskOrMethod_ApiEnrollist,
                DataLoader.getInstance().getNewcomersEnrollist(2), this);

    }

    @Override
    public void OnReMoreListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because the initial load comes from getHeaderView. Once a
        // list result has arrived, every resume asks again, so header text and step state update
        // after returning from a step activity.
        if (!isFirstLoading) {
            OnRefreshListener();
        }
    }

    @Override
    protected void onReceive(String action) {
        super.onReceive(action);
        // Only the "LoginStateChange" action matters here, compared without regard to case; any
        // other action just goes to the superclass.
        if(action.equalsIgnoreCase("LoginStateChange")){
            mIsNeedRefresh = true;
        }
    }

    @Override
    public void taskFinished(TaskType taskType, final Object result,
                             boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        // Results can arrive after the fragment is detached; everything below needs mActivity.
        if (mActivity == null) {
            return;
        }
        // Runs before the error checks, so the header is shown, the pull state completed and the
        // progress dialog removed, whether the task worked or not.
        if (mHeaderView != null) {
            mHeaderView.setVisibility(View.VISIBLE);
        }
        if (mListView != null) {
            mListView.complete();
        }
        removeDialogCustom();
        // A failed result (Exception or Error) shows its message and closes the host activity. A
        // failed first load therefore never leaves an empty enrollment screen.
        if (result instanceof Exception) {
            Toast.makeText(mActivity, ((Exception) result).getMessage(), Toast.LENGTH_SHORT)
                    .show();
            getActivity().finish();
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT)
                    .show();
            getActivity().finish();
            return;
        }
        // Two task types come back here: the list request from OnRefreshListener and the
        // green-channel request started by the delay-report tile.
        switch (taskType) {
            case TaskOrMethod_ApiEnrollist:
                if (result instanceof JSONObject) {
                    // A non-JSONObject result keeps the previous mDataObj, and the two setters
                    // below still run on it.
                    mDataObj = (JSONObject) result;
                }
               setHeaderViewData();
               setSelfServiceList();
                // Cleared only after the first successful list result. From then on
                // setSelfServiceList adds nothing and onResume re-requests.
                isFirstLoading = false;
                break;
            case TaskOrMethod_GetGreenChannel:
                if(result instanceof JSONObject){
                    // Opens the apply-details screen with type 2 and the apply title, the same
                    // type sent in the request. If "delay_report" is present and equals 0, the
                    // wait dialog is also shown.
                    Intent greenChannel = new Intent(mActivity, NewComersApplyforDetailsActivity.class);
                    greenChannel.putExtra("type", 2);
                    greenChannel.putExtra("title", mActivity.getResources().getString(
                            R.string.enrol_enroll_apply));
                    mActivity.startActivity(greenChannel);
                    JSONObject jsonObject=(JSONObject)result;
                    if(jsonObject.has("delay_report")&&jsonObject.optInt("delay_report")==0){
                        showWaitOpenDialog();
                    }
                }
                break;

        }
    }


    /**
     * Shows a one-button notice built from the wait_to_open string. It is used both for tiles with
     * completeStatus 2 and for a zero "delay_report" flag.
     */
    private void showWaitOpenDialog() {
        // The builder is final so the button listener can reach the dialog that create() makes
        // later. The null check guards a click before getDialog has a value.
        final CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
        builder.setContent(getString(R.string.wait_to_open)).setBtn(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(builder.getDialog()!=null){
                    builder.getDialog().dismiss();
                }
            }
        }).setContentView(LayoutInflater.from(mActivity).inflate(R.layout.dialog_confirm, null));
        builder.create().show();
    }

    /**
     * Turns the response's "selfservices" array into self-service tiles. A missing array throws
     * JSONException, which is caught and logged, leaving the grid as it was.
     */
    private void setSelfServiceList() {
        try{

            JSONArray selfServices=mDataObj.getJSONArray("selfservices");
            int length=selfServices.length();
            if(length>0){
                // Tiles are built once. Later refreshes keep the first response's tiles, names and
                // completeStatus values.
                if (isFirstLoading) {
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = selfServices.getJSONObject(i);
                        String code = obj.optString("code");
                        String name = obj.optString("name");
                        String id = obj.optString("id");
                        // optInt gives 0 when "completeStatus" is absent; onRvItemClick treats
                        // only 2 as not yet open.
                        int completeStatus = obj.optInt("completeStatus");
                        EnrollBean bean = new EnrollBean();
                        bean.setId(id);
                        bean.setmCode(code);
                        bean.setContent(name);
                        bean.setmIntro(obj.optString("intro"));
                        bean.setCompleteStatus(completeStatus);

                        // Only these five codes get a bundled icon. Other codes keep a null image,
                        // which ItemHolder.setup sends to the image loader branch.
                        switch (code) {
                            case "DGCS_001"://户籍办理
                                bean.setImgPath(R.drawable.icon_huji);
                                break;
                            case "DGCS_002"://档案迁移
                                bean.setImgPath(R.drawable.icon_dangan);
                                break;
                            case "ZDY_016"://购买物品
                                bean.setImgPath(R.drawable.icon_wupin);
                                break;
                            case "DGCS_005"://实名手机卡激活
                                bean.setImgPath(R.drawable.icon_shoujika);
                                break;
                            case "LSCS_001"://学生证提交
                                bean.setImgPath(R.drawable.icon_student);
                                break;

                        }


                        // The adapter shares this list, so each add followed by
                        // notifyDataSetChanged makes the tile appear.
                        mSelfServiceList.add(bean);
                        mSelfServiceAdapter.notifyDataSetChanged();

                    }
                }

            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Resets both tile lists, adds the three fixed info tiles, and sets up both four-column grids
     * and their tap routing. The self-service grid starts empty until the first list result fills
     * it.
     */
    private void initData(View view) {
        if (mEnrolInformationList != null) {
            mEnrolInformationList.clear();
        } else {
            mEnrolInformationList = new ArrayList<>();
        }
        if(mSelfServiceList!=null){
            mSelfServiceList.clear();
        }else{
           mSelfServiceList=new ArrayList<>();
        }

        mRvEnrolInformation = (RecyclerView) view.findViewById(R.id.rv_enrol_information);
        mRvSelfService=(RecyclerView)view.findViewById(R.id.rv_self_service);

        // These beans use the constructor that leaves completeStatus at -1, so the fixed tiles
        // never trigger the wait dialog.
        EnrollBean newPhaseGuideBean = new EnrollBean(ID_GROUP_GUIDE, R.drawable.icon_zhinan, getString(R.string.enrol_enroll_guide));
        mEnrolInformationList.add(newPhaseGuideBean);
        EnrollBean newPhaseFlowBean = new EnrollBean(ID_GROUP_FLOW, R.drawable.icon_liucheng, getString(R.string.enrol_enroll_flow));
        mEnrolInformationList.add(newPhaseFlowBean);
        EnrollBean newPhaseMapBean = new EnrollBean(ID_GROUP_MAP, R.drawable.icon_ditu, getString(R.string.enrol_enroll_map));
        mEnrolInformationList.add(newPhaseMapBean);

        mEnrolInformationAdapter = new EnrollAdapter(mActivity, mEnrolInformationList);
        // Each grid gets its own GridLayoutManager; a layout manager cannot be shared between two
        // RecyclerViews.
        GridLayoutManager manager = new GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false);
        mRvEnrolInformation.setLayoutManager(manager);
        mRvEnrolInformation.setAdapter(mEnrolInformationAdapter);

        // The listener gives an adapter position, which is looked up in the same list the adapter
        // was built on. The bean and the index then go to onRvItemClick.
        mRvEnrolInformation.addOnItemTouchListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, RecyclerView.ViewHolder vh) {
                onRvItemClick(mEnrolInformationList.get(position),position);
            }
        });

        // Bound to the currently empty mSelfServiceList; setSelfServiceList later adds to that
        // same list object.
        mSelfServiceAdapter=new EnrollAdapter(mActivity,mSelfServiceList);
        GridLayoutManager manager1 = new GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false);
        mRvSelfService.setLayoutManager(manager1);
        mRvSelfService.setAdapter(mSelfServiceAdapter);
        mRvSelfService.addOnItemTouchListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int i, RecyclerView.ViewHolder viewHolder) {
                onRvItemClick(mSelfServiceList.get(i),i);
            }
        });


    }

    /**
     * 根据接口返回的数据进行具体的展示
     */
    public void setHeaderViewData() {
        // This can be called before getHeaderView has run; then there is nothing to fill.
        if (mHeaderView == null) {
            return;
        }
        // Any list result counts as signed in here: the logged-out group is hidden and the user
        // group shown.
        mHeaderView.findViewById(R.id.group_unlogin).setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.group_usermsg).setVisibility(View.VISIBLE);
        if(mDataObj!=null){
            ((TextView)mHeaderView.findViewById(R.id.tv_reminder)).setText(mDataObj.optString("info"));
        }

        ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(String.format(
                mActivity.getResources().getString(R.string.enrol_enroll_next), ""));
        // The step label is first set to the "next" format with an empty name. If "nextTache" is
        // missing or not an object, it stays that way with its current style and listener.
        if(mDataObj!=null&&mDataObj.has("nextTache")){
            JSONObject obj = mDataObj.optJSONObject("nextTache");
            if(obj!=null){
                // finish=true: the transact group is hidden, and the label shows the finished text
                // in the finished style and opens the step list. Otherwise the label shows "next"
                // with nextTache's name, e.g. name "N" fills the single format slot.
                if(obj.optBoolean("finish", false)){
                    mHeaderView.findViewById(R.id.group_transact).setVisibility(View.GONE);
                    mHeaderView.findViewById(R.id.tv_next_or_finish).setBackgroundResource(R.drawable.bg_enrol_finish);
                    ((TextView)mHeaderView.findViewById(R.id.tv_next_or_finish)).setTextColor(Color.parseColor("#2cc0bb"));
                    ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(
                            mActivity.getResources().getString(R.string.enrol_enroll_finish));
                    mHeaderView.findViewById(R.id.tv_next_or_finish).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mIntent = new Intent(mActivity, EnrolStepActivity.class);
                            startActivity(mIntent);
                        }
                    });
                }else{
                    mHeaderView.findViewById(R.id.group_transact).setVisibility(View.VISIBLE);
                    mHeaderView.findViewById(R.id.tv_next_or_finish).setBackgroundResource(R.drawable.bg_enrol_next);
                    ((TextView)mHeaderView.findViewById(R.id.tv_next_or_finish)).setTextColor(getResources().getColor(R.color.color_main_tone));
                    ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(String.format(
                            mActivity.getResources().getString(R.string.enrol_enroll_next), obj.optString("name")));
                    // Tapping the label in the not-finished state does nothing; the separate
                    // transact group opens the steps instead.
                    mHeaderView.findViewById(R.id.tv_next_or_finish).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Routes a tile tap by its code. Most cases only build an Intent that is started at the end;
     * the others open a dialog, start a request or launch a screen themselves, and leave intent
     * null.
     */
    private void onRvItemClick(EnrollBean enrollBean, int position) {
        // Status 2 blocks every code, built-in or server-supplied, and shows the wait dialog
        // instead.
        if(enrollBean.getCompleteStatus()==2){
            showWaitOpenDialog();
        }else{
            Intent intent = null;
            String code = enrollBean.getmCode();
            String id=enrollBean.getId();
            switch (code) {
                case ID_GROUP_GUIDE :// 新生指南
                    intent = new Intent(mActivity, InfoActivity.class);
                    intent.putExtra("type", 2);
                    break;
                case ID_GROUP_FLOW:// 新生流程
                    intent = new Intent(mActivity, InfoActivity.class);
                    intent.putExtra("type", 3);
                    break;
                // MapUtil.isAvilible is checked for two map app packages. Both installed gives the
                // chooser dialog flags (true, true), only the first (true, false), only the second
                // (false, true). With neither installed, a fixed place page opens through
                // ACTION_VIEW.
                case ID_GROUP_MAP:

                    if(MapUtil.isAvilible(mActivity, "com.baidu.BaiduMap") && MapUtil.isAvilible(mActivity,"com.autonavi.minimap")){
                        ChooseMapDialog chooseMapDialog = new ChooseMapDialog(mActivity, R.style.transparentFrameWindowStyle, true, true);
                        chooseMapDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        chooseMapDialog.show();
                    }else if(MapUtil.isAvilible(mActivity, "com.baidu.BaiduMap")){
                        ChooseMapDialog chooseMapDialog = new ChooseMapDialog(mActivity, R.style.transparentFrameWindowStyle, true, false);
                        chooseMapDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        chooseMapDialog.show();
                    }else if (MapUtil.isAvilible(mActivity,"com.autonavi.minimap")) {
                        ChooseMapDialog chooseMapDialog = new ChooseMapDialog(mActivity, R.style.transparentFrameWindowStyle, false,true);
                        chooseMapDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        chooseMapDialog.show();
                    }else{
                        Uri uri = Uri.parse("https://www.amap.com/place/B0FFGXH7DO");
                        intent = new Intent(Intent.ACTION_VIEW,uri);
                    }

                    break;
                case ID_GROUP_ONLINE_CONSULTANT://在线咨询
                    intent=new Intent(mActivity, OnlineConsultActivity.class);
                    intent.putExtra("resourceType", 13);
                    intent.putExtra("typeNum",DefineHandler.QAType_RXBL);
                    break;
                case ID_GROUP_YIBAN://入学报到
                    onStartLearnClick();
                    break;
                // The progress dialog is shown before the request; taskFinished removes it when
                // the TaskOrMethod_GetGreenChannel result comes back, with request type 2.
                case ID_GROUP_DELAY_REPORT://延期报到
                    showDialogCustom();
                    HashMap<String,Object>reqParem=new HashMap<>();
                    reqParem.put("type",2);
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_GetGreenChannel,
                            reqParem,this
                    );
                    break;
                case ID_GROUP_GREEN_CHANNEL://绿色通道
                    intent = new Intent(mActivity, GreenChannelApplyActivity.class);
                    intent.putExtra("title", mActivity.getResources().getString(
                            R.string.enrol_enroll_apply));
                    break;
                // The title is read from mSelfServiceList at the tapped position. For a tap in the
                // self-service grid this is the same bean as enrollBean.
                case "DGCS_001" :
                    intent = new Intent(mActivity, AccountHandleActivity.class); // 户籍办理
                    intent.putExtra("title", mSelfServiceList.get(position).getContent());
                    intent.putExtra("code",code);
                    intent.putExtra("id",id);
                    break;
                case "DGCS_002" :
                    intent = new Intent(mActivity, FileManagementActivity.class); // 档案文档
                    intent.putExtra("title", mSelfServiceList.get(position).getContent());
                    intent.putExtra("code",code);
                    intent.putExtra("id",id);
                    break;
                // These two codes start their screens through static helpers given the title, code
                // and id, so intent stays null.
                case "ZDY_016":
                    PurchaseGoodsActivity.startPurchaseGoodsActivity(mActivity,mSelfServiceList.get(position).getContent(),code,id);
                    break;
                case "DGCS_005":
                    PhoneCardActivationActivity.startPhoneCardActivationActivity(mActivity,mSelfServiceList.get(position).getContent(),code,id);
                    break;
                // The tile's "intro" text from the server is used as the URL of the web view.
                case "LSCS_001":
                    Intent webIntent = new Intent(mActivity, WebViewActivity.class);
                    webIntent.putExtra("url",
                            enrollBean.getmIntro());
                    mActivity.startActivity(webIntent);
                    break;
            }
            // Null when the case already acted (dialog, request, helper launch) or when the code
            // matched no case, so no activity starts.
            if (intent != null) {
                mActivity.startActivity(intent);
            }
        }

    }
    /**
     * Opens the external app if its package is installed. Otherwise it asks whether to go to the
     * browser for a download page.
     */
    private void onStartLearnClick() {
        if (Utils.checkApkExist(mActivity, "com.yiban.app")) {
            Utils.forwardOtherApp(mActivity,  "com.yiban.app");
        } else {
            String tip = getString(R.string.entroll_entrance_education_dialog_install_app_confirm);

            showConfirmDialog(tip);
        }
    }
    /**
     * Two-button dialog: yes dismisses and opens the browser, no only dismisses. Touches outside
     * are ignored, so one of the buttons must be chosen.
     */
    private void showConfirmDialog(String text) {
        final BaseTransparentDialog confirmdialog = new BaseTransparentDialog(mActivity,
                R.style.common_dialog);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.dialog_comfirm_donation, null);
        TextView tvTipsContent = (TextView) view.findViewById(R.id.tv_tips_content);
        tvTipsContent.setText(text);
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

        confirmdialog.setCanceledOnTouchOutside(false);

        confirmdialog.setView(view);
        confirmdialog.show();
    }
    /**
     * Model for one tile, shared by both grids. Fixed tiles set only code, image and text; server
     * tiles also set id, intro and completeStatus.
     */
    static class EnrollBean {
        String mCode;
        /**
         * Either an Integer drawable resource or a String image path; ItemHolder.setup branches on
         * exactly these two forms.
         */
        Object mImgPath;
        String mContent;
        String mId;
        String mIntro;
        /**
         * -1 marks a tile with no status from the server; onRvItemClick only acts on the value 2.
         */
        int mCompleteStatus=-1;

        EnrollBean() {
        }

        EnrollBean(String code, Object imgPath, String content) {
            this.mCode = code;
            this.mImgPath = imgPath;
            this.mContent = content;
        }

        public String getmIntro() {
            return mIntro;
        }

        public void setmIntro(String mIntro) {
            this.mIntro = mIntro;
        }

        public String getmCode() {
            return mCode;
        }

        public void setmCode(String mCode) {
            this.mCode = mCode;
        }

        public String getId() {
            return mId;
        }

        public void setId(String mId) {
            this.mId = mId;
        }

        public Object getImgPath() {
            return mImgPath;
        }

        public void setImgPath(Object imgPath) {
            this.mImgPath = imgPath;
        }

        public String getContent() {
            return mContent;
        }

        public void setContent(String content) {
            this.mContent = content;
        }

        public int getCompleteStatus() {
            return mCompleteStatus;
        }

        public void setCompleteStatus(int completeStatus) {
            this.mCompleteStatus = completeStatus;
        }
    }

    /**
     * Lets the adapter bind any holder through setup without knowing its concrete type.
     */
    abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void setup(EnrollBean bean);
    }

    /**
     * The only holder type: text, icon and a frame, from item_newphase_enroll.
     */
    static class ItemHolder extends BaseViewHolder {
        TextView mTvEnroll;
        ImageView mIvEnroll;
        FrameLayout mFlEnrolItem;

        ItemHolder(View itemView) {
            super(itemView);
            mTvEnroll = (TextView) itemView.findViewById(R.id.tv_enroll);
            mIvEnroll = (ImageView) itemView.findViewById(R.id.iv_enroll);
            mFlEnrolItem=(FrameLayout)itemView.findViewById(R.id.fl_enrol_item);
        }

        @Override
        void setup(EnrollBean bean) {
            mTvEnroll.setText(bean.getContent());
            // An Integer is loaded as a drawable resource right away. Anything else, null
            // included, is cast to String and passed to ImageLoad.
            if (bean.getImgPath() instanceof Integer) {
                mIvEnroll.setImageDrawable(mIvEnroll.getContext().getResources().getDrawable((int) bean.getImgPath()));
            } else {
                ImageLoad.displayImage(mIvEnroll.getContext(), (String) bean.getImgPath(), mIvEnroll, ImageLoad.Type.Normal);
            }
        }

    }

    /**
     * Adapter used by both grids. It keeps the list it is given, not a copy, so callers change
     * tiles by editing that list and notifying.
     */
    static class EnrollAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private List<EnrollBean> mEnrollList;
        private Context mContext;

        EnrollAdapter(Context context, List<EnrollBean> enrollList) {
            this.mContext = context;
            this.mEnrollList = enrollList;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored because every tile uses the same ItemHolder layout.
            return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_newphase_enroll, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            holder.setup(mEnrollList.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero tiles, not an error.
            return null == mEnrollList ? 0 : mEnrollList.size();
        }
    }
}
