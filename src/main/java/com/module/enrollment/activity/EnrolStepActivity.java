/*
 * Shows the enrolment steps screen: one request loads the step list, and the answer is turned into
 * rows inside a list header view. A pull-to-refresh list holds that header. Each pull, and each
 * return to the screen after the first load, sends the request again. The answer arrives in
 * taskFinished, which clears the old rows and hands the data to setupStepIcon. That method keeps
 * the data for order checks and fills two row containers. Tapping a row goes through
 * handleClickListener. It shows a wait dialog for steps not yet open, blocks steps out of order,
 * and otherwise opens the screen for that step's type.
 */
package com.module.enrollment.activity;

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
import com.common.util.ToastUtils;
import com.common.util.Utils;
import com.common.view.PullToRefreshListView;
import com.common.widget.photo.ImageLoad;
import com.elmevia.model.DefineHandler;
import com.module.enter_module.NewcomersInformation;
import com.module.enter_module.NewcomersType;
import com.module.user_module.view.CommonDialog;
import com.zc.bhys.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 入学办理流程
 */
public class EnrolStepActivity extends NavbarActivity {

    // 判断是否是第一次加载
    private Boolean firstloading = true;
    /**
     * The last step list built on screen. checkStep reads its nextTache, and it is null until the
     * first answer with items arrives.
     */
    private JSONObject mStepData;
    /**
     * Holds the id and code of the first GD_004 step seen, in that order. It is filled once and
     * never cleared, so later refreshes keep the first pair. It is passed to the ZDY_014 screen.
     */
    private ArrayList<String> dormMess = new ArrayList<>();

    protected PullToRefreshListView pullToRefreshListView;
    /**
     * The header view that carries every visible row, the hint, the bar code and the user
     * information block.
     */
    protected View content_vi;
    protected NewcomersInformation information_rl;

    /**
     * Sets up the left button of the user block from the nextTache object. A finished flow gets
     * the finish text with its own colour and outline. Otherwise the text is the "next" format
     * string filled with the next step's name.
     */
    protected void setupHeaderView(JSONObject tacheJobject) {
        information_rl.setFifthTextVisibility(View.GONE);
        information_rl.setLeftButtonVisibility(View.VISIBLE);
        if (tacheJobject.optBoolean("finish", false)) {
            information_rl.setLeftButtonText(getString(R.string.enrol_enroll_finish));
            information_rl.setLeftButtonTextColour(Color.parseColor("#45C8C4"));
            information_rl.setLeftButtonBackground(R.drawable.shape_newcomers_transparent_blueline);
        } else {
            information_rl.setLeftButtonText(String.format(getString(R.string.enrol_enroll_next), tacheJobject.optString("name")));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrol_step_list);
        titleText(R.string.enrol_enroll_step_handle);
        initListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load comes from the refresh started in initListView. The flag turns false only
        // once an answer with items is shown. After that, each return to this screen, for example
        // from a step screen opened on a tap, reloads the list.
        if (!firstloading) {
            startTask();
        }
    }

