/*
 * Lets the user choose group names from four preset rows and one custom row, then submits the text
 * of each checked row's label as a JSON array through GroupApi. Tapping a row flips its checkbox,
 * and checking the custom box opens a DiyDialog whose confirmed text becomes the custom label. The
 * next button gathers the labels, with canSubmit blocking double submits until the request or a
 * validation step ends. After a success, or a failure other than a system or network error, the
 * application is notified and navigation moves on according to AppRecord.appCode.
 */
package com.alreza.main.ui.login;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.AppRecord;
import com.alreza.common.group.GroupApi;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.base.BaseApplication;
import com.alreza.main.R;
import com.alreza.main.base.BaseMainActivity;
import com.alreza.main.ui.dialog.DiyDialog;
import com.alreza.main.ui.me.setting.PermissionGuideActivity;
import com.alreza.main.ui.me.setting.WhiteListSettingActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginAddGroupActivity extends BaseMainActivity {

    private CheckBox familyCheck;
    private TextView familyLabel;
    private CheckBox friendCheck;
    private TextView friendLabel;
    private CheckBox officeCheck;
    private TextView officeLabel;
    private CheckBox tourCheck;
    private TextView tourLabel;
    private CheckBox diyCheck;
    private TextView diyLabel;

    // Blocks repeated submissions until the current attempt has finished
    private boolean canSubmit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating into the base class's container with attachToRoot true must happen before
        // initViews, because findViewById can only find views that are already attached.
        LayoutInflater.from(this).inflate(R.layout.activity_login_add_group, container, true);
        initViews();
        setupUi();
    }

    private void initViews() {
        familyCheck = findViewById(R.id.cb_family);
        friendCheck = findViewById(R.id.cb_friend);
        officeCheck = findViewById(R.id.cb_office);
        tourCheck = findViewById(R.id.cb_tour);
        diyCheck = findViewById(R.id.cb_diy);

        diyLabel = findViewById(R.id.tv_diy);

        familyLabel = findViewById(R.id.tv_family);
        friendLabel = findViewById(R.id.tv_friend);
        officeLabel = findViewById(R.id.tv_office);
        tourLabel = findViewById(R.id.tv_tour);

        // Each whole row gets a click listener, so tapping anywhere on a row toggles that row's
        // checkbox through onClick.
        findViewById(R.id.ll_family).setOnClickListener(this::onClick);
        findViewById(R.id.ll_friend).setOnClickListener(this::onClick);
        findViewById(R.id.ll_office).setOnClickListener(this::onClick);
        findViewById(R.id.ll_tour).setOnClickListener(this::onClick);
        findViewById(R.id.ll_diy).setOnClickListener(this::onClick);
    }

    private void setupUi() {
        titleView.setText(getString(R.string.tip_create_group_list));
        functionView.setText(getString(R.string.ctrl_next));
        functionView.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.GONE);
        // This listener also fires when toggleDiy calls setChecked, so a row tap opens the dialog
        // just as a direct checkbox tap does. Unchecking restores the prompt text only when the
        // label is blank, so a confirmed custom name survives being unchecked.
        diyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    showDiyDialog();
                } else {
                    if (TextUtils.isEmpty(diyLabel.getText().toString().trim())) {
                        diyLabel.setText(R.string.tip_create_group_diy);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first; ids not matched below are left to it alone.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.ll_family) {
            toggleFamily();
        } else if (id == R.id.ll_friend) {
            toggleFriend();
        } else if (id == R.id.ll_office) {
            toggleOffice();
        } else if (id == R.id.ll_tour) {
            toggleTour();
        } else if (id == R.id.ll_diy) {
            toggleDiy();
        }
    }

    void toggleFamily() {
        familyCheck.setChecked(!familyCheck.isChecked());
    }

    void toggleFriend() {
        friendCheck.setChecked(!friendCheck.isChecked());
    }

    void toggleOffice() {
        officeCheck.setChecked(!officeCheck.isChecked());
    }

    void toggleTour() {
        tourCheck.setChecked(!tourCheck.isChecked());
    }

    /**
     * Checking through setChecked triggers the listener set in setupUi, which opens the
     * custom-name dialog.
     */
    void toggleDiy() {
        diyCheck.setChecked(!diyCheck.isChecked());
    }

    @Override
    public void onFunctionClick() {
        // While a request is pending, further taps on the next button are ignored.
        if (!canSubmit) {
            return;
        }
        canSubmit = false;
        // Entries follow a fixed order: family, friend, office, tour, custom. For example, with
        // family and tour checked the array has two entries, the family label text and then the
        // tour label text.
        JSONArray array = new JSONArray();
        if (familyCheck.isChecked()) {
            array.put(familyLabel.getText().toString());
        }
        if (friendCheck.isChecked()) {
            array.put(friendLabel.getText().toString());
        }
        if (officeCheck.isChecked()) {
            array.put(officeLabel.getText().toString());
        }
        if (tourCheck.isChecked()) {
            array.put(tourLabel.getText().toString());
        }
        if (diyCheck.isChecked()) {
            // A blank custom name cancels the whole submission, even when preset rows are checked.
            // The flag is reset so the user can fix it and retry. Only the blank check trims; the
            // untrimmed text is what gets sent.
            if (TextUtils.isEmpty(diyLabel.getText().toString().trim())) {
                ToastUtils.showToast(this, getString(R.string.tip_create_group_diy_emty));
                canSubmit = true;
                return;
            }
            array.put(diyLabel.getText().toString());
        }
        // With no row checked, no request is made and the user is prompted to pick at least one.
        if (array.length() == 0) {
            ToastUtils.showToast(this, getString(R.string.tip_create_group_submit_tip));
            canSubmit = true;
        } else {
            requestAddGroups(array);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen, for example from a later onboarding step, unlocks the next
        // button again.
        canSubmit = true;
    }

    private void requestAddGroups(JSONArray array) {
        // The progress indicator stays up until one of the callbacks below hides it.
        showProgress(true);
        GroupApi.getInstance(this).addGroups(array, new ResponseCallback() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int resultCode, Object result, String des, String jsonStr) {
                handleAddResult(e, source, resultCode, (JSONObject) result, des, jsonStr);
            }

            public void handleAddResult(Exception e, AsyncHttpResponse source,
                                        int resultCode, JSONObject result, String des, String jsonStr) {
                showProgress(false);
                canSubmit = true;
                // Only a resultCode of 0 counts as success here. Any other code in onSuccess shows
                // a failure toast and keeps the user on this screen.
                if (resultCode == 0) {
                    ((BaseApplication) getApplication()).onGroupsAdded();
                    goNextAfterAdd();
                } else {
                    ToastUtils.showToast(

                            LoginAddGroupActivity.this, getString(R.string.tip_add_fail));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source,
                                  int resultCode, String des, String jsonStr, String message) {
                showProgress(false);
                canSubmit = true;
                ToastUtils.showToast(

                        LoginAddGroupActivity.this, des);
                // After the error description is shown, any failure whose code is neither
                // ERROR_SYSTEM nor ERROR_NETWORK still notifies the application and moves on as if
                // the groups were added. Only system and network errors keep the user here to
                // retry.
                if (resultCode != ResponseCallback.ERROR_SYSTEM && resultCode != ResponseCallback.ERROR_NETWORK) {
                    ((BaseApplication) getApplication()).onGroupsAdded();
                    goNextAfterAdd();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showDiyDialog() {
        new DiyDialog(this).setOnConfirmListener(new DiyDialog.OnConfirmListener() {
            @Override
            public void onConfirm(String label) {
                diyLabel.setText(label);
            }
        }).create().show();
    }

    private void goNextAfterAdd() {
        // An empty appCode sends the user through setup screens instead of the main screen. The
        // whitelist screen needs both the device and the app's targetSdkVersion to be above API
        // 22. For example, a device on API 23 running an app that targets API 21 gets the
        // permission guide.
        if (TextUtils.isEmpty(AppRecord.appCode)) {
            if (getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                WhiteListSettingActivity.start(this, 0);
            } else {
                PermissionGuideActivity.launch(this);
            }
        } else {
            openMainActivity(this);
        }
    }
}
