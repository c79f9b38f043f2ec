/*
 * Lets the user apply for a green-channel grant with an amount, a phone, a reason and up to four
 * pictures, each from the gallery or the camera. A picked picture is shown in its slot and
 * compressed to JPEG. Its Base64 text, bitmap and slot number are kept in three parallel lists.
 * After validation and a confirm dialog, pictures upload one at a time: each response stores the
 * returned id and starts the next upload, and the last starts the save request with type 1 and the
 * joined ids. A successful save hands the values and bitmaps to GreenChannelApplyActivity.
 */
package com.module.enrollment.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.base.BaseFragment;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.PhotoUtils;
import com.common.view.CustomWebView;
import com.module.enrollment.activity.GreenChannelApplyActivity;
import com.module.enrollment.itemview.ApplySubmitDialog;
import com.zc.bhys.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 绿色通道资格申请 Fragment
 */
public class GreenChannelApplyFragment extends BaseFragment implements View.OnClickListener, ApplySubmitDialog.ConfirmCallback, View.OnTouchListener {

    private View mView;
    private EditText mEtApplySlowCrossMoney;// 申请金额
    private EditText mEtContactPhone;// 联系电话
    private EditText mEtDelayReason;// 延迟说明

    /**
     * Each of the four slots has a clickable frame, a placeholder that is hidden once a picture is
     * set, and an ImageView for the picture.
     */
    private RelativeLayout mRlAddPic1;
    private RelativeLayout mRlAddPic2;
    private RelativeLayout mRlAddPic3;
    private RelativeLayout mRlAddPic4;
    private LinearLayout mLlAddPic1;
    private LinearLayout mLlAddPic2;
    private LinearLayout mLlAddPic3;
    private LinearLayout mLlAddPic4;
    private ImageView mIv1;
    private ImageView mIv2;
    private ImageView mIv3;
    private ImageView mIv4;
    private Button mBtnSubmit;

