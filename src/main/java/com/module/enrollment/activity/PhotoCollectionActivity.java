/*
 * Collects an ID photo: it shows the current submission and its review state, lets the user pick a
 * new picture, uploads it and submits it. Picking returns in onActivityResult, which scales the
 * image to a Base64 JPEG and calls startUpload. The upload result stores the image id in mPathId
 * and calls submitData, and that result reloads the status. The status result sets the button and
 * picture per review state, and records mId only for a rejected submission so a resubmission can
 * carry it.
 */
package com.module.enrollment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.view.CustomWebView;
import com.common.widget.photo.ImageLoad;
import com.common.widget.photo.ImageProcess;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zc.bhys.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 证件照采集
 */
public class PhotoCollectionActivity extends NavbarActivity implements View.OnClickListener {

    private ImageView mIvPic;
    private TextView mTvPicHint;
    private TextView mTvApprovalOpinion;
    private CustomWebView mWebView;
    private Button mBtnStatus;

    /**
     * Base64 text of the last picture chosen; it is kept after upload, so the button can upload
     * the same picture again.
     */
    private String mBase64Str;
    /**
     * 0 means a new submission; it is set from a rejected record so submitData includes its id.
     */
    private int mId = 0;
    /**
     * Image id from the upload response; optInt makes it 0 when the id is missing.
     */
    private int mPathId;
    /**
     * Set only after a picture was read and encoded without error; the status button needs it
     * before it uploads.
     */
    private boolean isSelectImg;

