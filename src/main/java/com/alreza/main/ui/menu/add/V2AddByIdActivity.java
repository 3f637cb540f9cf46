/*
 * Looks up a user or device by a typed phone number or id within a group and routes it to the next
 * step. initViews reads GID and TYPE, finishes at once when there is no group id, and registers
 * for GroupJoinEvent so that a completed add closes this screen. search sends the trimmed text
 * through AccountHelper.searchUser and looks only at the first match. A device unknown locally, or
 * a user not yet in the group, goes on to ScanSusActivity for confirmation. A known device or an
 * existing member goes back to Main with a GroupJoinEvent.
 */
package com.alreza.main.ui.menu.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.group.GroupApi;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.db.dao.ContactDao;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.event.group.GroupJoinEvent;
import com.alreza.common.model.user.SearchUser;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.network.parser.JsonAsyncParser;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.base.BaseApplication;
import com.alreza.main.R;
import com.alreza.xiaojian.ui.Main;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/main/scanById")
public class V2AddByIdActivity extends BaseMeActivity {

    /**
     * initViews reads the extras GID and TYPE back.
     */
    public static void start(Activity activity, String groupId, int type) {
        activity.startActivity(new Intent(activity, V2AddByIdActivity.class)
                .putExtra("GID", groupId)
                .putExtra("TYPE", type));
    }

    private TextView bindButton;
    private EditText inputEdit;

    /**
     * Replaced in initViews by the GID extra.
     */
    private String groupId = "";
    private int type;

    private GroupApi memberService;
    private AccountHelper searchRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_add_by_id, container);
        initViews();
    }

    private void initViews() {
        memberService = GroupApi.getInstance(this);
        searchRequester = AccountHelper.getInstance(V2AddByIdActivity.this);

        groupId = getIntent().getStringExtra("GID");
        type = getIntent().getIntExtra("TYPE", 0);
        // With no group id the screen closes before the title, the EventBus registration and the
        // views are set up.
        if (TextUtils.isEmpty(groupId)) {
            finish();
            return;
        }
        titleView.setText(getString(R.string.main_tip_add_by_id));
        // Lets onMemberPos close this screen when ScanSusActivity or joinGroup posts a
        // GroupJoinEvent.
        EventBus.getDefault().register(this);

        bindButton = findViewById(R.id.tv_bind);
        inputEdit = findViewById(R.id.et_input);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty raw text enables the button, whitespace included. search trims the
                // text and checks again, so "  " gets the empty-input toast and no request.
                setBindEnabled(s.length() > 0);
            }
        });
        bindButton.setOnClickListener(this::onBindClick);
    }

    @Override
    public void onFunctionClick() {

    }

    private void onBindClick(View v) {
        search();
    }

    private void search() {
        String phoneOrId = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneOrId)) {
            ToastUtils.show(this, R.string.tip_phone_loc_not_emty);
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before the request starts.
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        searchRequester.searchUser(groupId, phoneOrId, SearchUser.class, new ResponseCallback() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int resultCode, Object resultObj, String msgId, String msg) {
                handleSearchResult(e, response, resultCode, (SearchUser) resultObj, msgId, msg);
            }

            public void handleSearchResult(Exception e, AsyncHttpResponse response, int resultCode, SearchUser searchUser, String msgId, String msg) {
                // isFinishing is checked only on the success path. A non-zero result code shows a
                // generic request error.
                if (resultCode == 0) {
                    if (isFinishing()) {
                        return;
                    }
                    ContactDao contactDao = ContactDao.getInstance();
                    // A null result, a null list or an empty list all show "user not found".
                    if (searchUser == null || searchUser.getData() == null || searchUser.getData().size() == 0) {
                        ToastUtils.show(V2AddByIdActivity.this, R.string.tip_add_user_not);
                    } else {
                        // Only the first match is used, even if the search returns several.
                        MemberModel memberModel = searchUser.getData().get(0);
                        // DType 1 is a device, otherwise a user
                        if (memberModel.getDType() == 1) {
                            // A device already stored locally joins through its stored group id
                            // and UID, not this screen's group. An unknown device opens
                            // ScanSusActivity in device mode with its IMEI.
                            MemberModel storedMember = contactDao.getMember(memberModel.getUID());
                            if (storedMember == null) {
                                openScanSusForDevice(memberModel.getIMEI());
                            } else {
                                joinGroup(storedMember.getGid(), storedMember.getUID());
                            }
                        } else if (contactDao.isMemberInGroup(memberModel.getUID(), groupId)) {
                            joinGroup(groupId, memberModel.getUID());
                        } else {
                            openScanSusForMember(groupId, memberModel.getUID());
                        }
                    }
                } else {
                    ToastUtils.show(V2AddByIdActivity.this, getString(R.string.tip_request_error));
                }
            }

            @Override
            public void onFailure(Exception error, AsyncHttpResponse response, int statusCode, String errorMsg, String errorCode, String rawResponse) {
                ToastUtils.show(V2AddByIdActivity.this, errorMsg);
            }
        });
    }

    private void openScanSusForDevice(String imei) {
        // Builds the three-element array that ScanSusActivity expects, with the IMEI at index 0.
        // Type 1 selects device mode.
        ScanSusActivity.start(V2AddByIdActivity.this, new String[]{imei, "0", ""}, groupId, 1);
    }

    private void openScanSusForMember(String groupId, String uid) {
        // Type 0 selects member mode. In addMember, "0" parses to 0 and "" is sent as the last
        // argument.
        ScanSusActivity.start(V2AddByIdActivity.this, new String[]{uid, "0", ""}, groupId, 0);
    }

    private void joinGroup(String groupId, String uid) {
        // Returns to Main and posts the event that closes the other add screens, this one included
        // through onMemberPos. It then shows the toast and finishes.
        BaseApplication.getInstance().backTo(Main.class);
        EventBus.getDefault().post(new GroupJoinEvent(groupId, uid));
        ToastUtils.show(this, R.string.tip_member_in_group);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMemberPos(GroupJoinEvent groupJoinEvent) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initViews.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setBindEnabled(boolean enabled) {
        bindButton.setEnabled(enabled);
        bindButton.setClickable(enabled);
    }

}
