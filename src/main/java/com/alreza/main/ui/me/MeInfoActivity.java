/*
 * Shows and edits the current user's profile: avatar, nickname, signature, gender and birthday.
 * Each onResume fills the views from dataManager; if sex is 0 or the birthday is empty, it also
 * fetches the profile through loadMeInfo, which stores the result in meInfo and writes it back to
 * dataManager. Nickname and signature are edited in EditMeActivity. Gender and birthday are
 * written locally first, then sent through AccountHelper, and the server's reply is only logged.
 * Avatar changes run through onActivityResult in order: result 215 (camera) or 216 (gallery) goes
 * to cropImage, and its result 217 decodes the cropped file and uploads it on a background thread.
 */
package com.alreza.main.ui.me;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.dialog.DialogBuilder2;
import com.alreza.common.dialog.ListSelectDialog;
import com.alreza.common.model.user.MeInfo;
import com.alreza.common.network.http.ApiCallback;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.FileUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.CircleImageView;
import com.alreza.common.widget.datePicker.CustomDatePicker;
import com.alreza.main.R;
import com.alreza.main.manager.avatar.AvatarLoader;
import com.alreza.main.manager.avatar.AvatarStateListener;
import com.alreza.main.ui.widget.EditMeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 我的信息:更换头像,修改昵称,修改中文签名,设置性别,设置生日
 */

public class MeInfoActivity extends BaseActivity {
    /**
     * Views bound in onCreate; refreshUi, loadMeInfo and the gender and birthday dialogs write
     * into them.
     */
    CircleImageView avatarView;
    TextView titleView;
    TextView nicknameView;
    TextView signatureView;
    TextView genderView;
    TextView birthdayView;
    private AccountHelper accountHelper;
    /**
     * Built on the first avatar click and reused on later clicks.
     */
    private Dialog avatarDialog;
    private AvatarLoader avatarManager;

    /**
     * Camera output at /cache/tempHead.jpg; the 215 branch of onActivityResult rebuilds this path
     * itself, so the two paths must match.
     */
    private File tempHeadFile;
    /**
     * Crop output at /cache/tempCrop.jpg; the 217 branch reads this path back by name, not through
     * this field.
     */
    private File tempCropFile;
    /**
     * Given to the gallery picker as EXTRA_OUTPUT on API 24 and up; the 216 branch reads
     * data.getData() rather than this file.
     */
    private File galleryCropFile;

