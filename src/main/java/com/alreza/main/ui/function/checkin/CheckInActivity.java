package com.alreza.main.ui.function.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.db.dao.ContactDao;
import com.alreza.common.db.model.GroupModel;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.manager.DataManager;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.FileUtils;
import com.alreza.common.utils.ImageBytesLoader;
import com.alreza.common.utils.ImageUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;
import com.alreza.main.api.CheckInApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Screen for sending a check-in to chosen members of one group. It holds optional text, up to four
 * uploaded photos, and the current location.
 */
public class CheckInActivity extends BaseActivity implements CheckInItemView.ImageDeleteListener, EasyPermissions.PermissionCallbacks {
    /**
     * Two separate codes: this one tags the runtime permission request, and CAMERA_REQUEST_CODE
     * tags the capture result.
     */
    private static final int RC_PERM_CAMERA = 202;
    private static final int CAMERA_REQUEST_CODE = 101;

    EditText contentEdit;
    TextView titleText;
    TextView addressText;
    LinearLayout picLayout;
    ImageView addPicButton;
    LinearLayout sendListLayout;
    TextView chooseText;

    private CheckInApi api;
    private DataManager userManager;
    private File tempPhoto;
    private List<String> imageIds = new ArrayList<>();
    private String gid;
    private GroupModel group;
    private Dialog dialog;