    /**
     * Passes HTML text as "intro", which initData loads into the web view.
     */
    public static void StartAct(Context context, String intro) {
        Intent intent = new Intent(context, PhotoCollectionActivity.class);
        intent.putExtra("intro", intro);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_collection);
        initView();
        initData();
    }

    private void initView() {
        mIvPic = (ImageView) findViewById(R.id.iv_pic);
        mTvPicHint = (TextView) findViewById(R.id.tv_pic_hint);
        mTvApprovalOpinion = (TextView) findViewById(R.id.tv_approval_opinion);
        mWebView = (CustomWebView) findViewById(R.id.webView);
        mBtnStatus = (Button) findViewById(R.id.btn_status);

        mIvPic.setOnClickListener(this);
        mBtnStatus.setOnClickListener(this);

    }

    private void initData() {
        titleText(R.string.photo_collection);

        // The web view is loaded only when the "intro" extra is present.
        if (getIntent() != null && getIntent().hasExtra("intro")) {
            mWebView.loadUrlHtml(context, getIntent().getStringExtra("intro"));
        }

        // The status request sends no params and opens no loading dialog.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PhotoCollection_Photo, null, this);
    }

    /**
     * Opens the loading dialog and uploads with resourceType "103"; its result triggers
     * submitData.
     */
    private void startUpload() {
        showDialogCustom(1001);
        HashMap<String, Object> params = new HashMap<>();
        params.put("imgStr", mBase64Str);
        params.put("resourceType", "103");
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiImageUploadPhoto, params, this);
    }

    /**
     * imageId is always sent, and id only for a resubmission after rejection.
     */
    private void submitData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("imageId", mPathId);
        if (mId != 0) {
            params.put("id", mId);
        }
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PhotoCollection_Collection, params, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 188 with RESULT_OK is read as a picker result.
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            // 图片选择结果回调
            List<LocalMedia> pictureList = PictureSelector.obtainMultipleResult(data);
            // Only the first picture is used, through its compressed file path.
            if (pictureList.size() > 0) {
                try {
                    mBase64Str = scaleImageSize(pictureList.get(0).getCompressPath());
                    // The flag is set only after scaleImageSize returns, so a failed read leaves
                    // it unchanged.
                    isSelectImg = true;
                    startUpload();
                } catch (Exception e) {
                    // A failed decode or encode starts no upload; the user is told to pick again.
                    e.printStackTrace();
                    Toast.makeText(context, "照片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 文件路径转base64
     */
    public static String scaleImageSize(String path) throws Exception {
        // Decodes the file, fits the bitmap through ImageProcess with 400 as the size, encodes it
        // as JPEG at quality 100 and returns Base64 text. Base64.DEFAULT wraps the output with
        // line breaks. Any exception reaches the caller.
        Bitmap bitmap = ImageProcess.fitBitmap(BitmapFactory.decodeFile(path), 400);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] b = outputStream.toByteArray();
        outputStream.close();
        // The bitmap is recycled only after its bytes are copied out.
        bitmap.recycle();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    @Override
    public void taskFinished(TaskType type, Object data, boolean isSuccess) {
        super.taskFinished(type, data, isSuccess);
        removeDialogCustom();

        if (data == null) {
            return;
        }

        // A failed task shows its message and changes no view.
        if (data instanceof Error) {
            Toast.makeText(context, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (type) {
            case TaskOrMethod_PhotoCollection_Photo:
                if (data instanceof JSONObject) {
                    JSONObject json = (JSONObject) data;
                    if (json.has("item")) {
                        JSONObject itemObj = json.optJSONObject("item");
                        // A missing item or one without "id" means nothing has been submitted, so
                        // the upload prompt is shown.
                        if (itemObj == null || !itemObj.has("id")) {
                            //未提交过图片
                            mBtnStatus.setBackground(context.getResources().getDrawable(R.drawable.bg_enrol_go_seletor));
                            mBtnStatus.setText(R.string.upload_pic);
                            mBtnStatus.setTextColor(context.getResources().getColor(R.color.white));
                            mTvApprovalOpinion.setVisibility(View.GONE);
                        } else {
                            //已提交图片
                            ImageLoad.displayImage(context, itemObj.optString("image"), mIvPic, ImageLoad.Type.Normal);
                            // Status 1 and 2 lock the picture and the button, and 3 unlocks both
                            // for another upload; any other value leaves them as they are.
                            switch (itemObj.optInt("status")) {
                                case 1:
                                    //审核中
                                    mBtnStatus.setBackground(context.getResources().getDrawable(R.drawable.radiu5_btn_selector));
                                    mBtnStatus.setText(R.string.in_audit);
                                    mBtnStatus.setEnabled(false);
                                    mTvPicHint.setVisibility(View.GONE);
                                    mTvApprovalOpinion.setVisibility(View.GONE);
                                    mIvPic.setEnabled(false);
                                    break;
                                case 2:
                                    //审核通过
                                    mBtnStatus.setBackground(context.getResources().getDrawable(R.drawable.radiu5_btn_selector));
                                    mBtnStatus.setText(R.string.audit_pass);
                                    mBtnStatus.setEnabled(false);
                                    mTvPicHint.setVisibility(View.GONE);
                                    mTvApprovalOpinion.setVisibility(View.GONE);
                                    mIvPic.setEnabled(false);
                                    break;
                                case 3:
                                    //审核不通过
                                    mBtnStatus.setBackground(context.getResources().getDrawable(R.drawable.bg_enrol_go_seletor));
                                    mBtnStatus.setText(R.string.upload_again);
                                    mBtnStatus.setEnabled(true);
                                    mTvPicHint.setVisibility(View.VISIBLE);
                                    mIvPic.setEnabled(true);
                                    mBtnStatus.setTextColor(context.getResources().getColor(R.color.white));
                                    // Kept so the next submitData updates this rejected record.
                                    mId = itemObj.optInt("id");

                                    // The opinion is shown only when the server gives a non-empty
                                    // text.
                                    if (!TextUtils.isEmpty(itemObj.optString("approvalOpinion"))) {
                                        mTvApprovalOpinion.setVisibility(View.VISIBLE);
                                        mTvApprovalOpinion.setText(String.format(getResources()
                                                .getString(R.string.approval_opinion_format), itemObj.optString("approvalOpinion")));
                                    }
                                    break;
                            }
                        }
                    }
                }
                break;
            case TaskOrMethod_ApiImageUploadPhoto:
                if (data instanceof JSONObject) {
                    JSONObject json = (JSONObject) data;
                    if (json.has("item")) {
                        JSONObject itemObj = json.optJSONObject("item");
                        // On a response without "item", mPathId keeps its earlier value.
                        mPathId = itemObj.optInt("id");

                    }
                }
                // Runs whether or not the upload returned an item, so the submission may carry an
                // earlier or 0 image id.
                submitData();
                break;
            case TaskOrMethod_PhotoCollection_Collection:
                // After a successful submission, the status is reloaded so the review state shows.
                Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                //刷新
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PhotoCollection_Photo, null, this);
                break;
        }
    }

    @Override
    public void taskStarted(TaskType type) {
        // Adds nothing beyond the base class behavior.
        super.taskStarted(type);
    }

    @Override
    public void onClick(View v) {
        // The picture opens the picker; the button uploads only when a picture has already been
        // chosen, and otherwise asks for one.
        switch (v.getId()) {
            case R.id.iv_pic:
                //相册
                 PictureSelector.create(this).openForPhotoInActivity(1);
                break;
            case R.id.btn_status:
                if (!isSelectImg) {
                    Toast.makeText(context, "请先选择照片", Toast.LENGTH_SHORT).show();
                } else {
                    // Re-sends the stored Base64 picture, which starts a new upload and submit
                    // chain.
                    startUpload();
                }
                break;
        }
    }
}
