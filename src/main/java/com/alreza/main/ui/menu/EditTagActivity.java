/*
 * Edits one name: the "type" extra and an optional GroupModel come from the intent, the input is
 * prefilled with the group name, and the title follows the type. The Done button calls saveName,
 * which rejects empty text with a type-specific toast, requires a phone number for SIM, sets the
 * analytics page name from "fromType", and only for GroupName shows a dialog and sends the rename
 * through GroupApi. Replies are handled on the UI thread, where the dialog is dismissed and a
 * toast or finish follows. For TAG and GroupName a text watcher limits the input's byte length.
 * pageName is passed to analytics page start and end in onResume and onPause.
 */
package com.alreza.main.ui.menu;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.group.GroupApi;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.db.model.GroupModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.utils.ValidationUtils;
import com.alreza.common.widget.ProgressingDialog;
import com.alreza.main.R;

import org.json.JSONObject;

public class EditTagActivity extends BaseMeActivity {

    private EditText nameInput;
    /**
     * Set from the "type" extra; it picks the title, the empty-input message, whether phone
     * validation runs and whether saving sends a request.
     */
    private TYPE type;
    private GroupApi groupService;
    /**
     * Set from the "group" extra; its ID is sent by updateGroupName.
     */
    private GroupModel group;
    private ProgressingDialog progressDialog;
    /**
     * Analytics page name, assigned in saveName.
     */
    private String pageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_edit, container, true);
        initViews();
    }

    void saveName() {
        String text = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            // For empty or whitespace-only input, TAG gets the description tip, GroupName gets the
            // group-name tip, and SIM or a null type gets the phone tip.
            ToastUtils.show(this, getString((TYPE.TAG == type ? R.string.tip_input_des_name :
                    TYPE.GroupName == type ? R.string.ctrl_group_name_not_null :
                            R.string.tip_input_phone_name_null)));
            nameInput.requestFocus();
            return;
        }
        if (this.type == TYPE.SIM) {
            if (!ValidationUtils.isPhoneNumber(text)) {
                ToastUtils.show(this, R.string.tip_input_vaild_phone);
                return;
            }
        }


        // A fromType of 1 selects the home page name; any other value, including the default 0,
        // selects the group-and-device name.
        int fromType = getIntent().getIntExtra("fromType", 0);
        pageName = fromType == 1 ? "ACTION_HOME_CREATE_NAME" : "ACTION_GROUP_AND_DEVICE_CREATE_NAME";

        // SIM and TAG stop here after validation; only GroupName sends a request.
        if (TYPE.GroupName == type) {
            // The dialog is shown before the request, and both callbacks dismiss it.
            progressDialog.show();
            updateGroupName(text);
        }
    }

    private void initViews() {
        groupService = GroupApi.getInstance(this);
        functionView.setVisibility(View.GONE);
        nameInput = findViewById(R.id.et_name);
        Intent intent = getIntent();
        type = (TYPE) intent.getSerializableExtra("type");
        group = (GroupModel) intent.getSerializableExtra("group");
        if (group != null) {
            nameInput.setText(group.getGName());
        }
        // A null or SIM type falls through both checks and gets the SIM title.
        titleView.setText(TYPE.TAG == type ? R.string.tip_edit_tag :
                TYPE.GroupName == type ? R.string.tip_edit_group_name :
                        R.string.tip_edit_device_sim);
        // Puts the cursor after any prefilled text.
        nameInput.setSelection(nameInput.getText().length());
        toggleInputMethod(nameInput);
        if (TYPE.TAG == type || TYPE.GroupName == type) {
            nameInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keep the input below 36 bytes by dropping the last typed character
                    String text = s.toString();
                    // getBytes uses the platform default charset, which is UTF-8 on Android, so 12
                    // CJK characters at 3 bytes each reach 36 and trigger the trim.
                    if (text.getBytes().length >= 36) {
                        int selectStart = nameInput.getSelectionStart();
                        int selectEnd = nameInput.getSelectionEnd();
                        // With the caret at 12, selectStart becomes 11 and the character just
                        // before the caret is removed; with the caret at 0 only a selection, if
                        // any, is removed.
                        if (selectStart == 0) {
                            selectStart = 0;
                        } else {
                            selectStart--;
                        }
                        // Deleting fires this watcher again, so trimming repeats until the text is
                        // under 36 bytes or nothing before the caret is left.
                        s.delete(selectStart, selectEnd);
                    }
                }

            });
        }
        nameInput.requestFocus();
        findViewById(R.id.iv_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText("");
            }
        });
        // The dialog is created here, before any Done click can reach saveName.
        progressDialog = new ProgressingDialog(this, R.string.tip_saving);

        findViewById(R.id.tv_done).setOnClickListener(this::onDoneClick);
    }

    private void onDoneClick(View view) {
        saveName();
    }

    private void updateGroupName(final String groupName) {
        groupService.modifyGroupName(group.getGID(), groupName,
                new ResponseCallback<JSONObject>() {

                    @Override
                    public void onResponse(final Exception exception, AsyncHttpResponse response, final int retCode,
                                           final JSONObject data, final String msgId, final String msg) {
                        // UI changes from the callback are posted to the main thread with
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // If onResponse carries an exception, only the dialog is dismissed
                                // and no toast is shown.
                                if (exception == null) {
                                    // retCode 0 counts as success and closes the screen; any other
                                    // code keeps it open so the user can retry.
                                    if (retCode == 0) {
                                        ToastUtils.show(EditTagActivity.this, getString(R.string.tip_modify_success));
                                        finish();
                                    } else {
                                        ToastUtils.show(EditTagActivity.this, getString(R.string.tip_modify_faile));
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e, AsyncHttpResponse response, final int status, final String errorMsg, String errorCode,
                                        String rawResponse) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // The server's error message is shown as given.
                                ToastUtils.show(EditTagActivity.this, errorMsg);
                            }
                        });
                    }
                });
    }

    public enum TYPE {
        SIM,
        TAG,
        GroupName
    }

    @Override
    public void onFunctionClick() {

    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before destroy so its window is not left attached to
        // a finished activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