    /**
     * Passes only the group id, so init() loads the group from ContactDao.
     */
    public static void start(Activity act, String gid) {
        Intent intent = new Intent();
        intent.setClass(act, CheckInActivity.class);
        intent.putExtra("GID", gid);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("tempPhoto") != null) {
            tempPhoto = new File(savedInstanceState.getString("tempPhoto"));
        }
        setContentView(R.layout.activity_checkin);
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempPhoto != null) {
            outState.putString("tempPhoto", tempPhoto.getAbsolutePath());
        }
    }

    private void initViews() {
        addressText = findViewById(R.id.tv_current_loc);
        contentEdit = findViewById(R.id.et_checkin);
        titleText = findViewById(R.id.tv_title_center);
        picLayout = findViewById(R.id.ll_pic);
        addPicButton = findViewById(R.id.iv_pic_add);
        sendListLayout = findViewById(R.id.ll_send_list);
        chooseText = findViewById(R.id.tv_choose);
        findViewById(R.id.ib_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.iv_pic_add).setOnClickListener(this::onAddPicClick);
        findViewById(R.id.tv_check_send).setOnClickListener(this::onSendClick);
    }

    private void onBackClick(View v) {
        confirmExit();
    }

    private void onAddPicClick(View v) {
        addPhoto();
    }

    private void onSendClick(View v) {
        send();
    }

    private void init() {
        initViews();

        Intent intent = getIntent();
        // A serialized "groupModel" extra takes precedence. The "GID" extra is used only to look
        // the group up when no model was passed.
        group = (GroupModel) intent.getSerializableExtra("groupModel");
        gid = intent.getStringExtra("GID");
        if (group == null && TextUtils.isEmpty(gid)) {
            finish();
            return;
        }
        if (group == null) {
            group = ContactDao.getInstance().getGroup(gid);
        }

        userManager = DataManager.getInstance(this);
        api = CheckInApi.getInstance(this);

        chooseText.setText(getString(R.string.map_tip_choose_group_result, group.getGName()));

        titleText.setText(getString(R.string.ctrl_my_saft));
        showLocation();

        // Recipient rows are listed only for non-null members whose DType is 0, and never for the
        // signed-in user.
        for (MemberModel member : group.getMember()) {
            if (member != null && member.getDType() == 0 && !member.getUID().equals(userManager.getUid())) {
                CheckInItemView itemView = new CheckInItemView(this);
                itemView.setMember(member);
                sendListLayout.addView(itemView);
            }
        }
    }

    private void showLocation() {
        // The prefix is built separately so its length bounds the grey span. Only "label: " is
        // grey; the location keeps the default colour.
        String pre = getString(R.string.ctrl_current_loc) + ": ";
        String loc = joinLocation(userManager.getLocationName(), userManager.getLocationDetail());
        SpannableString str = new SpannableString(pre + loc);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#999999"));
        str.setSpan(span, 0, pre.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        addressText.setText(str);
    }

    void confirmExit() {
        // Leaving is immediate when the trimmed text is empty and no photo has been uploaded.
        // Otherwise a confirmation is shown; it is built once and reused on later back presses.
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim()) && imageIds.size() <= 0) {
            finish();
        } else {
            if (dialog == null) {
                DialogBuilder builder = new DialogBuilder(this);
                builder.setTitle(getString(R.string.tips));
                builder.setMessage(getString(R.string.tip_check_back));
                builder.setNegativeText(getString(R.string.ctrl_cancel));
                builder.setPositiveText(getString(R.string.ctrl_ok));
                builder.setOnDialogClickListener(new DialogBuilder.DialogClickListener() {
                    @Override
                    public void onPositiveClick(DialogBuilder builder) {
                        builder.dismiss();
                        finish();
                    }

                    @Override
                    public void onNegativeClick(DialogBuilder builder) {
                        builder.dismiss();
                    }
                });
                dialog = builder.create();
            }
            dialog.show();
        }
    }

    void addPhoto() {
        String perm = android.Manifest.permission.CAMERA;
        // With camera permission the capture starts directly. Without it, an explanation dialog
        // comes first, and only its OK button triggers the system request.
        if (EasyPermissions.hasPermissions(this, perm)) {
            takePhoto(CAMERA_REQUEST_CODE);
        } else {
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.common_tip_permission_dialog_tip)
                .setMessage(getString(R.string.common_tip_permission_dialog_camera, AppUtils.getAppName(this)))
                .setPositiveButton(getString(com.alreza.common.R.string.ctrl_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EasyPermissions.requestPermissions(
                                CheckInActivity.this,
                                getString(com.alreza.common.R.string.tip_permission_camera),
                                RC_PERM_CAMERA,
                                android.Manifest.permission.CAMERA);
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

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only grants for the camera request start a capture. A denial does nothing, so the user
        // must tap add again.
        if (requestCode == RC_PERM_CAMERA) {
            takePhoto(CAMERA_REQUEST_CODE);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * At least one recipient must be checked; the text and photos may be empty. The screen closes
     * only on result code 0, so a rejected check-in can be resent.
     */
    void send() {
        String members = joinMemberIds();
        if (TextUtils.isEmpty(members)) {
            ToastUtils.show(this, getString(R.string.tip_send_not_null));
            return;
        }
        showProgress(true);
        api.checkIn(group.getGID(), members, contentEdit.getText().toString().trim(), joinImageIds(), new ResponseCallback() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int resultCode, Object json, String errCode, String message) {
                onResult(e, response, resultCode, (JSONObject) json, errCode, message);
            }

            public void onResult(Exception e, AsyncHttpResponse response, int resultCode, JSONObject json, String errCode, String message) {
                showProgress(false);
                if (resultCode == 0) {
                    ToastUtils.show(CheckInActivity.this, getString(R.string.tip_check_sus));
                    finish();
                } else {
                    ToastUtils.show(CheckInActivity.this, getString(R.string.tip_check_fail));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int resultCode, String message, String errCode, String json) {
                showProgress(false);
                ToastUtils.show(CheckInActivity.this, message);
            }
        });
    }

    /**
     * Joins ids with commas and drops the final comma, e.g. ["a","b"] -> "a,b". An empty list
     * gives "".
     */
    private String joinImageIds() {
        StringBuffer sb = new StringBuffer();
        for (String str : imageIds) {
            sb.append(str);
            sb.append(",");
        }
        String string = sb.toString();
        return TextUtils.isEmpty(string) ? "" : string.substring(0, string.length() - 1);
    }

    private String joinMemberIds() {
        StringBuffer sb = new StringBuffer();
        CheckInItemView item;
        // Every child of the send list is cast to CheckInItemView, and its tag is taken as the
        // member id string. Any other child type here would throw.
        for (int i = 0; i < sendListLayout.getChildCount(); i++) {
            item = (CheckInItemView) sendListLayout.getChildAt(i);
            if (item.isChecked()) {
                sb.append((String) item.getTag());
                sb.append(",");
            }
        }
        String string = sb.toString();
        return TextUtils.isEmpty(string) ? "" : string.substring(0, string.length() - 1);
    }

    /**
     * Parts are joined with no separator, and empty or null parts are skipped. When both are
     * missing the result is "".
     */
    private String joinLocation(String name, String detail) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            builder.append(name);
        }
        if (!TextUtils.isEmpty(detail)) {
            builder.append(detail);
        }
        return builder.toString();
    }

    private void takePhoto(int requestCode) {
        // The file name comes from the current milliseconds. The file is kept in a field so
        // onActivityResult can find what the camera wrote.
        tempPhoto = new File(FileUtils.getPhotoDir(), System.currentTimeMillis() + ".jpg");
        tempPhoto.getParentFile().mkdirs();
        Uri imageUri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            imageUri = Uri.fromFile(tempPhoto);
        } else {//通过FileProvider创建一个content类型的Uri
            imageUri = FileProvider.getUriForFile(this, FileUtils.getFileProviderName(), tempPhoto);
        }

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(captureIntent, CAMERA_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uploads only when capture succeeded and the camera actually wrote the file. A cancelled
        // capture leaves nothing to upload.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK && tempPhoto != null && tempPhoto.exists()) {
            uploadPhoto(tempPhoto.getAbsolutePath());
        }
    }

    private void uploadPhoto(final String path) {
        showProgressWithMessage(true, getString(R.string.tip_saving));
        new Thread() {
            @Override
            public void run() {
                // Compression runs off the main thread. If ImageBytesLoader throws, the ImageUtils
                // compression is tried instead.
                byte[] bimap;
                try {
                    bimap = new ImageBytesLoader(path, null).compress();
                } catch (Exception e) {
                    bimap = ImageUtils.compressToBytes(path, null);
                }
                if (bimap == null) {
                    return;
                }
                final byte[] finalBimap = bimap;
                api.uploadImage(bimap, new ResponseCallback() {
                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse response, int resultCode, Object json, String errCode, String message) {
                        onResult(e, response, resultCode, (JSONObject) json, errCode, message);
                    }

                    public void onResult(Exception e, AsyncHttpResponse response, int resultCode, JSONObject json, String errCode, String message) {
                        showProgress(false);
                        if (resultCode == 0) {
                            // The id from the server is what send() passes later and what delete
                            // uses. The preview is decoded from the same compressed bytes that
                            // were uploaded.
                            String imageId = json.optString("ImgID");
                            imageIds.add(imageId);

                            // Four photos is the cap, enforced only by hiding the add button.
                            if (imageIds.size() >= 4) {
                                addPicButton.setVisibility(View.GONE);
                            }
                            CheckInItemView itemView = new CheckInItemView(CheckInActivity.this);
                            itemView.setImage(BitmapFactory.decodeByteArray(finalBimap, 0, finalBimap.length), imageId);
                            itemView.setFunctionOnclick(CheckInActivity.this);
                            // Inserted before the last child, so the current last child of the
                            // photo row stays last.
                            picLayout.addView(itemView, picLayout.getChildCount() - 1);
                        } else {
                            ToastUtils.show(CheckInActivity.this, getString(R.string.tip_avatar_uoload_failed));
                        }
                    }

                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse response, int resultCode, String message, String errCode, String json) {
                        showProgress(false);
                        ToastUtils.show(CheckInActivity.this, message);
                    }
                });
            }
        }.start();
    }

    private void deleteImage(final String imageId, final View itemView) {
        api.deleteImage(imageId, new ResponseCallback() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int resultCode, Object json, String errCode, String message) {
                onResult(e, response, resultCode, (JSONObject) json, errCode, message);
            }

            public void onResult(Exception e, AsyncHttpResponse response, int resultCode, JSONObject json, String errCode, String message) {
                // The id and its preview are removed locally only after the server confirms the
                // delete. On failure both stay in place.
                if (resultCode == 0) {
                    imageIds.remove(imageId);
                    picLayout.removeView(itemView);
                    if (imageIds.size() >= 4) {
                        addPicButton.setVisibility(View.GONE);
                    } else {
                        addPicButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.show(CheckInActivity.this, getString(R.string.tip_delete_failed));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int resultCode, String message, String errCode, String json) {
                ToastUtils.show(CheckInActivity.this, getString(R.string.tip_delete_failed));
            }
        });
    }

    @Override
    public void onDelClick(View view) {
        // The clicked view's tag carries the server image id that was attached when the preview
        // was created.
        deleteImage((String) view.getTag(), view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("ACTION_ME_SET_BE_SAFE");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_ME_SET_BE_SAFE");
    }
}