    /**
     * The which index follows the item order in createAvatarDialog: 0 is camera, 1 is gallery.
     * Camera needs the CAMERA permission first, and without it the explanation dialog is shown
     * instead of the camera. Request codes 215 and 216 pick the matching branch in
     * onActivityResult.
     */
    private DialogInterface.OnClickListener avatarDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case 0:
                    // By Camera
                    if (EasyPermissions.hasPermissions(MeInfoActivity.this, Manifest.permission.CAMERA)) {
                        startCamera(215);
                    } else {
                        showCameraPermissionDialog();
                    }
                    break;
                case 1:
                    // By picked from gallery
                    pickFromGallery(216);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Index 0 edits the name and index 1 edits the mark, the same as editNickname and
     * editSignature.
     */
    private DialogInterface.OnClickListener editDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case 0:
                    EditMeActivity.start(MeInfoActivity.this, EditMeActivity.EDITTYPE.EDITTYPE_NAME);
                    break;
                case 1:
                    EditMeActivity.start(MeInfoActivity.this, EditMeActivity.EDITTYPE.EDITTYPE_MARK);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Action 2 reloads the avatar with the given id into avatarView; action 1 and all other values
     * do nothing. The work is posted with runOnUiThread because it touches a view.
     */
    private AvatarStateListener avatarStateListener = new AvatarStateListener() {
        @Override
        public void onStateChanged(final int action, final String id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (action) {
                        case 1:
                            break;
                        case 2:
                            avatarManager.loadAvatar(id, avatarView);
                            break;
                    }
                }
            });
        }
    };
    /**
     * Last profile returned by loadMeInfo; null until that call succeeds. showBirthdayPicker uses
     * its BD as the picker's starting date.
     */
    private MeInfo meInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        avatarManager = AvatarLoader.getInstance(this);
        accountHelper = AccountHelper.getInstance(this);
        // Registered here and removed in onDestroy, so the loader does not keep calling into this
        // activity after it is destroyed.
        avatarManager.addListener(avatarStateListener);
        avatarView = findViewById(R.id.civ_head);
        titleView = findViewById(R.id.tv_title_center);
        nicknameView = findViewById(R.id.tv_nickname);
        signatureView = findViewById(R.id.tv_signature);
        genderView = findViewById(R.id.tv_gender);
        birthdayView = findViewById(R.id.tv_bir);
        // Each row's click goes to a small handler, which forwards to the matching show or edit
        // method.
        findViewById(R.id.ib_back).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.ll_avatar).setOnClickListener(v -> onAvatarClick(v));
        findViewById(R.id.ll_nickname).setOnClickListener(v -> onNicknameClick(v));
        findViewById(R.id.ll_signature).setOnClickListener(v -> onSignatureClick(v));
        findViewById(R.id.ll_gender).setOnClickListener(v -> onGenderClick(v));
        findViewById(R.id.ll_birthday).setOnClickListener(v -> onBirthdayClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onAvatarClick(View v) {
        showAvatarDialog();
    }

    private void onNicknameClick(View v) {
        editNickname();
    }

    private void onSignatureClick(View v) {
        editSignature();
    }

    private void onGenderClick(View v) {
        showGenderDialog();
    }

    private void onBirthdayClick(View v) {
        showBirthdayPicker();
    }

    /**
     * Fills every view from the values cached in dataManager. It is called from onResume, so it
     * also runs after returning from EditMeActivity or the camera and crop apps.
     */
    private void refreshUi() {
        titleView.setText(R.string.tip_me_info);
        //头像
        avatarManager.loadAvatar(dataManager.getAvatarId(), avatarView);
        //昵称
        String nickname = dataManager.getNickname();
        // A null or empty nickname becomes "" before Html.fromHtml, which parses the nickname as
        // HTML, so markup in it is rendered rather than shown as text.
        if (TextUtils.isEmpty(nickname))
            nickname = "";
        nicknameView.setText(Html.fromHtml(nickname));
        //中文签名
        signatureView.setText((dataManager.getSignature() != null) ? dataManager.getSignature() : getString(R.string.app_sign));
        //性别
        int sex = dataManager.getSex();
        // Sex coding used across this class: 0 means unset and shows blank, 1 is male, and any
        // other value is female.
        if (sex == 0)
            genderView.setText("");
        else
            genderView.setText((sex == 1) ? getString(R.string.ctrl_personage_gender_male) : getString(R.string.ctrl_personage_gender_female));
        //生日
        String BD = dataManager.getBirthday();
        birthdayView.setText(TextUtils.isEmpty(BD) ? "" : BD);

        // A missing gender or birthday triggers a server fetch; when both are set, no request is
        // made. Because this runs on every resume, a profile missing either value is fetched on
        // each return to the screen.
        if (sex == 0 || TextUtils.isEmpty(BD)) {
            loadMeInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUi();
        MobclickAgent.onPageStart("ACTION_ME_SET_MY_INFO");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_ME_SET_MY_INFO");
    }

    /**
     * Creating the dialog only when it is null keeps a single instance for the activity's
     * lifetime.
     */
    void showAvatarDialog() {
        if (avatarDialog == null) {
            createAvatarDialog();
        }

        avatarDialog.show();
    }

    void editNickname() {
        EditMeActivity.start(this, EditMeActivity.EDITTYPE.EDITTYPE_NAME);
    }

    void editSignature() {
        EditMeActivity.start(this, EditMeActivity.EDITTYPE.EDITTYPE_MARK);
    }

    /**
     * The list has two items, male then female, so adding one to the position gives 1 or 2, the
     * same coding refreshUi reads.
     */
    void showGenderDialog() {
        ListSelectDialog genderDialog = new ListSelectDialog(this);
        genderDialog.setTitle(getString(R.string.tip_input_sex));
        genderDialog.setItems(new String[]{getString(R.string.ctrl_personage_gender_male), getString(R.string.ctrl_personage_gender_female)});

        genderDialog.setOnItemClickListener(new ListSelectDialog.OnItemClickListener() {
            @Override
            public void onItemClick(ListSelectDialog dialog, int position) {
                dialog.dismiss();
                if (position == 0) {
                    genderView.setText(R.string.ctrl_personage_gender_male);
                } else {
                    genderView.setText(R.string.ctrl_personage_gender_female);
                }
                // The view and dataManager change before the server call, and a failure is only
                // logged, so the local value stays as chosen even if saving fails.
                dataManager.setSex(position + 1);
                accountHelper.setSex(position + 1, new ResponseCallback() {
                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int status, String errorMsg, String errorCode, String rawResponse) {
                        LogUtils.debug("setSex", errorMsg);
                    }

                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int ret, Object result, String routePath, String exData) {
                        onSexSaved(e, asyncHttpResponse, ret, (String) result, routePath, exData);
                    }

                    public void onSexSaved(Exception e, AsyncHttpResponse asyncHttpResponse, int ret, String retDesc, String routePath, String exData) {
                        LogUtils.debug("setSex", "ret-->" + ret);
                    }
                });
            }

            @Override
            public void onCancel(ListSelectDialog dialog) {
                dialog.dismiss();
            }
        });

        genderDialog.create().show();
    }

    /**
     * Date picker limited to 1951-01-01 through the current time, with the time part hidden and
     * the wheels looping. The selection arrives as "yyyy-MM-dd HH:mm", and only the part before
     * the space is kept. For example, "1990-05-12 00:00" becomes "1990-05-12", which is shown,
     * cached in dataManager and sent to the server.
     */
    void showBirthdayPicker() {
        MobclickAgent.onPageStart("ACTION_ME_SET_MY_INFO_BIRTHDAY");
        String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format((new Date()));
        CustomDatePicker picker = new CustomDatePicker(this, new CustomDatePicker.DatePickerListener() {
            @Override
            public void onTimeSelected(String time) {
                birthdayView.setText(time.split(" ")[0]);
                String birthday = birthdayView.getText().toString();
                dataManager.setBirthday(birthday);
                // The page-end event is sent only when a date is picked, not when the picker is
                // closed without a choice.
                MobclickAgent.onPageEnd("ACTION_ME_SET_MY_INFO_BIRTHDAY");
                accountHelper.setBirthday(birthday, new ResponseCallback() {
                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int status, String errorMsg, String errorCode, String rawResponse) {
                        LogUtils.debug("setBD", errorMsg);
                    }

                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int ret, Object result, String routePath, String exData) {
                        onBirthdaySaved(e, asyncHttpResponse, ret, (String) result, routePath, exData);
                    }

                    public void onBirthdaySaved(Exception e, AsyncHttpResponse asyncHttpResponse, int ret, String retDesc, String routePath, String exData) {
                        LogUtils.debug("setBD", "ret-->" + ret);
                    }
                });
            }
        }, "1951-01-01 00:00", nowTime);
        picker.setShowTime(false);
        picker.setLoop(true);
        // Starts at the server-loaded birthday, with " 00:00" appended to match the picker's
        // format, or at the current time otherwise. meInfo is set only after loadMeInfo succeeds,
        // so a birthday held only in dataManager does not preselect.
        picker.show((meInfo != null && !TextUtils.isEmpty(meInfo.BD)) ? meInfo.BD + " 00:00" : nowTime);
    }

    /**
     * The item order here sets the which values handled in avatarDialogListener.
     */
    private void createAvatarDialog() {
        avatarDialog = new DialogBuilder2(this)
                .setTitle(getString(R.string.ctrl_setting_avatar))
                .setItems(new String[]{getString(R.string.ctrl_setting_avatar_from_camera), getString(R.string.ctrl_setting_avatar_from_grallery)}, avatarDialogListener)
                .create();
    }

    /**
     * Explains why the camera is needed before the system prompt. OK asks for CAMERA through
     * EasyPermissions with request code 202, and setCancelable(false) means back or an outside
     * touch cannot close the dialog.
     */
    private void showCameraPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.common_tip_permission_dialog_tip) //设置标题
                .setMessage(getString(R.string.common_tip_permission_dialog_camera, AppUtils.getAppName(this))) //设置内容
                .setPositiveButton(getString(com.alreza.common.R.string.ctrl_ok), new DialogInterface.OnClickListener() { //设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EasyPermissions.requestPermissions(MeInfoActivity.this, getString(com.alreza.common.R.string.tip_permission_camera), 202, Manifest.permission.CAMERA);
                    }
                })
                .setNegativeButton(getString(com.alreza.common.R.string.ctrl_cancel), new DialogInterface.OnClickListener() { //设置取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false) //设置屏蔽拦截键
                .create()
                .show(); //最后不要忘记show
    }

    private void startCamera(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tempHeadFile = FileUtils.getInstance().getFile("/cache/tempHead.jpg");
        // Creates the cache folder if it is missing, so the camera has a place to write.
        if (!tempHeadFile.getParentFile().exists()) try {
            tempHeadFile.getParentFile().mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, FileUtils.getAuthority(), tempHeadFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempHeadFile));
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Lets the user pick any openable image through ACTION_GET_CONTENT; the chosen item comes back
     * as data.getData() in the 216 branch.
     */
    private void pickFromGallery(int requestCode) {
        galleryCropFile = FileUtils.getInstance().getFile("/cache/gallCrop.jpg");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, FileUtils.getAuthority(), galleryCropFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the system crop action on uri for a square size by size JPEG written to tempCropFile,
     * and reports back under requestCode. A null uri, as when the camera file is missing on older
     * versions, is logged and no crop starts. On API 24 and up, the output URI is also attached as
     * ClipData, so the intent's read and write grants cover it.
     */
    private void cropImage(Uri uri, int requestCode, int size) {
        tempCropFile = FileUtils.getInstance().getFile("/cache/tempCrop.jpg");
        if (uri == null) {
            LogUtils.warn("go2CropImage", "The uri is not exist.");
            return;
        }
        Uri mDestinationUri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mDestinationUri = FileProvider.getUriForFile(this, FileUtils.getAuthority(), tempCropFile);
            intent.setDataAndType(uri, "image");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mDestinationUri);
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, mDestinationUri));
            intent.putExtra("noFaceDetection", false); // no face detection
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            mDestinationUri = Uri.fromFile(tempCropFile);
            String path = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                path = getPathFromUri(mDestinationUri);
                intent.setDataAndType(Uri.fromFile(new File(path)), "image");
            } else {
                intent.setDataAndType(uri, "image");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mDestinationUri);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//set the aspect
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);//set output size
        intent.putExtra("outputY", size);
        intent.putExtra("circleCrop", false);//set if output circle crop
        intent.putExtra("outputFormat", "JPEG");
        // If no app handles the crop action, a toast reports failure and the avatar change ends
        // here.
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // no cropper on this phone
            ToastUtils.show(this, getString(R.string.tip_avatar_get_failed));
        }
    }

    /**
     * Runs the avatar steps by request code. 215 (camera) and 216 (gallery) each pass a URI to
     * cropImage at 200 px with code 217, and 217 loads the crop, encodes it and uploads it.
     * Results other than RESULT_OK do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap avatarBitmap = null;
        Uri uri;
        switch (requestCode) {
            case 215: // From Camera
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Built from the fixed path, not from the tempHeadFile field, so it does
                        // not depend on that field keeping its value while the camera app runs.
                        uri = FileProvider.getUriForFile(MeInfoActivity.this, FileUtils.getAuthority(), FileUtils.getInstance().getFile("/cache/tempHead.jpg"));
                        cropImage(uri, 217, 200);
                    } else {
                        cropImage(FileUtils.getInstance().exists("/cache/tempHead.jpg") ? Uri.fromFile(FileUtils.getInstance().getFile("/cache/tempHead.jpg")) : null, 217, 200);
                    }
                }
                break;
            case 216: // Crop From Gallery
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The picked URI is turned into a file path and wrapped again with
                        // FileProvider. When getUriForFile throws IllegalArgumentException for
                        // that file, the original URI from the picker is cropped instead.
                        File pickedFile = new File(getPathFromUri(data.getData()));
                        Uri uri1;
                        try {
                            uri1 = FileProvider.getUriForFile(MeInfoActivity.this, FileUtils.getAuthority(), pickedFile);
                        } catch (IllegalArgumentException e) {
                            uri1 = data.getData();
                        }
                        cropImage(uri1, 217, 200);
                    } else {
                        cropImage(data.getData(), 217, 200);
                    }

                }
                break;
            case 217:// Set the head_icon
                if (resultCode == RESULT_OK) {
                    try {
                        // On Q and up, the crop is read through FileUtils.getFileFromUri and a
                        // plain FileInputStream; below that it is read through the content
                        // resolver.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(MeInfoActivity.this, FileUtils.getAuthority(), FileUtils.getInstance().getFile("/cache/tempCrop.jpg"));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                avatarBitmap = BitmapFactory.decodeStream(new FileInputStream(FileUtils.getFileFromUri(uri, this)));
                            } else {
                                avatarBitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uri));
                            }
                        } else {
                            uri = Uri.fromFile(FileUtils.getInstance().getFile("/cache/tempCrop.jpg"));
                            avatarBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                        }
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    // The camera temp file is deleted whether or not decoding worked; the crop
                    // file is left in place.
                    FileUtils.getInstance().deleteFile("/cache/tempHead.jpg");
                    // A missing or unreadable crop leaves avatarBitmap null; the user sees a
                    // failure toast and nothing is uploaded.
                    if (null == avatarBitmap) {
                        ToastUtils.show(MeInfoActivity.this, getString(R.string.tip_avatar_get_failed));
                        return;
                    }
                    final Bitmap source = avatarBitmap;
                    // PNG encoding and upload run off the main thread, and the progress and toasts
                    // are posted back with runOnUiThread. The bitmap is recycled once its bytes
                    // are taken, so nothing may use source after compress.
                    new Thread() {
                        @Override
                        public void run() {
                            Bitmap bitmap = source;
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                            byte[] bt = os.toByteArray();
                            bitmap.recycle();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressWithMessage(true, getString(R.string.tip_saving));
                                }
                            });
                            // Success and failure both show a toast and hide the progress shown
                            // before the upload; onProgress and onComplete do nothing.
                            avatarManager.upload(bt, new ApiCallback<JSONObject>() {
                                @Override
                                public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int errorCode, JSONObject responseBody, String retDesc, String exData) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(getString(R.string.tip_avatar_upload_success));
                                            showProgress(false);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int status, String errorMsg, String errorCode, String rawResponse) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(getString(R.string.tip_avatar_uoload_failed));
                                            showProgress(false);
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(AsyncHttpResponse asyncHttpResponse, long current, long total, String retDesc, String exData) {

                                }

                                @Override
                                public void onComplete(AsyncHttpResponse asyncHttpResponse, String retDesc, String exData) {

                                }
                            });
                        }
                    }.start();
                }
                break;
        }
    }

    /**
     * Wraps FileUtils.getPath so callers get "" instead of null.
     */
    private String getPathFromUri(final Uri uri) {
        String res = FileUtils.getPath(this, uri);
        if (res == null) res = "";
        return res;
    }

    /**
     * Fetches the profile through AccountHelper, with a progress indicator shown until either
     * callback runs. On success it sets meInfo, updates the birthday and gender views using the
     * same coding as refreshUi, and caches BD and Sex in dataManager. A null body leaves
     * everything unchanged.
     */
    private void loadMeInfo() {
        showProgress(true);
        AccountHelper.getInstance(getApplication()).getUserInfo(new ResponseCallback() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int errorCode, Object responseBody, String errorTitle, String errorDetail) {
                onMeInfoLoaded(e, asyncHttpResponse, errorCode, (MeInfo) responseBody, errorTitle, errorDetail);
            }

            public void onMeInfoLoaded(Exception e, AsyncHttpResponse asyncHttpResponse, int errorCode, MeInfo responseBody, String errorTitle, String errorDetail) {
                showProgress(false);
                if (responseBody == null || birthdayView == null) {
                    return;
                }
                meInfo = responseBody;
                birthdayView.setText(TextUtils.isEmpty(responseBody.BD) ? "" : responseBody.BD);
                genderView.setText(responseBody.Sex == 0 ? "" : (getString(responseBody.Sex == 1 ? R.string.ctrl_personage_gender_male : R.string.ctrl_personage_gender_female)));
                dataManager.setBirthday(responseBody.BD);
                dataManager.setSex(responseBody.Sex);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int status, String errorMsg, String errorCode, String rawResponse) {
                showProgress(false);
                // On failure the toast shows the error message.
                ToastUtils.show(MeInfoActivity.this, errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the listener registered in onCreate before the base class finishes its own
        // teardown.
        if (avatarStateListener != null) {
            avatarManager.removeListener(avatarStateListener);
        }
        super.onDestroy();
    }
}