    private void initListView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv);
        // The adapter reports zero rows, so the list shows nothing but the header view added
        // below, and pull-to-refresh acts on that header.
        pullToRefreshListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                startTask();
            }
        });

        content_vi = LayoutInflater.from(this).inflate(R.layout.activity_enroll_step, null);
        // The step area stays hidden until setupStepIcon has data to show, so an empty frame is
        // not drawn first.
        content_vi.findViewById(R.id.all_view).setVisibility(View.GONE);

        pullToRefreshListView.addHeaderView(content_vi);

        information_rl = (NewcomersInformation) content_vi.findViewById(R.id.information);

        CommonViewUtil.setupUserInformation(this, information_rl, true);

        // The first request starts here, because onResume skips startTask while firstloading is
        // still true.
        pullToRefreshListView.startRefresh();
    }

    private void startTask() {
        // The result comes back through taskFinished with TaskOrMethod_ApiEnrollist, since this
        // activity is passed as the callback.
        JSONObject jsonObjectRequest = DataLoader.getInstance().getNewcomersEnrollist(1);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiEnrollist, jsonObjectRequest, this);
    }

    /**
     * 入学办理流程图标
     *
     * @return 创建并加入到 parent 中的条目视图
     */
    private View setupLiveStepIcon(final JSONObject stepObj, NewcomersType type, LinearLayout parent) {
        // Builds one 40dp step row: a tap goes to handleClickListener, the icon is picked by step
        // type, and the status text and colour follow completeStatus. The row is added to parent
        // and returned, so the caller can set its arrow.
        View item = LayoutInflater.from(this).inflate(R.layout.activity_newcomers_check_in_before_item, null);

        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleClickListener(stepObj);
            }
        });

        if (stepObj.has("name")) {
            ((TextView) item.findViewById(R.id.tv_title)).setText(stepObj.optString("name"));
        }

        // Types not listed here keep the layout's default icon.
        switch (type) {
            // ZDY_008 | 缴费
            case Type_ZDY_008:
                ((ImageView) item.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_jiaofei);
                break;

            // GD_004 | 宿舍
            case Type_GD_004:
                ((ImageView) item.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_sushe);
                break;

            case Type_ZDY_014: //宿舍入住
                ((ImageView) item.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_sushe);
                break;

            // ZDY_001 | 院系
            case Type_ZDY_001:
                ((ImageView) item.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_yuanxi);
                break;

            // HS_001 | 信息上报
            case Type_HS_001:
                ((ImageView) item.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_xinxi);
                break;

            // DGCS_001 | 户籍
            case Type_DGCS_001:
                ((ImageView) item.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_huji);
                break;

            // DGCS_002 | 档案
            case Type_DGCS_002:
                ((ImageView) item.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_dangan);
                break;

            // DGCS_004 | 入校教育
            case Type_DGCS_004:
                ((ImageView) item.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_ruxue);
                break;

            // ZDY_016 | 消费物品
            case Type_ZDY_016:
                ((ImageView) item.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_wupin);
                break;

            // DGCS_005 | 电话卡激活
            case Type_DGCS_005:
                ((ImageView) item.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_shoujika);
                break;

            // SHTH_001 | 照片采集
            case Type_SHTH_001:
                ((ImageView) item.findViewById(R.id.image_icon)).setImageResource(R.drawable.icon_caiji);
                break;
            default:
                break;
        }

        // A missing completeStatus reads as 0, so the row shows as not finished. Values other than
        // 0, 1 and 2 leave the status text as in the layout.
        int completeStatus = stepObj.optInt("completeStatus");
        switch (completeStatus) {
            case 0: // 0-未完成
                ((TextView) item.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_no_finish);
                ((TextView) item.findViewById(R.id.item_stutas)).setTextColor(getResources().getColor(R.color.color_main_tone));
                break;

            case 1: // 1-已完成
                ((TextView) item.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_finish);
                ((TextView) item.findViewById(R.id.item_stutas)).setTextColor(getResources().getColor(R.color.blue_2cc0bb));
                break;

            case 2: // 2-待开启
                ((TextView) item.findViewById(R.id.item_stutas)).setText(R.string.enrol_remain_open);
                ((TextView) item.findViewById(R.id.item_stutas)).setTextColor(getResources().getColor(R.color.color_main_tone));
                break;

            default:
                break;
        }

        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(this, 40)));
        parent.addView(item);

        return item;
    }

    /**
     * The button closes the dialog through the builder, and the null check covers a dialog the
     * builder does not hold.
     */
    private void showWaitOpenDialog() {
        final CommonDialog.Builder builder = new CommonDialog.Builder(this);
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        builder.setContent(getString(R.string.wait_to_open))
                .setBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (builder.getDialog() != null) {
                            builder.getDialog().dismiss();
                        }
                    }
                })
                .setContentView(content);
        builder.create().show();
    }

    private void setupStepIcon(JSONObject stepObj) {
        // Stored before any row exists, so every row that can be tapped finds it set in checkStep.
        mStepData = stepObj;

        content_vi.findViewById(R.id.all_view).setVisibility(View.VISIBLE);

        if (stepObj.has("info")) {
            ((TextView) content_vi.findViewById(R.id.tv_checkin_live_hint)).setText(stepObj.optString("info"));
        }

        // The answer must carry a nextTache object. It drives the header button, the bar code and
        // the order check.
        JSONObject nextTaches = stepObj.optJSONObject("nextTache");
        setupHeaderView(nextTaches);

        // 步骤数组
        JSONArray nodeItems = stepObj.optJSONArray("items");

        // Becomes true at the first step that is not open and has completeStatus 0, so at most one
        // row gets the arrow.
        Boolean will = false;
        // The bar code area shows, with its image loaded, only when the next step is open.
        // Otherwise it is hidden.
        if (nextTaches.optBoolean("isOpen")) {
            findViewById(R.id.my_bar_code).setVisibility(View.VISIBLE);
            JSONObject userInfoObj = DataLoader.getInstance().getUserInfoObj();
            // The bar code image is loaded only when the user info holds a non-empty barcode
            // value. Otherwise the image view keeps what it had.
            if (!Utils.isTextEmpty(userInfoObj.optString("barcode"))) {
                ImageLoad.displayImage(context, userInfoObj.optString("barcode"),
                        (ImageView) content_vi.findViewById(R.id.image_code), ImageLoad.Type.Normal);
            }
        } else {
            findViewById(R.id.my_bar_code).setVisibility(View.GONE);
        }

        for (int i = 0; i < nodeItems.length(); i++) {

            final JSONObject nodeItem;
            if ((nodeItem = nodeItems.optJSONObject(i)) == null) {
                // An entry that is not an object ends the whole build, so no later step gets a row
                // and dormMess is not updated for them.
                return;
            }

            NewcomersType type = DefineHandler.getNewcomersType(nodeItem.optString("code"));

            // 开启状态
            if (nodeItem.optBoolean("isOpen")) {
                // 现场报到
                if (nodeItem.optInt("isReport") == 1) {
                    // Steps that are open and marked for on-site report get the taller 45dp row
                    // with a check mark. The mark's drawable is the ticked one only for
                    // completeStatus 1.
                    View item = LayoutInflater.from(this).inflate(R.layout.activity_newcomers_check_in_live_item, null);
                    item.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            handleClickListener(nodeItem);
                        }
                    });

                    if (nodeItem.has("name")) {
                        ((TextView) item.findViewById(R.id.tv_title)).setText(nodeItem.optString("name"));
                    }
                    int status = nodeItem.optInt("completeStatus");
                    switch (status) {
                        case 0: // 0-未完成
                            ((TextView) item.findViewById(R.id.tv_status)).setText(R.string.enrol_complete_status_no_finish);
                            item.findViewById(R.id.View_gou).setBackgroundResource(R.drawable.icon_gouxuan);
                            ((TextView) item.findViewById(R.id.tv_status)).setTextColor(getResources().getColor(R.color.color_main_tone));
                            break;

                        case 1: // 1-已完成
                            ((TextView) item.findViewById(R.id.tv_status)).setText(R.string.enrol_complete_status_finish);
                            item.findViewById(R.id.View_gou).setBackgroundResource(R.drawable.icon_gouxuan_p);
                            ((TextView) item.findViewById(R.id.tv_status)).setTextColor(getResources().getColor(R.color.blue_2cc0bb));
                            break;

                        case 2: // 2-待开启
                            ((TextView) item.findViewById(R.id.tv_status)).setText(R.string.enrol_remain_open);
                            item.findViewById(R.id.View_gou).setBackgroundResource(R.drawable.icon_gouxuan);
                            ((TextView) item.findViewById(R.id.tv_status)).setTextColor(getResources().getColor(R.color.color_main_tone));
                            break;

                        default:
                            break;
                    }

                    item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(this, 45)));
                    ((LinearLayout) content_vi.findViewById(R.id.layout_live_step)).addView(item);
                } else {
                    // Open steps without on-site report go to the other container as the common
                    // 40dp row.
                    setupLiveStepIcon(nodeItem, type, ((LinearLayout) content_vi.findViewById(R.id.layout_other_step)));
                }
                // 待开启状态
            } else {
                Boolean toNext = false;
                // 完成状态
                int status = nodeItem.optInt("completeStatus");
                // 是否展示箭头：仅首个未完成的条目
                if (status == 0 && will == false) {
                    toNext = true;
                    will = true;
                }
                int transactType = nodeItem.optInt("transactType");
                View imageIcon = null;
                // 事务提前办理
                if (transactType == 1) {
                    ((TextView) content_vi.findViewById(R.id.step_title_one)).setText(R.string.enrol_ahead_of_schedule);
                    // transactType 1 puts the step under the ahead-of-schedule title in the live
                    // container, and this is the only branch that can show the arrow.
                    imageIcon = setupLiveStepIcon(nodeItem, type, ((LinearLayout) content_vi.findViewById(R.id.layout_live_step)));
                    imageIcon.findViewById(R.id.left_jiantou).setVisibility(toNext ? View.VISIBLE : View.GONE);
                } else {
                    ((TextView) content_vi.findViewById(R.id.step_title_two)).setText(R.string.enrol_work_site);
                    // Any other transactType puts the step under the on-site title in the other
                    // container, with its arrow always hidden.
                    imageIcon = setupLiveStepIcon(nodeItem, type, ((LinearLayout) content_vi.findViewById(R.id.layout_other_step)));
                    imageIcon.findViewById(R.id.left_jiantou).setVisibility(View.GONE);
                }
            }

            // The size check keeps the first GD_004 pair. This runs for open and not-open steps
            // alike.
            if (type == NewcomersType.Type_GD_004 && dormMess.size() <= 0) {
                dormMess.add(nodeItem.optString("id"));
                dormMess.add(nodeItem.optString("code"));
            }
        }
    }

    //判断是否需要按照顺序操作
    private boolean checkStep(JSONObject item) {
        // Steps are matched to the pending step by name alone. With no match, the toast names the
        // step to finish first and the tap does nothing more.
        JSONObject pedingItem = mStepData.optJSONObject("nextTache");
        if (item.optString("name").equals(pedingItem.optString("name"))) {
            return true;
        }
        ToastUtils.showShort("请先完成：" + pedingItem.optString("name"));
        return false;
    }

    /**
     * A tap is routed by completeStatus. Status 2 only shows the wait dialog. Status 1 skips the
     * order check, so finished steps can always be reopened. Any other status must be the pending
     * nextTache step.
     */
    private void handleClickListener(JSONObject stepObj) {
        // 待开启
        if (stepObj.optInt("completeStatus") == 2) {
            showWaitOpenDialog();
        } else {
            //需要校验是否是下一节点
            if (stepObj.optInt("completeStatus") != 1) {
                if (!checkStep(stepObj)) {
                    return;
                }
            }
            Intent intent = null;
            final String id = stepObj.optString("id");
            NewcomersType type = DefineHandler.getNewcomersType(stepObj.optString("code"));

            // ZDY_016, DGCS_005 and SHTH_001 start their screens through their own static helpers
            // and leave intent null. The other listed types build an intent that is started below.
            switch (type) {
                // ZDY_008 | 缴费
                case Type_ZDY_008:
                    // 跳转资金缴费列表
                    intent = new Intent(EnrolStepActivity.this, NewcomersFinancePayActivity.class);
                    intent.putExtra("id", stepObj.optString("id"));
                    intent.putExtra("code", stepObj.optString("code"));
                    intent.putExtra("title", stepObj.optString("name"));
                    break;

                // GD_004 | 宿舍
                case Type_GD_004:
                    // 跳转宿舍选择
                    intent = new Intent(EnrolStepActivity.this, NewcomersDormitorySelectActivity.class);
                    intent.putExtra("id", stepObj.optString("id"));
                    intent.putExtra("code", stepObj.optString("code"));
                    intent.putExtra("title", stepObj.optString("name"));
                    // The dormitory and information screens get completeStatus, so they can tell a
                    // step already done from one still to do.
                    intent.putExtra("completeStatus", stepObj.optInt("completeStatus"));
                    break;

                case Type_ZDY_014: //宿舍入住
                    //进入宿舍入住页
                    intent = new Intent(this, NewcomersDormitoryCheckInActivity.class);
                    intent.putExtra("title", getString(R.string.enrol_title4));
                    intent.putExtra("id", stepObj.optString("id"));
                    intent.putExtra("code", stepObj.optString("code"));
                    intent.putExtra("completeStatus", stepObj.optInt("completeStatus"));
                    // Hands over the [id, code] pair of the dormitory-selection step gathered in
                    // setupStepIcon. It is empty if no GD_004 step has been seen.
                    intent.putStringArrayListExtra("dormMess", dormMess);
                    break;

                // ZDY_001 | 院系
                case Type_ZDY_001:
                    // 跳转入学须知
                    intent = new Intent(EnrolStepActivity.this, NewcomersInformBookActivity.class);
                    intent.putExtra("id", stepObj.optString("id"));
                    intent.putExtra("code", stepObj.optString("code"));
                    intent.putExtra("completeStatus", stepObj.optInt("completeStatus"));
                    intent.putExtra("title", getString(R.string.enrol_title1));
                    break;

                // HS_001 | 信息上报
                case Type_HS_001:
                    // 跳转信息上报
                    intent = new Intent(EnrolStepActivity.this, NewcomersInformationReportActivity.class);
                    intent.putExtra("id", stepObj.optString("id"));
                    intent.putExtra("code", stepObj.optString("code"));
                    intent.putExtra("completeStatus", stepObj.optInt("completeStatus"));
                    intent.putExtra("intro", stepObj.optString("intro"));
                    break;

                // DGCS_001 | 户籍
                case Type_DGCS_001:
                    intent = new Intent(this, AccountHandleActivity.class);
                    intent.putExtra("title", stepObj.optString("name"));
                    intent.putExtra("id", stepObj.optString("id"));
                    intent.putExtra("code", stepObj.optString("code"));
                    break;

                // DGCS_002 | 档案
                case Type_DGCS_002:
                    intent = new Intent(this, FileManagementActivity.class);
                    intent.putExtra("title", stepObj.optString("name"));
                    intent.putExtra("id", stepObj.optString("id"));
                    intent.putExtra("code", stepObj.optString("code"));
                    break;

                // DGCS_004 | 入校教育
                case Type_DGCS_004:
                    intent = new Intent(this, EntranceEducationActivity.class);
                    intent.putExtra("title", stepObj.optString("name"));
                    intent.putExtra("id", stepObj.optString("id"));
                    intent.putExtra("code", stepObj.optString("code"));
                    break;

                // ZDY_016 | 消费物品
                case Type_ZDY_016:
                    PurchaseGoodsActivity.startPurchaseGoodsActivity(this, stepObj.optString("name"), stepObj.optString("code"), id);
                    break;

                // DGCS_005 | 电话卡激活
                case Type_DGCS_005:
                    PhoneCardActivationActivity.startPhoneCardActivationActivity(this, stepObj.optString("name"), stepObj.optString("code"), id);
                    break;

                // SHTH_001 | 照片采集
                case Type_SHTH_001:

                    PhotoCollectionActivity.StartAct(this, stepObj.optString("intro"));
                    break;
                default:
                    break;
            }

            if (intent != null) {
                // No onActivityResult is defined here. The list reloads through onResume when the
                // opened screen closes.
                startActivityForResult(intent, 12010);
            }
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        // Runs before the result checks, so the loading dialog closes on failures as well.
        removeDialogCustom();

        // The refresh ends for every answer. Null and Error results return before the list is
        // cleared, so the earlier rows stay on screen.
        pullToRefreshListView.complete();
        if (result == null) {
            return;
        } else if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_ApiEnrollist:
                // Old rows are removed before the type check, so an answer that is not a JSON
                // object, or that has no items, leaves the step area hidden and empty.
                clearContentView();
                if (result instanceof JSONObject) {
                    JSONObject stepObj = (JSONObject) result;
                    if (stepObj.has("items")) {
                        // Only an answer with items lets onResume reload from here on.
                        firstloading = false;
                        setupStepIcon(stepObj);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Hides the step area and removes every row from both containers, so each load rebuilds the
     * rows from scratch. The section titles and header button keep their last text.
     */
    private void clearContentView() {
        content_vi.findViewById(R.id.all_view).setVisibility(View.GONE);

        ((LinearLayout) content_vi.findViewById(R.id.layout_live_step)).removeAllViews();
        ((LinearLayout) content_vi.findViewById(R.id.layout_other_step)).removeAllViews();
    }
}
