/*
 * Edits a group's stealth settings: whether location and footprint are shared, and the daily time
 * window that applies. Values come from the intent, or from the server through loadSettings when
 * the intent carries auth 0 and no start time. applySettings then fills the switches and time
 * views and attaches checkedListener, which keeps footprint sharing off while location sharing is
 * off. The complete button, handled by onFunctionClick, turns switch changes into per-flag deltas
 * and checks the window. saveSettings then sends these and writes the new bits and times to the
 * local ContactDao copy.
 */
package com.alreza.main.ui.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.group.GroupApi;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.db.dao.ContactDao;
import com.alreza.common.db.model.GroupModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.common.widget.datePicker.CustomDatePicker;
import com.alreza.main.R;

import org.json.JSONObject;

/**
 * Registered with ARouter under /main/stealth/setting; start builds the same extras directly.
 */
@Route(path = "/main/stealth/setting")
public class StealthSettingActivity extends BaseMeActivity {

    private String startTime;
    private String endTime;

    private TextView startTimeView;
    private TextView endTimeView;

    private TextView startTimeTip;
    private TextView endTimeTip;

    private SlideSwitchView locShareSwitch;
    private SlideSwitchView footprintShareSwitch;

    private GroupApi groupService;
    private String groupId;
    // bit 1: location shared, bit 2: footprint shared
    private int auth;

    /**
     * Passing auth 0 and an empty start time makes the screen fetch the settings itself instead of
     * showing the given values.
     */
    public static void start(Activity activity, String gid, int auth, String startTime, String endTime) {
        activity.startActivity(new Intent(activity, StealthSettingActivity.class)
                .putExtra("GID", gid)
                .putExtra("AUTH", auth)
                .putExtra("startTime", startTime)
                .putExtra("endTime", endTime));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into container from BaseMeActivity, whose titleView and functionView act
        // as this screen's header and complete button.
        getLayoutInflater().inflate(R.layout.activity_stealth_setting, container, true);
        initViews();
    }

    private void initViews() {
        startTimeTip = findViewById(R.id.tv_start_tip);
        endTimeTip = findViewById(R.id.tv_end_tip);
        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_end_time);
        locShareSwitch = findViewById(R.id.sv_loc_share);
        footprintShareSwitch = findViewById(R.id.sv_footprint_share);
        groupService = GroupApi.getInstance(this);
        groupId = getIntent().getStringExtra("GID");
        auth = getIntent().getIntExtra("AUTH", 0);
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");

        titleView.setText(R.string.ctrl_stealth_setting);
        functionView.setText(R.string.ctrl_complete);
        functionView.setVisibility(View.VISIBLE);

        startTimeView.setOnClickListener(this::onStartTimeClick);
        endTimeView.setOnClickListener(this::onEndTimeClick);

