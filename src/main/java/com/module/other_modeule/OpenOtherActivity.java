/*
 * Shows a fixed two-entry list of external apps, and each tap launches one of them. Position 0
 * sends the user's identity fields in a custom-scheme URL to one campus card package. If that
 * fails, it offers to download the app from a configured URL. Position 1 opens a WeChat mini
 * program whose id comes from settings config. loadData rebuilds the items list that ListAdapter
 * renders. Every task start shows a custom dialog, which taskFinished removes before it handles a
 * scholarship-info result.
 */
package com.module.other_modeule;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.common.base.PullRefreshActivity;
import com.common.entity.DialogEntity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.interfaces.OnDialogClickListener;
import com.common.util.DialogUtils;
import com.common.util.JsonUtil;
import com.common.util.ToastUtils;
import com.common.util.Utils;
import com.common.view.recyclerviewAdapter.CommonAdapter;
import com.common.view.recyclerviewAdapter.MultiItemTypeAdapter;
import com.common.view.recyclerviewAdapter.base.ViewHolder;
import com.common.widget.photo.ImageLoad;
import com.module.scholarship_module.ApplyScholarshipActivity;
import com.module.scholarship_module.ScholarshipStandardActivity;
import com.module.scholarship_module.entity.ScholarshipInfoEntity;
import com.module.scholarship_module.view.ImportanceReminderDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zc.bhys.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OpenOtherActivity extends PullRefreshActivity
{
    /**
     * ListAdapter shares this list. Each map has a "title" String and an "icon" Integer, which
     * convert reads back with casts.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    private ListAdapter listAdapter;
    /** 校园卡App的包名 */
    private static final String CARD_APP_PACKAGE = "com.example.campusapp";

    @Override
    protected void loadData()
    {
        // Clearing first means a refresh does not add duplicate rows.
        items.clear();
        String[] titles = getResources().getStringArray(R.array.other_app_types);
        // Icons are paired with titles by index, so other_app_types must not have more than two
        // entries.
        int[] icons = {R.drawable.icon_zcxf, R.drawable.icon_zc_rs};
        for (int i = 0; i < titles.length; i++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", titles[i]);
            map.put("icon", icons[i]);
            items.add(map);
        }

        stopLoad();
        // listAdapter is set only in getAdapter, so getAdapter must run before loadData.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected MultiItemTypeAdapter getAdapter()
    {
        listAdapter = new ListAdapter(this, items);
        return listAdapter;
    }

    @Override
    protected void itemClick(View v, RecyclerView.ViewHolder holder, int position)
    {
        // Positions follow the order of other_app_types: 0 is the card app and 1 is the mini
        // program.
        switch (position) {
            case 0:
                //打开第三方App
                try {
                    JSONObject userInfo=DataLoader.getInstance().getUserInfoObj();
                    // optString returns an empty string for a missing key, so a missing field
                    // still leaves its "key=" pair in the string.
                    String info="idCard="+userInfo.optString("sfzh")+"&userName="+userInfo.optString("xm")+"&empNo="+userInfo.optString("xh")+"&phone="+userInfo.optString("phone");
                    // The whole query is encoded as one value. For example, "a=1&b=2" becomes
                    // "a%3D1%26b%3D2".
                    String infoResultSt= URLEncoder.encode(info,"UTF8");
                    Intent mIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("campusapp://card.example?"+infoResultSt));
                    //只交给校园卡App，不让其他注册同一scheme的App收到身份信息
                    mIntent.setPackage(CARD_APP_PACKAGE);
                    // When no activity in that package handles the intent, startActivity throws
                    // ActivityNotFoundException. Any exception in this block leads to the download
                    // prompt.
                    startActivity(mIntent);
                }catch (Exception e){
                    //未安装该App
                    try {
                        // outSideCancelable(false) stops a touch outside the dialog from closing
                        // it, so the user must pick confirm or cancel.
                        DialogUtils.show(new DialogEntity.Builder(OpenOtherActivity.this).
                                message("尚未安装示例校园App，是否前往浏览器下载？").
                                outSideCancelable(false).confirmStr("前往下载").
                                mOnDialogClickListener(new OnDialogClickListener() {
                                    @Override
                                    public void confirm() {
                                        String xiaodaUrl=DataLoader.getInstance().getSettingConfigKey("xiaoda_android_url");
                                        // The browser opens only when the configured URL passes
                                        // Utils.checkStringRealNUll. Otherwise confirm does
                                        // nothing.
                                        if (Utils.checkStringRealNUll(xiaodaUrl)){
                                            Intent mIntent=new Intent(Intent.ACTION_VIEW,Uri.parse(xiaodaUrl));
                                            startActivity(mIntent);
                                        }
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                }).build());
                    }catch (Exception s){
                    }
                }
                break;
            case 1:
                try {
                    //智慧人事
                    String wx_key_zhrs=DataLoader.getInstance().getSettingConfigKey("wx_key_zhrs");
                    // An empty config key shows a toast instead of calling WeChat.
                    if (!Utils.isTextEmpty(wx_key_zhrs)) {
                        //打开微信小程序
                        IWXAPI api= WXAPIFactory.createWXAPI(context,"YOUR_WX_APP_ID");
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        // The configured key is the mini program that WeChat is asked to open.
                        req.userName=wx_key_zhrs;
                        api.sendReq(req);
                    } else {
                        ToastUtils.showShort("无法打开：未配置微信小程序ID，请前往管理后台配置");
                    }
                }catch (Exception e){

                }
                break;
        }
    }

    @Override
    protected void loadView()
    {
        super.loadView();
        if (getIntent() != null) {
            // Falls back to a string resource title when the extra is empty or null.
            if (Utils.isTextEmptyNull(getIntent().getStringExtra("title"))) {
                titleText(R.string.scholarship_type_title);
            } else {
                titleText(getIntent().getStringExtra("title"));
            }
        }
    }

    @Override
    public void taskStarted(TaskType task)
    {
        super.taskStarted(task);
        // Dialog 1001 is shown for every task and removed in taskFinished.
        showDialogCustom(1001);
    }

    @Override
    public void taskFinished(TaskType task, Object obj, boolean isSuccess)
    {
        super.taskFinished(task, obj, isSuccess);

        // Removed before any checks, so it also closes on failure.
        removeDialogCustom();

        // Failed results and results from other tasks skip this block, because both the task type
        // and the object type must match.
        if (task == TaskType.TaskOrMethod_ScholarshipInfo && obj instanceof JSONObject) // 申请公告信息
        {
            ScholarshipInfoEntity.Data info = JsonUtil.GsonToBean(obj.toString(), ScholarshipInfoEntity.class).getData();
            if (info.getStatus() != null) {
                // Status is compared as a String. Any non-null status other than "-3" shows its
                // message in a reminder dialog.
                if (info.getStatus().equals("-3")) {
                    ScholarshipStandardActivity.startActivity(this, obj.toString());
                } else {
                    ImportanceReminderDialog dialog = new ImportanceReminderDialog(this);
                    dialog.setMessage(info.getMsg());
                    dialog.show();
                }
            } else { // 说明可以申请
                // A null status opens the application screen directly.
                startActivity(new Intent(OpenOtherActivity.this, ApplyScholarshipActivity.class));
            }
        }
    }

    public class ListAdapter extends CommonAdapter<HashMap<String, Object>>
    {
        public ListAdapter(Context context, List<HashMap<String, Object>> datas)
        {
            super(context, R.layout.scholarship_type_item, datas);
        }

        @Override
        protected void convert(ViewHolder holder, HashMap<String, Object> item, int position)
        {
            holder.setText(R.id.textView, (String) item.get("title"));
            // The "icon" value is unboxed from Integer. Maps built in loadData always store an int
            // there.
            ImageLoad.dispalyImageResources(mContext, (Integer) item.get("icon"), (ImageView) holder.getView(R.id.imageView));
        }
    }
}
