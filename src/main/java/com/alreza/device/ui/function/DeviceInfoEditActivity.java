/*
 * Edits one device's name, phone, tag, family phone list and avatar, and sends the changes through
 * DeviceApi. onCreate takes a DeviceModel or a deviceId from the intent, and fetches the model
 * from the server when only the id is given. Every later edit, save and upload reads deviceModel,
 * so it must be set first. Name, phone and tag are edited in DeviceEditInputActivity and written
 * back in onActivityResult; family numbers live in familyList, mirrored by FamilyView rows in
 * familyContainer. Avatar images come either from ImagePicker crop callbacks or from the camera
 * and crop intent chain, and both paths re-encode on a worker thread, upload, and post UI changes
 * back with runOnUiThread.
 */
package com.alreza.device.ui.function;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.group.ImageController;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.dialog.DialogBuilder2;
import com.alreza.common.manager.UserManager;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.BitmapUtils;
import com.alreza.common.utils.FileUtils;
import com.alreza.common.utils.ImagePicker;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.PathUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.CircleImageView;
import com.alreza.device.R;
import com.alreza.device.api.DeviceApi;
import com.alreza.device.ui.view.FamilyView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * ARouter registers this screen under the path, so other modules can open it by path without a
 * compile-time reference.
 */
@Route(path = "/device/infoEdit")
public class DeviceInfoEditActivity extends BaseActivity implements FamilyView.Listener,
        EasyPermissions.PermissionCallbacks {
    private TextView titleText;
    private TextView nameText;
    private TextView phoneText;
    private TextView tagText;
    private LinearLayout familyContainer;
    private LinearLayout addPhoneContainer;
    private CircleImageView avatarView;
    private TextView functionText;
    private EditText addPhoneInput;
    private ImageView addPhoneButton;
    private TextView idText;
    private TextView fzdNumText;
    /**
     * Badge on the name row; it stays visible until the user taps that row, and the seen state is
     * kept in UserManager.
     */
    private View nameUnreadView;

    /**
     * Shared API instance used for saving and avatar upload; loadDeviceInfo asks DeviceApi for its
     * own instance.
     */
    private DeviceApi deviceManager;
    private UserManager userInfo;

    /**
     * Comma-split copy of the model's SL value; the empty default makes the loop in showDeviceInfo
     * add no rows when SL is empty.
     */
    private String[] simArray = new String[]{};
    /**
     * Family numbers in the same order as the FamilyView rows at the front of familyContainer;
     * joined with commas on save, with duplicates refused by isNewFamilyNumber.
     */
    private List<String> familyList = new ArrayList<>();

    /**
     * Comes from the intent extra or from the server; null until loading finishes, while click
     * handlers and uploads dereference it directly.
     */
    private DeviceModel deviceModel;

    /**
     * Built on first use by showAvatarDialog and reused on later taps.
     */
    private Dialog avatarDialog;
    /**
     * Camera output target at /cache/tempHead.png, created in startCamera and read back by path
     * when request 101 returns.
     */
    private File tempHeadFile;
    /**
     * Crop output target at /cache/tempCrop.jpg, read back when request 103 returns.
     */
    private File tempCropFile;

    /**
     * Only used to fetch the model when no DeviceModel extra was passed.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_device_edit2);
        // Two separate analytics events are logged on each open: this one against the application,
        // the second against the activity after setup.
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_VIEW_DEVICE_INFO_SUS");
        initViews();
        titleText.setText(R.string.tip_change_device_info);
        deviceManager = DeviceApi.getInstance(this);
        Intent mIntent = getIntent();
        if (mIntent != null) {
            deviceModel = mIntent.getParcelableExtra("deviceModel");
            deviceId = mIntent.getStringExtra("deviceId");
        }
        // A usable start needs either a model carrying a device ID or a non-empty deviceId; with
        // neither, the screen asks to close.
        if ((deviceModel == null || TextUtils.isEmpty(deviceModel.getDeviceID())) && TextUtils.isEmpty(deviceId)) {
            finish();
        }
        functionText.setText(R.string.ctrl_complete);
        // A passed model is shown at once; otherwise the model is fetched by deviceId behind a
        // progress indicator.
        if (deviceModel != null) {
            showDeviceInfo();
        } else {
            loadDeviceInfo();
        }

        MobclickAgent.onEvent(DeviceInfoEditActivity.this, "V6_ACTION_DEVICE_INFO");
    }

    /**
     * Binds every view, routes each clickable row to its handler, and caches UserManager for the
     * name-badge flag.
     */
    private void initViews() {
        userInfo = UserManager.getInstance();
        titleText = findViewById(R.id.tv_title_center);
        nameText = findViewById(R.id.et_name);
        phoneText = findViewById(R.id.et_phone);
        tagText = findViewById(R.id.et_tag);
        familyContainer = findViewById(R.id.ll_fimily_sim);
        addPhoneContainer = findViewById(R.id.ll_add_sim_phone);
        avatarView = findViewById(R.id.civ_image);
        functionText = findViewById(R.id.tv_function);
        addPhoneInput = findViewById(R.id.et_add_phone);
        addPhoneButton = findViewById(R.id.iv_add);
        idText = findViewById(R.id.tv_id);
        fzdNumText = findViewById(R.id.tv_fzd_num);

        nameUnreadView = findViewById(R.id.tv_name_unread);

        addPhoneButton.setOnClickListener(this::onAddPhoneClick);
        functionText.setOnClickListener(this::onSaveClick);
        findViewById(R.id.ib_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.rl_image).setOnClickListener(this::onAvatarClick);
        findViewById(R.id.ll_name).setOnClickListener(this::onNameClick);
        findViewById(R.id.ll_tag).setOnClickListener(this::onTagClick);
        findViewById(R.id.ll_phone).setOnClickListener(this::onPhoneClick);
        // The member manager row is revealed and wired only when AppRecord.appCode equals "GZXJ";
        // otherwise it keeps the layout's visibility and has no listener.
        if ("GZXJ".equals(AppRecord.appCode)) {
            View mgrView = findViewById(R.id.ll_member_manager);
            mgrView.setVisibility(View.VISIBLE);
            mgrView.setOnClickListener(this::onMemberManagerClick);
        }
        // Badge shows while getNameTipShown returns 0; onNameClick stores 1, so after the first
        // tap it stays hidden on later opens.
        nameUnreadView.setVisibility(userInfo.getNameTipShown() == 0 ? View.VISIBLE : View.GONE);
    }

    private void onAddPhoneClick(View v) {
        addFamilyPhone();
    }

    private void onSaveClick(View v) {
        saveDeviceInfo();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onAvatarClick(View v) {
        showAvatarDialog();
    }

    private void onNameClick(View v) {
        // The badge is hidden and the flag saved before the editor opens, so returning from the
        // editor does not bring it back.
        nameUnreadView.setVisibility(View.GONE);
        userInfo.setNameTipShown(1);
        startEditInput(0);
    }

    private void onTagClick(View v) {
        startEditInput(2);
    }

    private void onPhoneClick(View v) {
        startEditInput(1);
    }

    private void onMemberManagerClick(View v) {
        // The group id is read from the launching intent at tap time; this screen never stores it.
        String groupId = getIntent().getStringExtra("groupId");
        DeviceManagerListActivity.start(this, groupId);
    }

    /**
     * Tag picks the field to edit, 0 name, 1 phone, 2 tag, as the row handlers pass. The four
     * current values are packed into DeviceInfoTempData, and the editor's answer comes back under
     * request code 110.
     */
    private void startEditInput(int tag) {
        DeviceEditInputActivity.DeviceInfoTempData temp = new DeviceEditInputActivity.DeviceInfoTempData(deviceModel.getDeviceID(), deviceModel.getName(), deviceModel.getSIM(), deviceModel.getTag());
        DeviceEditInputActivity.EditInputLauncher.start(this, tag, temp, 110);
    }

    /**
     * Fills the text rows, puts WID in fzdNumText and MID in idText, and builds one family row per
     * SL entry; for example, SL "111,222" gives two rows and two familyList entries.
     */
    private void showDeviceInfo() {
        fillDeviceInfo();
        fzdNumText.setText(deviceModel.getWID());
        idText.setText(deviceModel.getMID());
        if (!TextUtils.isEmpty(deviceModel.getSL())) {
            simArray = deviceModel.getSL().split(",");
        }
        for (String sim : simArray) {
            addFamilyView(sim);
        }
        // The avatar is loaded only when the model has an image ID; otherwise the view keeps its
        // layout image.
        if (!TextUtils.isEmpty(deviceModel.getImgID())) {
            ImageController.getInstance(this).loadImage(deviceModel.getImgID(), avatarView);
        }
    }

    /**
     * Also reused after an edit result to refresh the three rows; an empty name or tag leaves the
     * row's current text unchanged rather than clearing it.
     */
    private void fillDeviceInfo() {
        if (!TextUtils.isEmpty(deviceModel.getName())) {
            nameText.setText(deviceModel.getName());
        }
        // With no SIM the phone row shows a placeholder hint; the phone itself stays empty.
        if (!TextUtils.isEmpty(deviceModel.getSIM())) {
            phoneText.setText(deviceModel.getSIM());
        } else {
            phoneText.setHint(R.string.tip_nobind_sim);
        }
        if (!TextUtils.isEmpty(deviceModel.getTag())) {
            tagText.setText(deviceModel.getTag());
        }
    }

    /**
     * On success the result is cast to DeviceModel and shown. On failure the server message is
     * toasted and the screen closes, since nothing can be edited without a model.
     */
    private void loadDeviceInfo() {
        showProgress(true);
        DeviceApi.getInstance(this).getDeviceInfo(deviceId, new ResponseCallback() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int statusCode, Object result, String message, String description) {
                onDeviceLoaded(e, response, statusCode, (DeviceModel) result, message, description);
            }

            // Helper that receives the typed model; it hides progress before filling views so the
            // indicator clears even if display code throws later.
            public void onDeviceLoaded(Exception e, AsyncHttpResponse response, int statusCode, DeviceModel model, String message, String description) {
                showProgress(false);
                deviceModel = model;
                showDeviceInfo();
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int statusCode, String message, String description, String responseData) {
                showProgress(false);
                ToastUtils.show(DeviceInfoEditActivity.this, message);
                finish();
            }
        });
    }

    /**
     * Each row gets this activity as its remove listener and is appended to familyList. Inserting
     * at childCount - 1 keeps the container's last child at the bottom: with rows A, B and
     * trailing child X (count 3), C goes to index 2, giving A, B, C, X.
     */
    private void addFamilyView(String phone) {
        FamilyView mFamilyView = new FamilyView(this);
        mFamilyView.setOnFimilyRemoveClick(this);
        mFamilyView.setText(phone);
        familyList.add(phone);
        familyContainer.addView(mFamilyView, familyContainer.getChildCount() - 1);
    }

    /**
     * The tapped row's position in familyContainer is used as the index into familyList, which
     * matches while family rows occupy the front of the container in list order. The add row is
     * shown again once fewer than 10 numbers remain.
     */
    @Override
    public void onFimilyRemoveClick(View v) {
        FamilyView mFamilyView = (FamilyView) v;
        familyList.remove(familyContainer.indexOfChild(mFamilyView));
        familyContainer.removeView(mFamilyView);
        if (familyList.size() < 10) {
            addPhoneContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan with exact string equality, so "123" and " 123" count as different; callers trim
     * input first.
     */
    private boolean isNewFamilyNumber(String phone) {
        for (String exists : familyList) {
            if (exists.equals(phone)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Input is trimmed; a number already in the list gets the exists toast. A new number is added
     * only while fewer than 9 are held: with 8 the ninth is added and the box cleared, with 9 the
     * limit toast shows.
     */
    void addFamilyPhone() {
        String phone = addPhoneInput.getText().toString().trim();
        if (isNewFamilyNumber(phone)) {
            if (familyList.size() < 9) {
                addFamilyView(phone);
                addPhoneInput.setText("");
            } else {
                ToastUtils.show(DeviceInfoEditActivity.this, getString(R.string.tip_device_statu_4_str));
            }
        } else {
            ToastUtils.show(DeviceInfoEditActivity.this, getString(R.string.tip_device_family_add_is_exist));
        }
    }

    /**
     * Name and phone are required; tag may be empty. The family list is joined with commas, then a
     * pending number still in the input box is appended if new, so the user need not press add
     * first.
     */
    void saveDeviceInfo() {
        String name = nameText.getText().toString().trim();
        String phone = phoneText.getText().toString().trim();
        String tag = tagText.getText().toString().trim();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)) {
            String str = "";
            if (this.familyList != null && this.familyList.size() > 0) {
                StringBuffer sb = new StringBuffer("");
                for (String one : this.familyList) {
                    // Every entry gets a trailing comma: list [a, b] gives "a,b,"; a pending new c
                    // then gives "a,b,c", otherwise the check below trims it to "a,b".
                    sb.append(one + ",");
                }
                str = sb.toString();
            }
            String add = addPhoneInput.getText().toString().trim();
            if (!TextUtils.isEmpty(add) && isNewFamilyNumber(add)) {
                str += add;
            }
            if (str.endsWith(",")) {
                str = str.substring(0, str.length() - 1);
            }
            showProgress(true);
            // Logs the exact payload sent to modifyDeviceInfo, including the joined family list.
            LogUtils.d("DeviceInfoEditActivity", "UID:" + deviceModel.getDeviceID() + "\nphone:" + phone + "\nname:" + name + "\ntag:" + tag + "\nsims:" + str);
            // Success toasts and closes the screen; failure only hides progress and shows the
            // server message, leaving every edit in place for a retry.
            deviceManager.modifyDeviceInfo(deviceModel.getDeviceID(), phone, name, tag, str, new ResponseCallback() {
                @Override
                public void onSuccess(Exception e, AsyncHttpResponse response, int statusCode, Object result, String message, String description) {
                    onModifySuccess(e, response, statusCode, (JSONObject) result, message, description);
                }

                public void onModifySuccess(Exception e, AsyncHttpResponse response, int statusCode, JSONObject result, String message, String description) {
                    showProgress(false);
                    ToastUtils.show(DeviceInfoEditActivity.this, getString(R.string.tip_modify_success));
                    finish();
                }

                @Override
                public void onFailure(Exception e, AsyncHttpResponse response, int statusCode, String message, String description, String responseData) {
                    showProgress(false);
                    ToastUtils.showError(DeviceInfoEditActivity.this, message);
                }
            });
        } else {
            ToastUtils.show(DeviceInfoEditActivity.this, getString(R.string.tip_input_valid_phone_name));
        }
    }


    /**
     * Item 0 is camera and item 1 is gallery, matching the order of labels in showAvatarDialog.
     * The camera needs CAMERA permission; without it an explanation dialog comes first, and a
     * grant from there continues through startCamera instead of ImagePicker.
     */
    private DialogInterface.OnClickListener avatarPickerListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case 0: //从相机
                    if (EasyPermissions.hasPermissions(DeviceInfoEditActivity.this, Manifest.permission.CAMERA)) {
                        ImagePicker.takePhoto(DeviceInfoEditActivity.this, this::onCameraResult);
                    } else {
                        showCameraPermissionDialog();
                    }
                    break;
                case 1: //从相册
                    ImagePicker.pickPhoto(DeviceInfoEditActivity.this, this::onGalleryResult);
                    break;
            }
        }

        // Camera shot is sent to a 1:1 crop, and only the cropped image is uploaded.
        private Unit onCameraResult(Uri uri, Boolean isCrop, String type) {
            ImagePicker.with(DeviceInfoEditActivity.this).aspectRatio(1, 1).crop(uri, this::onCameraCropped);
            return null;
        }

        private Unit onCameraCropped(Uri uri, Boolean isCrop, String type) {
            uploadAvatar(uri);
            return null;
        }

        // Gallery picks take the same 1:1 crop and upload path as camera shots.
        private Unit onGalleryResult(Uri uri, Boolean isCrop, String type) {
            ImagePicker.with(DeviceInfoEditActivity.this).aspectRatio(1, 1).crop(uri, this::onGalleryCropped);
            return null;
        }

        private Unit onGalleryCropped(Uri uri, Boolean isCrop, String type) {
            uploadAvatar(uri);
            return null;
        }
    };

    /**
     * Dialog is created lazily on first tap and the same instance is shown each time after.
     */
    void showAvatarDialog() {
        if (avatarDialog == null) {
            avatarDialog = new DialogBuilder2(this)
                    .setTitle(getString(R.string.ctrl_setting_avatar))
                    .setItems(new String[]{getString(R.string.ctrl_setting_avatar_from_camera),
                            getString(R.string.ctrl_setting_avatar_from_grallery)}, avatarPickerListener)
                    .create();
        }
        avatarDialog.show();
    }

    /**
     * Explains the camera need using the app's name before the system prompt. OK requests CAMERA
     * with code 202, which onPermissionsGranted checks; the dialog cannot be cancelled, so the
     * user must press a button.
     */
    private void showCameraPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.common_tip_permission_dialog_tip)
                .setMessage(getString(R.string.common_tip_permission_dialog_camera, AppUtils.getAppName(this)))
                .setPositiveButton(getString(com.alreza.common.R.string.ctrl_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EasyPermissions.requestPermissions(DeviceInfoEditActivity.this, getString(com.alreza.common.R.string.tip_permission_camera), 202, Manifest.permission.CAMERA);
                    }
                })
                .setNegativeButton(getString(com.alreza.common.R.string.ctrl_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Forwards the result to EasyPermissions, which in turn calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the camera request code 202 is acted on; a grant launches the capture intent under
        // request code 101.
        if (requestCode == 202) {
            startCamera(101);
        }
    }

    /**
     * A denial does nothing; the user stays on the screen and can tap the avatar again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    private void startCamera(int requestCode) {
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tempHeadFile = FileUtils.getInstance().getFile("/cache/tempHead.png");
        if (!tempHeadFile.getParentFile().exists()) {
            try {
                tempHeadFile.getParentFile().mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(DeviceInfoEditActivity.this, FileUtils.getAuthority(), tempHeadFile));

            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempHeadFile));
        }
        startActivityForResult(mIntent, requestCode);
    }

    /**
     * Sends the image to the system crop action, asking for a square JPEG of outputSize pixels
     * written to tempCropFile; the result returns under requestCode. A null URI logs a warning and
     * nothing happens.
     */
    private void startCrop(Uri originalUri, int requestCode, int outputSize) {
        tempCropFile = FileUtils.getInstance().getFile("/cache/tempCrop.jpg");
        if (originalUri == null) {
            LogUtils.warn("go2CropImage", "The uri is not exist.");
            return;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        //兼容7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            // The output URI is also set as ClipData because grant flags reach URIs in the
            // intent's data and ClipData, letting the cropper write to the provider file.
            Uri outputUri = FileProvider.getUriForFile(DeviceInfoEditActivity.this, FileUtils.getAuthority(), tempCropFile);
            intent.setDataAndType(originalUri, "image");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outputUri));

            intent.putExtra("noFaceDetection", false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            Uri outputUri = Uri.fromFile(tempCropFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String outputPath = getPathFromUri(outputUri);
                File file = new File(outputPath);
                Uri fileUri = Uri.fromFile(file);
                intent.setDataAndType(fileUri, "image");
            } else {
                intent.setDataAndType(originalUri, "image");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        }

        intent.setDataAndType(originalUri, "image/*");// originalUri是已经选择的图片Uri
        // Crop extras ask for a 1:1 box and a square output of outputSize pixels, for example 200
        // by 200 after the camera and 300 by 300 after the gallery.
        intent.putExtra("crop", "true");// 可裁剪
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputSize);// 输出图片大小
        intent.putExtra("outputY", outputSize);
        intent.putExtra("outputFormat", "JPEG");
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // no cropper on this phone: the picture is uploaded as it is
            uploadAvatar(originalUri);
        }
    }

    /**
     * Codes 101 (camera), 102 (gallery) and 103 (crop) feed the avatar chain: 101 and 102 go to a
     * crop, and 103 decodes and uploads. Code 110, the field editor, is handled after the switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101: //相机返回
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                        // From Android 7 the content URI for tempHead.png is rebuilt. Below that a
                        // plain file URI is used, or null when the file is missing, which
                        // startCrop logs and drops.
                        Uri uri = FileProvider.getUriForFile(DeviceInfoEditActivity.this, FileUtils.getAuthority(), FileUtils.getInstance().getFile("/cache/tempHead.png"));
                        startCrop(uri, 103, 200);
                    } else {
                        // 如果不是7.0以上，那么我们就照常读取即可
                        startCrop(FileUtils.getInstance().exists("/cache/tempHead.png") ? Uri.fromFile(FileUtils.getInstance().getFile("/cache/tempHead.png")) : null, 103, 200);
                    }
                }
                break;
            case 102: //相册返回
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                        //1.先从Uri中提取出文件路径
                        Uri fullPhotoUri = data.getData();
                        // The gallery URI is turned into a path and re-wrapped through
                        // FileProvider; a file outside the provider's configured paths makes
                        // getUriForFile throw IllegalArgumentException, and the original gallery
                        // URI is used instead.
                        String filePath = getPathFromUri(fullPhotoUri);

                        File file = new File(filePath);
                        //通过FileProvider创建一个content类型的Uri
                        Uri outPutUri;
                        try {
                            outPutUri = FileProvider.getUriForFile(DeviceInfoEditActivity.this, FileUtils.getAuthority(), file);
                        } catch (IllegalArgumentException e) {
                            outPutUri = fullPhotoUri;
                        }
                        startCrop(outPutUri, 103, 300);
                    } else {
                        startCrop(data.getData(), 103, 300);
                    }
                }
                break;
            case 103: //剪切返回
                if (resultCode == RESULT_OK) {
                    // The crop result is always read through a FileProvider URI for tempCrop.jpg,
                    // whatever the Android version.
                    Uri uri = FileProvider.getUriForFile(DeviceInfoEditActivity.this, FileUtils.getAuthority(), FileUtils.getInstance().getFile("/cache/tempCrop.jpg"));
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // If decoding yields no bitmap, only the failure toast shows and nothing is
                    // uploaded.
                    if (bitmap == null) {
                        ToastUtils.show(this, getString(R.string.tip_avatar_uoload_failed));
                        return;
                    }
                    PathUtils.getInstance().getFilePath("/cache/tempHead.png");
                    final Bitmap original = bitmap;
                    // Scaling and PNG encoding run on a worker thread to keep them off the main
                    // thread; PNG is lossless, so the quality value 100 does not change the
                    // output. Every UI step is posted back through runOnUiThread.
                    Thread thread = new Thread() {
                        public void run() {
                            Bitmap result = BitmapUtils.compress(original);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            result.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            final byte[] bytes = baos.toByteArray();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressWithMessage(true, getString(R.string.tip_saving));
                                }
                            });
                            deviceManager.uploadAvatar(deviceModel.getDeviceID(), bytes, new ResponseCallback() {
                                @Override
                                public void onSuccess(Exception e, AsyncHttpResponse response, int statusCode, Object result, String message, String description) {
                                    onAvatarUploaded(e, response, statusCode, (JSONObject) result, message, description);
                                }

                                public void onAvatarUploaded(Exception e, AsyncHttpResponse response, int statusCode, JSONObject result, String message, String description) {
                                    // Shows success only when there is no exception and statusCode
                                    // is 0; a non-zero code toasts failure. Progress is hidden in
                                    // every case, even when e is set and no toast appears.
                                    if (e == null) {
                                        if (statusCode == 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    avatarView.setImageBitmap(bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_head));
                                                    ToastUtils.show(DeviceInfoEditActivity.this, getString(R.string.tip_avatar_upload_success));
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.show(DeviceInfoEditActivity.this, getString(R.string.tip_avatar_uoload_failed));
                                                }
                                            });
                                        }
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgress(false);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Exception e, AsyncHttpResponse response, int statusCode, String message, String description, String responseData) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgress(false);
                                            ToastUtils.showError(DeviceInfoEditActivity.this, message);
                                        }
                                    });
                                }
                            });
                        }
                    };
                    thread.start();
                }
                break;
        }
        // Editor results are copied into deviceModel and the rows refreshed; the server sees these
        // values only after saveDeviceInfo runs.
        if (requestCode == 110) {
            if (resultCode == RESULT_OK) {
                DeviceEditInputActivity.DeviceInfoTempData data_ = (DeviceEditInputActivity.DeviceInfoTempData) data.getSerializableExtra("data");
                if (data_ != null) {
                    deviceModel.setName(data_.getName());
                    deviceModel.setSIM(data_.getPhone());
                    deviceModel.setTag(data_.getTag());
                    fillDeviceInfo();
                }
            }
        }
    }

    /**
     * Uploads the image behind the URI returned by the ImagePicker crop callbacks, or the
     * uncropped original when startCrop finds no cropper. From Android 10 the URI is first
     * resolved to a file through FileUtils; earlier versions read it through the content resolver.
     */
    private void uploadAvatar(Uri uri) {
        Bitmap bitmap = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                bitmap = BitmapFactory.decodeStream(new FileInputStream(FileUtils.getFileFromUri(uri, this)));
            } else {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            ToastUtils.show(this, getString(R.string.tip_avatar_uoload_failed));
            return;
        }
        PathUtils.getInstance().getFilePath("/cache/tempHead.png");
        final Bitmap original = bitmap;
        Thread thread = new Thread() {
            public void run() {
                Bitmap result = BitmapUtils.compress(original);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                result.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // The same bytes are uploaded and later decoded into avatarView, so the view shows
                // exactly the image that was sent.
                final byte[] bytes = baos.toByteArray();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressWithMessage(true, getString(R.string.tip_saving));
                    }
                });
                deviceManager.uploadAvatar(deviceModel.getDeviceID(), bytes, new ResponseCallback() {
                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse response, int statusCode, Object result, String message, String description) {
                        onAvatarUploaded(e, response, statusCode, (JSONObject) result, message, description);
                    }

                    public void onAvatarUploaded(Exception e, AsyncHttpResponse response, int statusCode, JSONObject result, String message, String description) {
                        // Success needs a null exception and statusCode 0; otherwise the failure
                        // toast shows. Progress is cleared on every onSuccess call, including when
                        // e is set.
                        if (e == null) {
                            if (statusCode == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        avatarView.setImageBitmap(bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_head));
                                        ToastUtils.show(DeviceInfoEditActivity.this, getString(R.string.tip_avatar_upload_success));
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(DeviceInfoEditActivity.this, getString(R.string.tip_avatar_uoload_failed));
                                    }
                                });
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                            }
                        });
                    }

                    // Transport or server failure hides progress and shows the server message,
                    // posted to the main thread since the callback thread is not guaranteed to be
                    // it.
                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse response, int statusCode, String message, String description, String responseData) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                                ToastUtils.showError(DeviceInfoEditActivity.this, message);
                            }
                        });
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Returns the file path FileUtils resolves for the URI, or "" when it resolves none, so
     * callers building a File get an empty path instead of null.
     */
    private String getPathFromUri(Uri uri) {
        String path = FileUtils.getPath(this, uri);
        if (path == null) {
            path = "";
        }
        return path;
    }

    /**
     * Adds nothing beyond the base class; the dialog and temp files are not released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