    /**
     * Created on the first upload response; ids are appended in upload order, which follows
     * mUploadPathList.
     */
    private ArrayList<String> mUploadImgIdsList;// 存放图片上传完成后存放id数组
    private Context mContext;
    /**
     * Slot from 1 to 4 that was tapped last; onActivityResult uses it to decide which slot
     * receives the picture, so it must not change between the tap and the result.
     */
    private int mClickImgPosition = 0;
    /**
     * Holds Base64 JPEG strings in the order the slots were first filled. mSlotList holds the slot
     * of each entry, and setImageView finds a slot's entry there.
     */
    private ArrayList<String> mUploadPathList = new ArrayList<>();
    /**
     * Example: filling slot 3 and then slot 1 gives [3, 1], so slot 1's entries sit at index 1 in
     * all three lists.
     */
    private ArrayList<Integer> mSlotList = new ArrayList<>();
    /**
     * showAlbumDialog sets this and mImageUri for a camera capture, and onActivityResult reads
     * mImageUri back when the camera returns.
     */
    private File mFileUri;// 创建操作图片用的
    private Uri mImageUri;// 创建操作图片用的URI
    /**
     * Kept in the same order as mUploadPathList and passed to the host activity after a successful
     * save.
     */
    private ArrayList<Bitmap> mBitmapList = new ArrayList<>();// 存放图片bitmap的数组
    private TextView mTvExcel;
    private CustomWebView mCustomWebView;
    /**
     * Introduction HTML from the arguments, passed on to the host activity after a successful
     * save.
     */
    private String introduce;
    /**
     * Position in mUploadPathList of the picture being uploaded; startUpload sends the entry at
     * this index.
     */
    private int mUploadPathIndex = 0;
    /**
     * Set when the save request fails. The next upload response then clears the collected ids and
     * the index.
     */
    private Boolean isUploadPicAgain = false;// 标志是否申请绿色通道失败重新上传图片

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_green_channel_apply, container, false);
        // Set before initView and initData because initData uses it to load the web view.
        mContext = getActivity();
        initView();
        initData();
        setWidgetListener();
        return mView;
    }

    private void initView() {
        mEtApplySlowCrossMoney = (EditText) mView.findViewById(R.id.et_apply_slow_cross_money);
        mEtContactPhone = (EditText) mView.findViewById(R.id.et_contact_phone);
        mEtDelayReason = (EditText) mView.findViewById(R.id.et_delay_reason);

        mRlAddPic1 = (RelativeLayout) mView.findViewById(R.id.rl_add_pic1);
        mRlAddPic2 = (RelativeLayout) mView.findViewById(R.id.rl_add_pic2);
        mRlAddPic3 = (RelativeLayout) mView.findViewById(R.id.rl_add_pic3);
        mRlAddPic4 = (RelativeLayout) mView.findViewById(R.id.rl_add_pic4);

        mLlAddPic1 = (LinearLayout) mView.findViewById(R.id.ll_add_pic1);
        mLlAddPic2 = (LinearLayout) mView.findViewById(R.id.ll_add_pic2);
        mLlAddPic3 = (LinearLayout) mView.findViewById(R.id.ll_add_pic3);
        mLlAddPic4 = (LinearLayout) mView.findViewById(R.id.ll_add_pic4);

        mIv1 = (ImageView) mView.findViewById(R.id.iv_1);
        mIv2 = (ImageView) mView.findViewById(R.id.iv_2);
        mIv3 = (ImageView) mView.findViewById(R.id.iv_3);
        mIv4 = (ImageView) mView.findViewById(R.id.iv_4);
        mTvExcel = (TextView) mView.findViewById(R.id.tv_excel);
        mCustomWebView = (CustomWebView) mView.findViewById(com.umeng.R.id.webView);
        mBtnSubmit = (Button) mView.findViewById(R.id.btn_submit);
    }

    private void initData() {
        Bundle bundle = this.getArguments();
        if (bundle != null && bundle.containsKey("introduce")) {
            introduce = bundle.getString("introduce");
            mCustomWebView.loadUrlHtml(mContext, bundle.getString("introduce"));
        }

    }

    private void setWidgetListener() {
        // Lets the reason field scroll its own text inside a scrolling parent; see onTouch.
        mEtDelayReason.setOnTouchListener(this);

        mRlAddPic1.setOnClickListener(this);
        mRlAddPic2.setOnClickListener(this);
        mRlAddPic3.setOnClickListener(this);
        mRlAddPic4.setOnClickListener(this);

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure. The amount must not be empty and the phone
                // must be exactly 11 characters, with no format check. The reason must not be
                // empty and at least one picture must exist. Amount and reason are checked without
                // trimming.
                if (TextUtils.isEmpty(mEtApplySlowCrossMoney.getText().toString())) {
                    Toast.makeText(mContext, R.string.money_not_null, Toast.LENGTH_LONG).show();
                    return;
                }
                if (mEtContactPhone.length() != 11) {
                    Toast.makeText(mContext, R.string.phone_num, Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(mEtDelayReason.getText().toString())) {
                    Toast.makeText(mContext, R.string.delay_reason_not_null, Toast.LENGTH_LONG).show();
                    return;
                }
                if (mUploadPathList.size() == 0) {
                    Toast.makeText(mContext, R.string.upload_img_not_null, Toast.LENGTH_LONG).show();
                    return;
                }
                ApplySubmitDialog mApplySubmitDialog = new ApplySubmitDialog(mContext, getString(R.string.whether_confirm_submit),
                        getString(R.string.confirm), getString(R.string.cancel), GreenChannelApplyFragment.this);
                mApplySubmitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mApplySubmitDialog.show();
            }
        });

    }

    /**
     * Each slot records its number before the source dialog opens, because the picked image
     * arrives later in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_pic1:
                mClickImgPosition = 1;
                showAlbumDialog();
                break;
            case R.id.rl_add_pic2:
                mClickImgPosition = 2;
                showAlbumDialog();
                break;
            case R.id.rl_add_pic3:
                mClickImgPosition = 3;
                showAlbumDialog();
                break;
            case R.id.rl_add_pic4:
                mClickImgPosition = 4;
                showAlbumDialog();
                break;
        }
    }

    /**
     * Every result goes to the base class first, then splits into the error path, the save path or
     * the upload path.
     */
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        if (result instanceof Exception) {
            removeDialogCustom();
            Toast.makeText(mContext, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            // On a failed save the index returns to 0 and the flag is set, so the next confirm
            // uploads every picture again from the first.
            switch (taskType) {
                case TaskOrMethod_GreenChannelSave:
                    isUploadPicAgain = true;
                    mUploadPathIndex = 0;
                    break;
            }
            return;
        } else if (result instanceof Error) {
            removeDialogCustom();
            Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            // Only a failed save marks the next upload round as a restart from the first picture.
            // A failed upload leaves the flag and the index unchanged.
            switch (taskType) {
                case TaskOrMethod_GreenChannelSave:
                    isUploadPicAgain = true;
                    mUploadPathIndex = 0;
                    break;
            }
            return;
        }
        switch (taskType) {
            case TaskOrMethod_GreenChannelSave:
                removeDialogCustom();
                Toast.makeText(mContext, R.string.submit_success, Toast.LENGTH_LONG).show();
                // The values are read again from the inputs at response time.
                String phone = mEtContactPhone.getText().toString().trim();
                String delayReason = mEtDelayReason.getText().toString().trim();
                String money = mEtApplySlowCrossMoney.getText().toString().trim();
                // The screen may have been left while the request ran.
                if (mActivity != null) {
                    ((GreenChannelApplyActivity) mActivity).replaceFragment(money, phone, delayReason, introduce, mBitmapList);
                }

                break;
            // Example with three pictures: the responses at index 0 and 1 each raise the index and
            // upload the next picture. At index 2, which equals size minus 1, the save starts with
            // three ids. A response without "item" neither uploads more nor saves.
            case TaskOrMethod_ApiImageUploadPhoto:// 上传图片
                if (result instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) result;
                    if (jsonObject.has("item")) {
                        if (mUploadImgIdsList == null) {
                            mUploadImgIdsList = new ArrayList<>();
                        }
                        JSONObject item = jsonObject.optJSONObject("item");
                        // After a failed save, the first upload response of the new round empties
                        // the ids of the previous round before adding its own, so no id is sent
                        // twice.
                        if (isUploadPicAgain) {
                            mUploadImgIdsList.clear();
                            mUploadPathIndex = 0;
                            isUploadPicAgain = false;
                        }
                        mUploadImgIdsList.add(String.valueOf(item.optInt("id")));
                        if (mUploadPathIndex != mUploadPathList.size() - 1) {
                            mUploadPathIndex = mUploadPathIndex + 1;
                            startUpload();
                        } else {
                            saveGreenChannel();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Reads the inputs again and sends type 1, so the amount goes under "money", with the ids
     * joined by getImgIds.
     */
    private void saveGreenChannel() {
        String phone = mEtContactPhone.getText().toString().trim();
        String delayReason = mEtDelayReason.getText().toString().trim();
        String money = mEtApplySlowCrossMoney.getText().toString().trim();

        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GreenChannelSave,
                getGreenChannelSaveParams(phone, delayReason, 1, money, getImgIds()),
                this);
    }

    /**
     * Same map as the late-report form plus "imageIdParam"; type becomes a string such as "1".
     */
    public HashMap<String, Object> getGreenChannelSaveParams(String phone, String info, int type, String money_or_time, String imgIds) {
        HashMap<String, Object> HashParams = new HashMap<String, Object>();
        HashParams.put("phone", phone);
        HashParams.put("info", info);
        HashParams.put("type", "" + type);
        if (type == 1) {
            HashParams.put("money", money_or_time);
        } else {
            HashParams.put("delayTime", money_or_time);
        }
        HashParams.put("imageIdParam", imgIds);
        return HashParams;
    }

    /**
     * Example: ids ["7", "9"] build "7,9," and the last comma is cut, giving "7,9"; a null or
     * empty list gives "".
     */
    private String getImgIds() {
        String imgIds = "";
        if (mUploadImgIdsList == null || mUploadImgIdsList.size() == 0) {
            return imgIds;
        }
        for (String id : mUploadImgIdsList) {
            imgIds = imgIds + id + ",";
        }
        if (imgIds.contains(",")) {
            imgIds = imgIds.substring(0, imgIds.length() - 1);
        }
        return imgIds;
    }

    // 选择图片来源：相册（10010）或拍照（10011，照片写入 mFileUri，经 mImageUri 读回）
    private void showAlbumDialog() {
        // Choice 0 opens the gallery picker. Choice 1 writes the camera photo to a per-slot file
        // in the cache directory, so shooting the same slot again reuses that file name.
        new AlertDialog.Builder(mContext).setItems(new String[]{"相册", "拍照"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 10010);
                } else {
                    mFileUri = new File(mContext.getCacheDir(), "green_channel_" + mClickImgPosition + ".jpg");
                    // The authority must match a FileProvider declared for the app, and the write
                    // grant lets the camera app save into the file.
                    mImageUri = FileProvider.getUriForFile(mContext, "com.zc.bhys.root_file_provider", mFileUri);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, 10011);
                }
            }
        }).show();
    }

    /**
     * 判断是否有内存卡
     *
     * @return
     */

    public static boolean hasSdcard() {
        // True only when the external storage state is MEDIA_MOUNTED.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and super is called in every case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10010:
                    try {
                        // Resolves the picked content through PhotoUtils.getPath, parses the
                        // result as a Uri and reads a bitmap from it. Nothing is read when
                        // external storage is not mounted. Any exception, including one from a
                        // null data intent, shows the read-failure toast.
                        if (hasSdcard()) {
                            String filePath = PhotoUtils.getPath(mContext, data.getData());
                            Uri uri = Uri.parse(filePath);
                            Bitmap bm = PhotoUtils.getBitmapFromUri(uri, mContext);
                            if (bm != null) {
                                getImageToView(bm);
                            }
                        }

                    } catch (Exception e) {
                        Toast.makeText(mContext, "图片读取失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 10011:
                    // Reads the photo back through the mImageUri set when the camera was launched;
                    // a null bitmap leaves the slot unchanged.
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(mImageUri, mContext);
                    if (bitmap != null) {
                        getImageToView(bitmap);
                    }
                    break;

                // Expects a bitmap under the "data" extra, which the Intent overload of
                // getImageToView handles.
                case 10014:
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 得到裁剪后的大图
     *
     * @param data
     */
    private void getImageToView(Intent data) {
        // Like the other paths, setImageView replaces the entries of a slot that already holds a
        // picture.
        Bundle extras = data.getExtras();
        // A result without a "data" parcelable is ignored.
        if (extras != null && extras.getParcelable("data") != null) {
            Bitmap photo = extras.getParcelable("data");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 50, stream);// (0 - 100)压缩文件
            // 将图片流以字符串形式存储下来
            byte[] b = stream.toByteArray();
            // A slot number outside 1 to 4 updates nothing.
            switch (mClickImgPosition) {
                case 1:
                    mIv1.setImageBitmap(photo);
                    mIv1.setVisibility(View.VISIBLE);
                    setImageView(photo, mLlAddPic1, mClickImgPosition, b);
                    break;
                case 2:

                    mIv2.setImageBitmap(photo);
                    mIv2.setVisibility(View.VISIBLE);
                    setImageView(photo, mLlAddPic2, mClickImgPosition, b);
                    break;
                case 3:
                    mIv3.setImageBitmap(photo);
                    mIv3.setVisibility(View.VISIBLE);
                    setImageView(photo, mLlAddPic3, mClickImgPosition, b);
                    break;
                case 4:
                    mIv4.setImageBitmap(photo);
                    mIv4.setVisibility(View.VISIBLE);
                    setImageView(photo, mLlAddPic4, mClickImgPosition, b);
                    break;
            }
        }
    }

    private void getImageToView(Bitmap photo) {
        // The JPEG bytes at quality 50 become the Base64 string stored in setImageView.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 50, stream);// (0 - 100)压缩文件
        byte[] b = stream.toByteArray();
        // The target slot comes from mClickImgPosition, so the picture lands in whichever slot was
        // tapped last.
        switch (mClickImgPosition) {
            case 1:
                mIv1.setImageBitmap(photo);
                mIv1.setVisibility(View.VISIBLE);
                setImageView(photo, mLlAddPic1, mClickImgPosition, b);
                break;
            case 2:

                mIv2.setImageBitmap(photo);
                mIv2.setVisibility(View.VISIBLE);
                setImageView(photo, mLlAddPic2, mClickImgPosition, b);
                break;
            case 3:
                mIv3.setImageBitmap(photo);
                mIv3.setVisibility(View.VISIBLE);
                setImageView(photo, mLlAddPic3, mClickImgPosition, b);
                break;
            case 4:
                mIv4.setImageBitmap(photo);
                mIv4.setVisibility(View.VISIBLE);
                setImageView(photo, mLlAddPic4, mClickImgPosition, b);
                break;
        }
    }

    // 已有图片时替换对应位置，否则追加
    private void setImageView(Bitmap photo, LinearLayout linearLayout, int p, byte[] b) {
        // A hidden placeholder means the slot already has a picture, so its entries are replaced
        // in place. Otherwise the placeholder is hidden and the lists grow by one. Base64.DEFAULT
        // inserts line breaks into the encoded text, and the string is sent as is in imgStr.
        if (linearLayout.getVisibility() == View.GONE) {
            // Example: with mSlotList [3, 1] and p = 1, i is 1, so the bitmap and Base64 text at
            // index 1 are replaced while the slot order stays the same.
            int i = mSlotList.indexOf(p);
            mBitmapList.remove(i);
            mBitmapList.add(i, photo);
            mUploadPathList.remove(i);
            mUploadPathList.add(i, Base64.encodeToString(b, Base64.DEFAULT));
        } else {
            linearLayout.setVisibility(View.GONE);
            mSlotList.add(p);
            mBitmapList.add(photo);
            mUploadPathList.add(Base64.encodeToString(b, Base64.DEFAULT));
        }
    }

    private void startUpload() {
        // The loading dialog is shown for each upload and removed on save success or on any error
        // result.
        showDialogCustom();
        HashMap<String, Object> map = new HashMap<>();
        // Sends the Base64 text at the current index with resource type "102"; the response comes
        // back to taskFinished.
        map.put("imgStr", mUploadPathList.get(mUploadPathIndex));
        map.put("resourceType", "102");
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiImageUploadPhoto,
                map, GreenChannelApplyFragment.this);
    }

    /**
     * Starts the upload chain at mUploadPathIndex, which is 0 on the first submit and after a
     * failed save. After a failed upload it stays at the picture that failed, and ids already
     * collected are kept.
     */
    @Override
    public void confirmClick() {
        startUpload();
    }


    /**
     * While the reason text can scroll, the parent is told not to intercept touches, so drags
     * scroll the text; on ACTION_UP interception is allowed again. Returning false keeps the
     * EditText's own touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.et_delay_reason) {
            if (canVerticalScroll(mEtDelayReason)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return false;
    }

    /**
     * editText是否可以垂直滚动
     *
     * @param editText 需要判断的editText
     * @return true：可以滚动   false：不可以滚动
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Example: content 300 px tall in a 200 px view with 10 px padding at top and bottom gives
        // an extent of 180 and a difference of 120, so scrollY 0 returns true. Content 100 px tall
        // gives a difference of -80, and scrollY 0 returns false.
        if (scrollDifference == 0) {
            return false;
        }

        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }
}
