/*
 * Shows and edits the signed-in user's profile: avatar, nickname, signature, gender and birthday.
 * On each resume the views are filled from the inherited dataManager cache, and if gender or
 * birthday is missing the user info is fetched from the server and written back into that cache.
 * Nickname and signature edits open EditMeActivity. Gender and birthday are chosen in dialogs,
 * stored locally at once and then sent through AccountHelper. The avatar is picked from the camera
 * or gallery, cropped square, decoded, then scaled and PNG-encoded on a worker thread and uploaded
 * through AvatarLoader, whose state listener (registered in onCreate, removed in onDestroy)
 * reloads the image view.
 */
package com.alreza.main.ui.menu;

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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.dialog.DialogBuilder2;
import com.alreza.common.dialog.ListSelectDialog;
import com.alreza.common.model.user.MeInfo;
import com.alreza.common.network.http.ApiCallback;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.BitmapUtils;
import com.alreza.common.utils.FileUtils;
import com.alreza.common.utils.ImagePicker;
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
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.Unit;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 功    能：我的信息
 */
@Route(path = "/main/meInfo")
public class MeInfoActivity extends BaseMeActivity {
    /**
     * Bound by id in onCreate; refreshInfo, the dialogs and the network callbacks write into these
     * views.
     */
    CircleImageView avatarView;
    TextView titleView, nicknameView, signatureView, genderView, birthdayView;
    /**
     * Both helpers are obtained once in onCreate and shared by every handler below.
     */
    private AccountHelper accountHelper;
    private AvatarLoader avatarLoader;
    /**
     * Last user info returned by loadUserInfo; null until that request succeeds, and read only to
     * seed the birthday picker's starting date.
     */
    private MeInfo meInfo;
    private File cameraFile;
    /**
     * Output file of the system crop; cropImage sets it and the request 217 result reads it back,
     * so cropImage must have run before that result is handled.
     */
    private File cropFile;

