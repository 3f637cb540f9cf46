/*
 * Shows a device's alarms and lets the user add, edit or delete them. The alarms arrive as one
 * comma-separated string, from the saved state first and otherwise from the intent, and are split
 * into alarmList; an empty value leaves the single entry "0" as a marker for an empty list.
 * Tapping a row asks for confirmation and then uploads the list without that row; a long press
 * opens AddAlarmActivity on that row, and the add button opens it with index -1. The list that
 * comes back through onActivityResult replaces alarmList, and the adapter is refreshed after each
 * change.
 */
package com.alreza.device.ui.function;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.RecyclerTouchHelper;
import com.alreza.common.utils.ToastUtils;
import com.alreza.device.R;
import com.alreza.device.api.DeviceApi;
import com.alreza.device.ui.adapter.AlarmAdapter;

import java.util.ArrayList;

public class AlarmActivity extends BaseActivity {
    private AlarmAdapter alarmAdapter;
    /**
     * 闹钟列表数据
     */
    private ArrayList<CharSequence> alarmList = new ArrayList<>();
    /**
     * Comma-separated alarm string that is read once in onCreate to build alarmList; it is not
     * updated after later edits.
     */
    private String clockValue;
    private String deviceId;
    /**
     * Passes the alarms under "clock" and the device id under "id", the same keys that onCreate
     * reads back.
     */
    public static void start(Activity activity, String clockValue, String deviceId) {
        Intent intent = new Intent(activity, AlarmActivity.class);
        intent.putExtra("clock", clockValue);
        intent.putExtra("id", deviceId);
        activity.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current list, not the launch extra, joined with commas so that onCreate can
        // split it again; a list holding only the "0" marker saves "0", which restores the marker.
        outState.putString("clock", TextUtils.join(",", alarmList));
        outState.putString("id",deviceId);
        super.onSaveInstanceState(outState);
    }