        // Auth 0 with no start time is taken as no settings passed in; any other combination is
        // shown as given.
        if (auth == 0 && TextUtils.isEmpty(startTime))
            loadSettings();
        else
            applySettings();
    }

    private void onStartTimeClick(View v) {
        pickStartTime();
    }

    private void onEndTimeClick(View v) {
        pickEndTime();
    }

    private void applySettings() {

        // Missing times default to the whole day, 00:00 to 23:59.
        if (TextUtils.isEmpty(startTime))
            startTime = "00:00";
        if (TextUtils.isEmpty(endTime))
            endTime = "23:59";

        locShareSwitch.setChecked((auth & 1) == 1);
        // Footprint shows on only when bits 1 and 2 are both set: auth 2 alone shows both switches
        // off, and auth 3 shows both on.
        footprintShareSwitch.setChecked((auth & 1) == 1 && (auth & 2) == 2);
        // Listeners are attached after the initial setChecked calls, so those calls run before
        // checkedListener is registered.
        footprintShareSwitch.setOnCheckedChangeWidgetListener(checkedListener);
        locShareSwitch.setOnCheckedChangeWidgetListener(checkedListener);
        startTimeView.setText(startTime);
        endTimeView.setText(endTime);
        updateTimeColors(locShareSwitch.isChecked());
    }

    private void loadSettings() {
        showProgress(true);
        // The request is kept in the base class's pendingRequests. The isFinishing check skips all
        // view work for a closing screen; a null result only hides progress, leaving the switches
        // unset and without listeners.
        pendingRequests.add(groupService.getGroup(groupId, new ResponseCallback<GroupModel>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int status, GroupModel result, String msgId, String msg) {
                if (isFinishing())
                    return;
                showProgress(false);
                if (result != null) {
                    auth = result.getAuth();
                    startTime = result.getStart();
                    endTime = result.getEnd();
                    applySettings();
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int status, String errorMsg, String errorCode, String rawResponse) {
                showProgress(false);
                ToastUtils.show(StealthSettingActivity.this, errorMsg);
            }
        }));
    }

    /**
     * Turning location off also turns footprint off and greys the times, and turning footprint on
     * while location is off shows a tip and flips it back.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (compoundButton.getId() == R.id.sv_loc_share) {
                if (!b)
                    footprintShareSwitch.setChecked(false);
                updateTimeColors(b);
            } else {
                if (compoundButton.getId() == R.id.sv_footprint_share) {
                    if (!locShareSwitch.isChecked() && b) {
                        ToastUtils.show(StealthSettingActivity.this, getString(R.string.tip_invisible_not_foot));
                        footprintShareSwitch.setChecked(false);
                    }
                }
            }
        }
    };

    /**
     * Greyed times are also made unclickable, so the pickers open only while location sharing is
     * on.
     */
    private void updateTimeColors(boolean enabled) {
        int color = getResources().getColor(enabled ? R.color.black : R.color.circle_center_halo);
        endTimeView.setTextColor(color);
        startTimeView.setTextColor(color);
        endTimeTip.setTextColor(color);
        startTimeTip.setTextColor(color);
        startTimeView.setClickable(enabled);
        endTimeView.setClickable(enabled);
    }

    void pickStartTime() {
        // The picker works on full date-times, so a fixed date is put before the HH:mm text and
        // removed again by splitting on the space; for example, "1951-01-01 08:30" gives "08:30".
        String time = "1951-01-01 " + startTimeView.getText().toString().trim();
        CustomDatePicker cDatePicker = new CustomDatePicker(this,
                new CustomDatePicker.DatePickerListener() {
                    @Override
                    public void onTimeSelected(String time) {
                        startTimeView.setText(time.split(" ")[1]);
                    }
                }, "1951-01-01 00:00",
                "1951-01-01 23:59");
        cDatePicker.setTitle("");
        cDatePicker.setMinuteText(getString(R.string.ctrl_time_min));
        cDatePicker.setDateVisible(false);
        cDatePicker.setTimeVisible(true);
        cDatePicker.setLoop(true);
        // Opens with the currently shown time preselected within the 00:00 to 23:59 range.
        cDatePicker.show(time);
    }

    void pickEndTime() {
        String time = "1951-01-01 " + endTimeView.getText().toString().trim();
        CustomDatePicker cDatePicker = new CustomDatePicker(this,
                new CustomDatePicker.DatePickerListener() {
                    @Override
                    public void onTimeSelected(String time) {
                        endTimeView.setText(time.split(" ")[1]);
                    }
                }, "1951-01-01 " + startTimeView.getText().toString().trim(),
                "1951-01-01 23:59");
        cDatePicker.setTitle("");
        cDatePicker.setMinuteText(getString(R.string.ctrl_time_min));
        cDatePicker.setDateVisible(false);
        cDatePicker.setTimeVisible(true);
        cDatePicker.setLoop(true);
        cDatePicker.show(time);
    }

    @Override
    public void onFunctionClick() {
        // each flag is -1 when its switch still matches the saved auth bit
        int trackVisible = (auth & 2) == 2 ? 1 : 0;
        // For example, with auth 1 and footprint now switched on, trackVisible is 0 and the switch
        // differs, so trackFlags is 1, while an unchanged location switch gives locFlags -1.
        int trackFlags = (footprintShareSwitch.isChecked()) != (trackVisible == 1) ? (footprintShareSwitch.isChecked() ? 1 : 0) : -1;

        int locVisible = (auth & 1) == 1 ? 1 : 0;
        int locFlags = locShareSwitch.isChecked() != (locVisible == 1) ? (locShareSwitch.isChecked() ? 1 : 0) : -1;
        String mStart = startTimeView.getText().toString().trim();
        String mEnd = endTimeView.getText().toString().trim();
        // Zero-padded HH:mm strings sort in time order, so compareTo rejects start 22:00 with end
        // 06:00, while equal times pass.
        if (mStart.compareTo(mEnd) > 0) {
            ToastUtils.show(this, R.string.tip_device_disturb_err);
            return;
        }
        saveSettings(locFlags, trackFlags, mStart, mEnd);
    }

    private void saveSettings(int locFlags, int trackFlags, String mStart, String mEnd) {
        showProgress(true);
        // Sends the deltas, where -1 means unchanged, together with both times.
        groupService.setStealth(groupId, locFlags, trackFlags, mStart, mEnd, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int status, JSONObject obj, String msgId, String msg) {
                showProgress(false);
                // The local copy stores the full switch state as bits rather than the deltas: both
                // switches on gives 3, and location only gives 1.
                int applyAuth = (locShareSwitch.isChecked() ? 1 : 0) + (footprintShareSwitch.isChecked() ? 2 : 0);
                ContactDao.getInstance().updateStealth(groupId, applyAuth, mStart, mEnd);
                ToastUtils.show(StealthSettingActivity.this, R.string.tip_setting_success);
                finish();
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int status, String errorMsg, String errorCode, String rawResponse) {
                showProgress(false);
                ToastUtils.show(StealthSettingActivity.this, errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing starts here and ends in onPause under the same name.
        MobclickAgent.onPageStart("ACTION_HOME_STEALTH_SET");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_HOME_STEALTH_SET");

    }

}