    /**
     * Created on the first avatar tap and reused for later taps.
     */
    private Dialog avatarDialog;
    /**
     * Row index 0 is the camera and 1 is the gallery, matching the item order given in
     * createAvatarDialog.
     */
    private DialogInterface.OnClickListener avatarChoiceListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case 0:
                    // The camera is launched only when CAMERA is already granted; otherwise an
                    // explanation dialog comes first and the user has to tap the avatar again
                    // after granting.
                    if (EasyPermissions.hasPermissions(MeInfoActivity.this, Manifest.permission.CAMERA)) {
                        ImagePicker.takePhoto(MeInfoActivity.this, (uri, flag, path) -> cropCameraResult(uri, flag, path));
                    } else {
                        showCameraPermissionDialog();
                    }
                    break;
                case 1:
                    ImagePicker.pickPhoto(MeInfoActivity.this, (uri, flag, path) -> cropGalleryResult(uri, flag, path));
                    break;
            }
        }

        // Both sources follow the same chain: the picked uri is cropped to a 1:1 ratio by
        // ImagePicker and the cropped uri goes to uploadAvatar. A null uri ends the chain with no
        // crop and no upload. The Unit return value satisfies the callback's Kotlin function type,
        // and the flag and path arguments are not used.
        private Unit cropCameraResult(Uri uri, Boolean flag, String path) {
            if (uri == null) {
                return null;
            }
            ImagePicker.with(MeInfoActivity.this).aspectRatio(1, 1).crop(uri, (resultUri, flag2, path2) -> uploadCameraResult(resultUri, flag2, path2));
            return null;
        }

        // Hands the cropped camera image to uploadAvatar; flag and path are ignored.
        private Unit uploadCameraResult(Uri uri, Boolean flag, String path) {
            uploadAvatar(uri);
            return null;
        }

        // Same crop-then-upload step as the camera branch, started from a gallery pick.
        private Unit cropGalleryResult(Uri uri, Boolean flag, String path) {
            if (uri == null) {
                return null;
            }
            ImagePicker.with(MeInfoActivity.this).aspectRatio(1, 1).crop(uri, (resultUri, flag2, path2) -> uploadGalleryResult(resultUri, flag2, path2));
            return null;
        }

        private Unit uploadGalleryResult(Uri uri, Boolean flag, String path) {
            uploadAvatar(uri);
            return null;
        }
    };

    /**
     * Maps row 0 to nickname editing and row 1 to signature editing, the same targets the row
     * click handlers use.
     */
    private DialogInterface.OnClickListener editChoiceListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case 0: // 昵称
                    EditMeActivity.start(MeInfoActivity.this, EditMeActivity.EDITTYPE.EDITTYPE_NAME);
                    break;

                case 1: // 个人签名
                    EditMeActivity.start(MeInfoActivity.this, EditMeActivity.EDITTYPE.EDITTYPE_MARK);
                    break;
            }
        }
    };

    /**
     * Views are bound here but not filled; filling happens in onResume. The avatar listener added
     * here is removed in onDestroy, so loader events reach this screen for its whole lifetime.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        accountHelper = AccountHelper.getInstance(this);
        avatarLoader = AvatarLoader.getInstance(this);
        avatarLoader.addListener(avatarStateListener);
        avatarView = (CircleImageView) findViewById(R.id.civ_head);
        titleView = (TextView) findViewById(R.id.tv_title_center);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        signatureView = (TextView) findViewById(R.id.tv_signature);
        genderView = (TextView) findViewById(R.id.tv_gender);
        birthdayView = (TextView) findViewById(R.id.tv_bir);
        findViewById(R.id.ib_back).setOnClickListener(view -> onBackClicked(view));
        findViewById(R.id.ll_avatar).setOnClickListener(view -> onAvatarClicked(view));
        findViewById(R.id.ll_nickname).setOnClickListener(view -> onNicknameClicked(view));
        findViewById(R.id.ll_signature).setOnClickListener(view -> onSignatureClicked(view));
        findViewById(R.id.ll_gender).setOnClickListener(view -> onGenderClicked(view));
        findViewById(R.id.ll_birthday).setOnClickListener(view -> onBirthdayClicked(view));
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onAvatarClicked(View view) {
        showAvatarDialog();
    }

    private void onNicknameClicked(View view) {
        editNickname();
    }

    private void onSignatureClicked(View view) {
        editSignature();
    }

    private void onGenderClicked(View view) {
        showGenderDialog();
    }

    private void onBirthdayClicked(View view) {
        showBirthdayPicker();
    }

    /**
     * Renders the cached profile. A null signature falls back to the app_sign string, while an
     * empty one shows as empty. Sex is coded 0 unset, 1 male, anything else female; for example 2
     * shows the female label and 0 shows nothing.
     */
    private void refreshInfo() {
        titleView.setText(R.string.tip_me_info);
        avatarLoader.load(dataManager.getAvatarUrl(), avatarView);
        String temp = dataManager.getNickname();
        temp = TextUtils.isEmpty(temp) ? "" : temp;
        // The nickname is parsed as HTML, so markup in it renders rather than showing as text; a
        // null or empty nickname becomes "".
        nicknameView.setText(Html.fromHtml(temp));
        temp = dataManager.getSignature();
        signatureView.setText(temp != null ? temp : getString(R.string.app_sign));
        int sex = dataManager.getSex();
        genderView.setText(sex == 0 ? "" : getString(sex == 1 ? R.string.ctrl_personage_gender_male : R.string.ctrl_personage_gender_female));
        String birthday = dataManager.getBirthday();
        birthdayView.setText(TextUtils.isEmpty(birthday) ? "" : birthday);
        // A server fetch runs only when gender or birthday is missing, so a complete cache avoids
        // a network call on every resume.
        if (sex == 0 || TextUtils.isEmpty(birthday)) {
            loadUserInfo();
        }
    }

    @Override
    public void onFunctionClick() {

    }

    /**
     * Refreshing on resume rather than on create picks up changes saved in EditMeActivity once the
     * user comes back; the analytics page span opened here is closed in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshInfo();
        MobclickAgent.onPageStart("ACTION_ME_SET_MY_INFO");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_ME_SET_MY_INFO");
    }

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
     * Row position 0 is male and 1 is female, and the stored value is position + 1, giving 1 or 2,
     * the same coding refreshInfo decodes. The view and the local cache change before the request
     * is sent, and both callbacks only write a debug log.
     */
    void showGenderDialog() {
        ListSelectDialog listDialog = new ListSelectDialog(this);
        listDialog.setTitle(getString(R.string.tip_input_sex));
        listDialog.setItems(new String[]{getString(R.string.ctrl_personage_gender_male), getString(R.string.ctrl_personage_gender_female)});
        listDialog.setOnItemClickListener(new ListSelectDialog.OnItemClickListener() {
            @Override
            public void onItemClick(ListSelectDialog dialog, int position) {
                dialog.dismiss();
                if (position == 0) {
                    genderView.setText(R.string.ctrl_personage_gender_male);
                } else {
                    genderView.setText(R.string.ctrl_personage_gender_female);
                }
                dataManager.setSex(position + 1);
                accountHelper.setSex(position + 1, new ResponseCallback() {
                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse response, int code, Object data, String description, String traceId) {
                        // The success payload is cast to String before logging, and only the code
                        // is printed.
                        logSexResult(e, response, code, (String) data, description, traceId);
                    }

                    public void logSexResult(Exception e, AsyncHttpResponse response, int code, String data, String description, String traceId) {
                        LogUtils.debug("setSex", "ret-->" + code);
                    }

                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse response, int httpcode, String data, String description, String traceId) {
                        LogUtils.debug("setSex", data);
                    }
                });
            }

            @Override
            public void onCancel(ListSelectDialog dialog) {
                dialog.dismiss();
            }
        });
        listDialog.create().show();
    }

    /**
     * The picker covers 1951-01-01 00:00 up to the current minute in "yyyy-MM-dd HH:mm" form, with
     * the time columns hidden. It opens on the server birthday plus " 00:00" when loadUserInfo has
     * returned one, for example "1990-05-03 00:00", and otherwise on now.
     */
    void showBirthdayPicker() {
        // This analytics page span is ended only inside onTimeSelected, so dismissing the picker
        // without a choice leaves it open.
        MobclickAgent.onPageStart("ACTION_ME_SET_MY_INFO_BIRTHDAY");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        CustomDatePicker datePicker = new CustomDatePicker(this, new CustomDatePicker.DatePickerListener() {

            @Override
            public void onTimeSelected(String str) {
                // The picked string "1990-05-03 00:00" splits on the space into "1990-05-03", and
                // that date is what the view, the cache and the server receive.
                birthdayView.setText(str.split(" ")[0]);
                String birthday = birthdayView.getText().toString();
                dataManager.setBirthday(birthday);
                MobclickAgent.onPageEnd("ACTION_ME_SET_MY_INFO_BIRTHDAY");
                accountHelper.setBirthday(birthday, new ResponseCallback() {
                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse response, int code, Object data, String description, String traceId) {
                        logBirthdayResult(e, response, code, (String) data, description, traceId);
                    }

                    public void logBirthdayResult(Exception e, AsyncHttpResponse response, int code, String data, String description, String traceId) {
                        LogUtils.debug("setBD", "ret-->" + code);
                    }

                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse response, int httpcode, String data, String description, String traceId) {
                        LogUtils.debug("setBD", data);
                    }
                });
            }
        }, "1951-01-01 00:00", now);
        datePicker.setTimeVisible(false);
        // Looping lets the wheels wrap around from the last value to the first.
        datePicker.setLoop(true);
        datePicker.show(meInfo != null && !TextUtils.isEmpty(meInfo.BD) ? meInfo.BD + " 00:00" : now);
    }

    /**
     * Camera comes first and gallery second because avatarChoiceListener switches on that index.
     */
    private void createAvatarDialog() {
        avatarDialog = new DialogBuilder2(this).setTitle(getString(R.string.ctrl_setting_avatar))
                .setItems(new String[]{
                        getString(R.string.ctrl_setting_avatar_from_camera),
                        getString(R.string.ctrl_setting_avatar_from_grallery)
                }, avatarChoiceListener).create();
    }

    /**
     * Explains why camera access is needed before the system prompt. OK requests CAMERA with
     * request code 202, and Cancel only closes the dialog. Since the dialog is not cancelable, the
     * user has to press one of the two buttons.
     */
    private void showCameraPermissionDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.common_tip_permission_dialog_tip).setMessage(getString(R.string.common_tip_permission_dialog_camera, AppUtils.getAppName(this)))
                .setPositiveButton(getString(com.alreza.common.R.string.ctrl_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EasyPermissions.requestPermissions(MeInfoActivity.this, getString(com.alreza.common.R.string.tip_permission_camera), 202, Manifest.permission.CAMERA);
                    }
                }).setNegativeButton(getString(com.alreza.common.R.string.ctrl_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Starts the system crop action for a square size × size JPEG returned under requestCode,
     * writing into cropFile. On N and later the output goes through a FileProvider content uri
     * with read and write grants, also set as ClipData, so the crop app can write it; earlier
     * releases pass a plain file uri. A null uri logs and returns after cropFile is set. If no
     * activity handles the action, the uncropped image is uploaded directly.
     */
    private void cropImage(Uri uri, int requestCode, int size) {
        cropFile = FileUtils.getInstance().getFile("/cache/tempCrop.jpg");
        if (uri == null) {
            LogUtils.error("go2CropImage", "The uri is not exist.");
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this, FileUtils.getFileProviderName(), cropFile);
            intent.setDataAndType(uri, "image");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, contentUri));
            intent.putExtra("noFaceDetection", false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            Uri uritempFile = Uri.fromFile(cropFile);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                String realPath = resolveFilePath(uritempFile);
                intent.setDataAndType(Uri.fromFile(new File(realPath)), "image");
            } else {
                intent.setDataAndType(uri, "image");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size); // 输出图片大小
        intent.putExtra("outputY", size);
        intent.putExtra("outputFormat", "JPEG");
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // no cropper on this phone: the picture is uploaded as it is
            uploadAvatar(uri);
        }
    }

    /**
     * Three request codes form a chain. Results for 215 (camera) and 216 (gallery) both go to
     * cropImage with request 217 and a 200-pixel side. Result 217 decodes cropFile and uploads it.
     * Any result other than RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bmp = null;
        File f = null;
        switch (requestCode) {
            case 215://相机返回
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From N onward the camera file is shared through the FileProvider
                        // authority rather than as a file uri.
                        Uri uri = FileProvider.getUriForFile(MeInfoActivity.this, FileUtils.getFileProviderName(), cameraFile);
                        cropImage(uri, 217, 200);
                    } else {
                        // Before N the image is taken from /cache/tempHead.jpg when that file
                        // exists.
                        Uri uri = FileUtils.getInstance().exists("/cache/tempHead.jpg") ? Uri.fromFile(FileUtils.getInstance().getFile("/cache/tempHead.jpg")) : Uri.fromFile(f);
                        cropImage(uri, 217, 200);
                    }
                }
                break;
            case 216://相册返回
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The gallery uri is resolved to a real path and rewrapped through the
                        // FileProvider. If getUriForFile rejects the file with
                        // IllegalArgumentException, the original uri from the result is cropped
                        // instead.
                        File pickedFile = new File(resolveFilePath(data.getData()));
                        Uri uri;
                        try {
                            uri = FileProvider.getUriForFile(MeInfoActivity.this, FileUtils.getFileProviderName(), pickedFile);
                        } catch (IllegalArgumentException e) {
                            uri = data.getData();
                        }
                        cropImage(uri, 217, 200);
                    } else {
                        Uri uri = data.getData();
                        cropImage(uri, 217, 200);
                    }
                }
                break;
            case 217://裁剪返回
                if (resultCode == RESULT_OK) {
                    try {
                        // From Q onward the cropped content uri is turned back into a File and
                        // read directly; on N to P it goes through the content resolver; before N
                        // a plain file uri is opened.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri uri = FileProvider.getUriForFile(MeInfoActivity.this, FileUtils.getFileProviderName(), cropFile);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                File file = FileUtils.getFileFromUri(uri, MeInfoActivity.this);
                                InputStream inputStream = new FileInputStream(file);
                                bmp = BitmapFactory.decodeStream(inputStream);
                            } else {
                                bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                            }
                        } else {
                            Uri uri = Uri.fromFile(cropFile);
                            bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The temporary camera image is deleted whether or not decoding worked.
                    FileUtils.getInstance().deleteFile("/cache/tempHead.jpg");
                    if (bmp == null) {
                        ToastUtils.show(this, getString(R.string.tip_avatar_get_failed));
                        return;
                    }
                    final Bitmap source = bmp;
                    // These are the same steps uploadAvatar performs. Scaling and encoding run off
                    // the main thread, and every view change (progress, toast) is posted back with
                    // runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapUtils.scale(source);
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality argument of 100 has no effect on the
                            // bytes produced.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                            byte[] result = output.toByteArray();
                            // The scaled bitmap is recycled after its bytes are copied; only the
                            // byte array is used afterwards.
                            bitmap.recycle();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressWithMessage(true, getString(R.string.tip_saving));
                                }
                            });
                            avatarLoader.upload(result, new ApiCallback<JSONObject>() {
                                @Override
                                public void onSuccess(Exception e, AsyncHttpResponse response, int i, JSONObject jsonObject, String s, String s1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(getString(R.string.tip_avatar_upload_success));
                                            showProgress(false);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Exception e, AsyncHttpResponse response, int i, String s, String s1, String s2) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(getString(R.string.tip_avatar_uoload_failed));
                                            showProgress(false);
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(AsyncHttpResponse response, long l, long l1, String s, String s1) {

                                }

                                @Override
                                public void onStart(AsyncHttpResponse response, String s, String s1) {

                                }
                            });
                        }
                    }.start();
                }
                break;
        }
    }

    /**
     * Decodes the image at uri on the calling thread. From Q onward it goes through
     * FileUtils.getFileFromUri, and earlier through the content resolver. If the file is missing
     * or its data cannot be decoded, bmp stays null, tip_avatar_get_failed is shown and nothing is
     * uploaded. Otherwise scaling, PNG encoding and the upload run on a new worker thread.
     */
    private void uploadAvatar(Uri uri) {
        Bitmap bmp = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File file = FileUtils.getFileFromUri(uri, this);
                InputStream inputStream = new FileInputStream(file);
                bmp = BitmapFactory.decodeStream(inputStream);
            } else {
                bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            ToastUtils.show(this, getString(R.string.tip_avatar_get_failed));
            return;
        }
        // A final copy is needed so the anonymous Thread can capture the decoded bitmap.
        final Bitmap source = bmp;
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapUtils.scale(source);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                byte[] result = output.toByteArray();
                bitmap.recycle();
                // The progress message is posted before the upload starts, and both upload
                // callbacks hide it again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressWithMessage(true, getString(R.string.tip_saving));
                    }
                });
                // Neither callback touches avatarView; the image view is reloaded only when
                // avatarStateListener gets state 2 with a url.
                avatarLoader.upload(result, new ApiCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse response, int i, JSONObject jsonObject, String s, String s1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.tip_avatar_upload_success));
                                showProgress(false);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse response, int i, String s, String s1, String s2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.tip_avatar_uoload_failed));
                                showProgress(false);
                            }
                        });
                    }

                    // Progress and start events are received but ignored, so the spinner only
                    // shows the tip_saving text.
                    @Override
                    public void onProgress(AsyncHttpResponse response, long l, long l1, String s, String s1) {

                    }

                    @Override
                    public void onStart(AsyncHttpResponse response, String s, String s1) {

                    }
                });
            }
        }.start();
    }

    /**
     * Maps a uri to a filesystem path through FileUtils.getPath and turns null into "", so callers
     * that build a File never pass null.
     */
    private String resolveFilePath(Uri uri) {
        String temp = FileUtils.getPath(MeInfoActivity.this, uri);
        return temp == null ? "" : temp;
    }

    /**
     * Shows progress, then fetches user info through an AccountHelper obtained with the
     * application context. On success it keeps the result in meInfo, fills the birthday and gender
     * views and writes both values into dataManager. On failure it shows the server's data string
     * as a toast. Both paths hide the progress indicator.
     */
    private void loadUserInfo() {
        showProgress(true);
        AccountHelper.getInstance(getApplication()).getUserInfo(new ResponseCallback() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int code, Object data, String description, String traceId) {
                // The success payload is cast to MeInfo before it is handled.
                onUserInfo(e, response, code, (MeInfo) data, description, traceId);
            }

            public void onUserInfo(Exception e, AsyncHttpResponse response, int httpcode, MeInfo userInfo, String description, String traceId) {
                showProgress(false);

                // A null payload returns without changing meInfo, the views or the cache.
                if (userInfo == null || birthdayView == null) {
                    return;
                }
                meInfo = userInfo;
                birthdayView.setText(TextUtils.isEmpty(userInfo.BD) ? "" : userInfo.BD);
                genderView.setText(userInfo.Sex == 0 ? "" : getString(userInfo.Sex == 1 ? R.string.ctrl_personage_gender_male : R.string.ctrl_personage_gender_female));
                // Caching both values stops refreshInfo from asking again. If the server itself
                // returns sex 0 or an empty birthday, though, every resume triggers a new request.
                dataManager.setBirthday(userInfo.BD);
                dataManager.setSex(userInfo.Sex);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int httpcode, String data, String description, String traceId) {
                showProgress(false);
                ToastUtils.show(MeInfoActivity.this, data);
            }
        });
    }

    /**
     * Work is posted to the UI thread before avatarView is touched, whatever thread the loader
     * calls from. State 2 loads the given url into the round avatar view, while state 1 and any
     * other state do nothing.
     */
    private AvatarStateListener avatarStateListener = new AvatarStateListener() {

        @Override
        public void onStateChanged(int state, String url) {
            MeInfoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case 1:
                            break;
                        case 2:
                            avatarLoader.load(url, avatarView);
                            break;
                    }
                }
            });
        }
    };

    /**
     * The listener is removed before super.onDestroy so the shared loader stops calling into this
     * screen's views once it is gone.
     */
    @Override
    protected void onDestroy() {
        if (avatarStateListener != null) {
            avatarLoader.removeListener(avatarStateListener);
        }
        super.onDestroy();
    }
}