    private TextView titleView;
    private TextView functionView;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        titleView = (TextView) findViewById(R.id.tv_title_center);
        functionView = (TextView) findViewById(R.id.tv_function);
        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);

        //获取参数
        if (savedInstanceState != null && savedInstanceState.containsKey("clock")) {
            clockValue = savedInstanceState.getString("clock");
            deviceId = savedInstanceState.getString("id");
        }
        //获取参数
        if(TextUtils.isEmpty(clockValue)){
            // The intent is read only when no saved clock string was found, so after recreation
            // the saved list takes precedence over the launch extras.
            Intent intent = getIntent();
            if (intent != null) {
                clockValue = intent.getStringExtra("clock");
                deviceId = intent.getStringExtra("id");
            }
        }
        if(TextUtils.isEmpty(deviceId)){
            // finish() only schedules closing, so the setup below still runs.
            finish();
        }
        MobclickAgent.onEvent(BaseApplication.getInstance(),"V6_ACTION_SETTING_ALARM_SUS");
        //获取列表
        alarmList.clear();
        // A non-empty value is split on commas, so "a,b" gives two rows; with no value the single
        // entry "0" is added, which the swipe check and addAlarm both test for.
        if (!TextUtils.isEmpty(clockValue)) {
           String alarms[] = clockValue.split(",");
            for (String alarm:alarms){
                alarmList.add(alarm);
            }
        }else {
            alarmList.add("0");
        }

        //添加布局
        functionView.setVisibility(View.VISIBLE);
        functionView.setText(R.string.ctrl_add);
        titleView.setText(getString(R.string.ctrl_device_alarm));
        alarmAdapter = new AlarmAdapter(alarmList,deviceId,AlarmActivity.this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(alarmAdapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        return true;
                }
                return false;
            }
        });

        // Taps open the delete confirmation and long presses open AddAlarmActivity at that row;
        // swiping is turned off through setSwipeEnabled(false).
        RecyclerTouchHelper recyclerTouchHelper = new RecyclerTouchHelper.Builder(recyclerView, new RecyclerTouchHelper.ItemListener() {
            @Override
            public boolean isItemSwipeable(final int position) {
                // A negative position is never swipeable, and neither is row 0 when it holds the
                // "0" marker.
                if(position<0||(position==0&&alarmList.get(position).equals("0")))
                    return false;
                return true;
            }

            @Override
            public void onItemClick(View view, final int position) {
                confirmDelete(position);
            }

        }).setSwipeEnabled(false).setItemLongClickListener(new RecyclerTouchHelper.ItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                AddAlarmActivity.Companion.start(AlarmActivity.this, alarmList,position,deviceId);
            }
        }).build();
        recyclerView.setOnTouchListener(recyclerTouchHelper);

        findViewById(R.id.ib_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.tv_function).setOnClickListener(this::onAddClick);

    }

    private void onBackClick(View view){
        finish();
    }

    private void onAddClick(View view){
        addAlarm();
    }
    /**
     * 添加闹钟
     */
    void addAlarm() {
        // No more than 3 entries are allowed. The placeholder is left out of what is passed on, so
        // it is neither counted nor passed on with the new alarm.
        if (alarmList.size() >= 3) {
            ToastUtils.show(this, getString(R.string.tip_device_alarm_full));
            return;
        }
        // When the only entry is the "0" marker, an empty list is passed; -1 is passed where a
        // long press passes the row index.
        boolean onlyPlaceholder = alarmList.size() == 1 && alarmList.get(0).equals("0");
        AddAlarmActivity.Companion.start(this, onlyPlaceholder ? new ArrayList<CharSequence>() : alarmList, -1, deviceId);
    }
    @Override
    protected  void onActivityResult(int requestCode, int resultCode,
                                     Intent data){
       super.onActivityResult(requestCode,resultCode,data);
       // Only requestCode 0 together with RESULT_CANCELED and non-null data is handled. The
       // returned "clock" list replaces alarmList and must be non-null, because addAll throws on
       // null.
       if(requestCode == 0 && resultCode == RESULT_CANCELED){
           if(data != null){
            alarmList.clear();
               ArrayList<CharSequence> alarm = data.getCharSequenceArrayListExtra("clock");
            alarmList.addAll(alarm);
            // An empty result brings back the "0" marker, so the list always shows one row.
            if(alarmList.size()==0){
                alarmList.add("0");
            }
            alarmAdapter.refresh();
           }
       }
    }
    /**
     * 删除闹钟
     */
    private void deleteAlarm(final int position) {
        // Builds the list as it would be after removal, working on a copy so that alarmList stays
        // unchanged until the server accepts it. For example, [a, b, c] with position 1 sends
        // "a,c", and deleting the last alarm sends an empty string.
        StringBuffer stringBuffer = new StringBuffer();
        ArrayList<CharSequence> temp = new ArrayList<>();
        temp.addAll(alarmList);
        temp.remove(position);
        for (CharSequence chars : temp) {
            stringBuffer.append(chars.toString());
            stringBuffer.append(",");
        }
        String clocks = stringBuffer.toString();
        if (clocks.endsWith(",")) {
            clocks = clocks.substring(0, clocks.length() - 1);
        }

        updateProgress(false, true, "");
        //开始删除
        SimpleFuture future = DeviceApi.getInstance(this).updateAlarms(deviceId, clocks, new ResponseCallback() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int ret, Object data, String uid, String callback) {
                handleResponse(e, source, ret, (String) data, uid, callback);
            }

            public void handleResponse(Exception e, AsyncHttpResponse source, int ret, String data, String uid, String callback) {
                // On ret 0 the same row is removed locally and the "0" marker is restored if
                // nothing is left. Any other ret only hides the progress and shows no message.
                if (ret == 0) {
                    alarmList.remove(position);
                    if (alarmList.size() == 0) {
                        alarmList.add("0");
                    }
                    alarmAdapter.refresh();
                    ToastUtils.show(AlarmActivity.this, getString(R.string.tip_submit_ok));
                }
                showProgress(false);

            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int ret, String msg, String uid, String callback) {
                showProgress(false);
                ToastUtils.showError(AlarmActivity.this, msg);
            }

        });
        pendingRequests.add(future);
    }

    /**
     * 确认删除
     */
    private void confirmDelete(final int position) {
        // The dialog cannot be cancelled. Only the positive button calls deleteAlarm, using the
        // row index captured when the row was tapped.
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder
                .setTitle(getString(R.string.tips))
                .setNegativeText(getString(R.string.ctrl_cancel))
                .setPositiveText(getString(R.string.ctrl_ok))
                .setCancelable(false)
                .setMessage(getString(R.string.tip_device_alarm_del_tip))
                .setOnDialogClickListener(new DialogBuilder.DialogClickListener() {
                    @Override
                    public void onPositiveClick(DialogBuilder dialog) {
                        dialog.dismiss();
                        deleteAlarm(position);

                    }

                    @Override
                    public void onNegativeClick(DialogBuilder dialog) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder
                .create()
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
