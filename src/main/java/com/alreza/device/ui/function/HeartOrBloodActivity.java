/*
 * Shows a device's list of heart-rate or blood-pressure records, chosen by the "type" extra, and
 * lets the user start a one-off measurement or switch periodic measuring on and off. Records come
 * from DeviceApi in pages, and each list response also carries the current measuring interval,
 * which setInterval applies to the switch, the interval text and the settings row. The shared
 * records list backs RecordAdapter, and a placeholder entry stands in for it until the first
 * non-empty page arrives. Measurement changes go through toggleMeasure, which picks the heart or
 * blood call by type, and every request future is added to pendingRequests.
 */
package com.alreza.device.ui.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshRecyclerView;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.DateUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.device.R;
import com.alreza.device.api.DeviceApi;
import com.alreza.device.model.BloodList;
import com.alreza.device.model.BloodOrOxyModel;
import com.alreza.device.model.HeartList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HeartOrBloodActivity extends BaseMeActivity {
    /**
     * Type 1 opens the heart-rate view and type 2 the blood-pressure view; initViews closes the
     * screen when the type is 0 or the ID is empty.
     */
    public static final void start(Activity context, String deviceID, int type) {
        context.startActivity(new Intent(context, HeartOrBloodActivity.class).putExtra("type", type).putExtra("ID", deviceID));
    }

    /**
     * A showFra of 1 makes fraLayout visible even for type 2, where initViews does not show it
     * otherwise.
     */
    public static final void startWithFra(Activity context, String deviceID, int showFra, int type) {
        context.startActivity(new Intent(context, HeartOrBloodActivity.class).putExtra("type", type).putExtra("showFra", showFra).putExtra("ID", deviceID));
    }

    private RecyclerView recyclerView;
    private RecordAdapter adapter;

    private int measureType;
    private String deviceId;
    private List<BloodOrOxyModel> records = new ArrayList<>();
    // Marker entry that stands for the empty view until records are loaded
    private BloodOrOxyModel placeholder = new BloodOrOxyModel();

    TextView tipText;
    PullToRefreshRecyclerView refreshView;
    private SlideSwitchView switchView;
    private TextView intervalText;
    TextView valueText;
    TextView numberText;
    TextView unitText;
    ImageView iconView;
    private RelativeLayout numberLayout;
    private View fraLayout;
    /**
     * Periodic interval shown next to the ctrl_time_s suffix and sent when the switch is turned
     * on; setInterval replaces any value of 0 or less with 300.
     */
    private int interval;
    private DeviceApi deviceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_heart_blood, container);
        initViews();
    }

    private void initViews() {
        // Both extras are required, so a missing type (read as 0) or an empty ID ends the activity
        // before any view is touched.
        measureType = getIntent().getIntExtra("type", 0);
        deviceId = getIntent().getStringExtra("ID");
        if (measureType == 0 || TextUtils.isEmpty(deviceId)) {
            finish();
            return;
        }

        // Any type other than 2 logs the heart-rate event.
        MobclickAgent.onEvent(BaseApplication.getInstance(), measureType == 2 ? "V6_ACTION_REMOTE_BLOOD_PRESSURE_SUS" : "V6_ACTION_REMOTE_HEART_RATE_SUS");

        iconView = findViewById(R.id.iv_img);
        numberText = findViewById(R.id.tv_num);
        unitText = findViewById(R.id.tv_unit);
        tipText = findViewById(R.id.tv_tip);
        valueText = findViewById(R.id.tv_value);
        refreshView = findViewById(R.id.pull_refresh_listview);
        intervalText = findViewById(R.id.tv_pl);
        numberLayout = findViewById(R.id.rl_num);
        switchView = findViewById(R.id.sv_heart_switch);
        fraLayout = findViewById(R.id.ll_fra);
        findViewById(R.id.tv_do).setOnClickListener(this::onMeasureClick);

        deviceManager = DeviceApi.getInstance(this);
        functionView.setText(getString(R.string.ctrl_refresh));
        functionView.setVisibility(View.VISIBLE);
        // Only type 1 gets the heart title and texts; any other type falls through to the
        // blood-pressure ones.
        titleView.setText(measureType == 1 ? R.string.ctrl_band_heart : R.string.ctrl_device_blood);
        iconView.setImageResource(R.drawable.icon_device_heart_detail);
        if (measureType == 1) {
            tipText.setText(R.string.tip_watch_heart_tip);
            valueText.setText(R.string.ctrl_band_heart_unit);
            unitText.setText(R.string.ctrl_band_heart_unit);
            fraLayout.setVisibility(View.VISIBLE);
        } else {
            tipText.setText(R.string.tip_device_blood_tip);
            valueText.setText(R.string.ctrl_device_blood_value);
            unitText.setText("mmHg");
        }
        if (getIntent().getIntExtra("showFra", 0) == 1)
            fraLayout.setVisibility(View.VISIBLE);

        recyclerView = refreshView.getRefreshableView();
        refreshView.setOnRefreshListener(refreshListener);
        // The placeholder is added before the adapter is attached, so the first layout shows the
        // empty view rather than a blank list.
        records.add(placeholder);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new RecordAdapter());
        // Only pull-down is allowed at first; pull-up is enabled once a page comes back with 20 or
        // more records.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        switchView.setOnCheckedChangeWidgetListener(this::onSwitchChanged);
        numberLayout.setOnClickListener(this::onSettingClick);
    }

    /**
     * A one-off measurement sends 1 with isManual true, so neither callback changes the switch or
     * the settings row.
     */
    private void onMeasureClick(View v) {
        toggleMeasure(true, 1);
    }

    /**
     * Turning the switch on sends the current interval, which is 300 if the server has reported
     * none, and turning it off sends 0.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            toggleMeasure(false, this.interval);
        } else {
            toggleMeasure(false, 0);
        }
    }

    /**
     * The interval is 0 only until the first list response arrives, since setInterval never leaves
     * it at 0 or below. The setting's type 2 is the heart (pulse) rate, 1 the blood pressure.
     */
    private void onSettingClick(View v) {
        if (this.interval > 0)
            TempRateSettingActivity.launchWithType(this, deviceId, this.interval, measureType == 1 ? 2 : 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from the start on every resume picks up an interval changed in
        // TempRateSettingActivity, because the list response carries it.
        loadRecords(true, true);
    }

    @Override
    public void onFunctionClick() {
        loadRecords(true, true);

    }

    private PullToRefreshBase.OnRefreshListener2<RecyclerView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // Pull-down reloads from the start; pull-up asks for the next page keyed on the last
            // record's time.
            loadRecords(true, false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            loadRecords(false, false);
        }
    };

    /**
     * Types other than 1 and 2 send nothing.
     */
    void toggleMeasure(boolean isManual, int val) {
        if (measureType == 1) {
            switchHeartMeasure(isManual, val);
        } else if (measureType == 2) {
            switchBloodMeasure(isManual, val);
        }
    }

    private void loadRecords(boolean refresh, boolean isShowProgress) {
        long time = 0;
        // Records always holds at least one entry: the placeholder at first, and later a list is
        // cleared only just before a non-empty page is added, so get(0) cannot fail. A refresh or
        // an empty list sends time 0; otherwise the time of the last record is sent as the paging
        // key.
        if (!records.get(0).equals(placeholder) && !refresh)
            time = records.get(records.size() - 1).getTime();
        if (measureType == 2) {
            requestBloodList(time, isShowProgress);
        } else if (measureType == 1) {
            requestHeartList(time, isShowProgress);
        }
    }

    /**
     * Example: a response value of 600 turns the switch on, makes the row clickable and shows
     * "600" plus the suffix. A value of 0 stores 300, turns the switch off and disables the row,
     * so switching on later sends 300.
     */
    private void setInterval(int newInterval) {
        this.interval = newInterval;
        if (interval > 0) {
            switchView.setChecked(true);
            numberLayout.setClickable(true);
        } else {
            interval = 300;
            switchView.setChecked(false);
            numberLayout.setClickable(false);
        }
        intervalText.setText(interval + getString(R.string.ctrl_time_s));
    }

    /**
     * If the response code is not 0 or the page is empty, records stay as they were, so the
     * placeholder remains until some page has data.
     */
    private void requestBloodList(long time, boolean showProgressDialog) {
        if (showProgressDialog)
            showProgress(true);
        SimpleFuture future = deviceManager.getBloodList(deviceId, time, new ResponseCallback<BloodList>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int code, BloodList bloodList, String message, String method) {
                // The pull spinner and the progress dialog are closed first, whatever the outcome,
                // even when no dialog was shown.
                refreshView.onRefreshComplete();
                showProgress(false);
                if (code == 0 && bloodList != null) {
                    setInterval(bloodList.getBLD());
                    if (bloodList.getData() != null && bloodList.getData().size() > 0) {
                        // Example: a refresh (time 0) that returns 20 records replaces the whole
                        // list and enables pull-up. A pull-up then sends the last record's time,
                        // and a reply of 5 records is appended and switches back to pull-down
                        // only.
                        if (time == 0)
                            records.clear();
                        records.addAll(bloodList.getData());
                        // A short page means there is nothing more to load
                        if (bloodList.getData().size() < 20) {
                            refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        showRecords();
                    }
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int errorCode, String errorMessage, String errorDescription, String method) {
                refreshView.onRefreshComplete();
                showProgress(false);
                ToastUtils.show(HeartOrBloodActivity.this, errorMessage);
            }
        });
        pendingRequests.add(future);
    }

    /**
     * Same flow as requestBloodList, except that the interval is read from getHrt.
     */
    private void requestHeartList(long time, boolean isShowProgress) {
        if (isShowProgress)
            showProgress(true);
        SimpleFuture future = deviceManager.getHeartList(deviceId, time, new ResponseCallback<HeartList>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int code, HeartList heartList, String message, String method) {
                refreshView.onRefreshComplete();
                showProgress(false);
                if (code == 0 && heartList != null) {
                    // The interval is applied before the data check, so the switch reflects the
                    // server even when no records come back.
                    setInterval(heartList.getHrt());
                    if (heartList.getData() != null && heartList.getData().size() > 0) {
                        if (time == 0)
                            records.clear();
                        records.addAll(heartList.getData());
                        if (heartList.getData().size() < 20) {
                            refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        showRecords();
                    }
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int errorCode, String errorMessage, String errorDescription, String method) {
                refreshView.onRefreshComplete();
                showProgress(false);
                ToastUtils.show(HeartOrBloodActivity.this, errorMessage);
            }
        });
        pendingRequests.add(future);
    }

    /**
     * Unlike switchHeartMeasure, success shows the measuring tip without checking errorCode.
     */
    private void switchBloodMeasure(boolean isFromUser, int interval) {
        showProgress(true);
        SimpleFuture future = deviceManager.setBloodPressureInterval(deviceId, interval, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int errorCode, JSONObject json, String errorMessage, String errorDescription) {
                showProgress(false);
                ToastUtils.show(HeartOrBloodActivity.this, HeartOrBloodActivity.this.getString(R.string.tip_watch_heart_measure_tip));
                // After a switch change the settings row is clickable only while periodic
                // measuring is on, meaning a non-zero interval was sent.
                if (!isFromUser)
                    numberLayout.setClickable(interval != 0);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int errorCode, String errorMessage, String errorDescription, String method) {
                showProgress(false);
                ToastUtils.show(HeartOrBloodActivity.this, errorMessage);
                // Revert the switch when the setting could not be applied
                if (!isFromUser) {
                    switchView.setChecked(!switchView.isChecked());
                }
            }
        });
        pendingRequests.add(future);
    }

    private void switchHeartMeasure(boolean isFromUser, int interval) {
        showProgress(true);
        SimpleFuture future = deviceManager.setHeartRateInterval(deviceId, interval, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int errorCode, JSONObject jsonObject, String message, String method) {
                showProgress(false);
                if (!isFromUser) {
                    numberLayout.setClickable(interval != 0);
                }
                // A response can reach onSuccess with a non-zero errorCode; only errorCode 0 gets
                // the measuring tip, and any other code gets the failure text.
                if (errorCode == 0) {
                    ToastUtils.show(HeartOrBloodActivity.this, HeartOrBloodActivity.this.getString(R.string.tip_watch_heart_measure_tip));
                } else {
                    ToastUtils.show(HeartOrBloodActivity.this, HeartOrBloodActivity.this.getString(R.string.tip_setting_failed));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int errorCode, String errorMessage, String errorDescription, String method) {
                showProgress(false);
                ToastUtils.show(HeartOrBloodActivity.this, errorMessage);
                // Same as on the blood path: when the switch started the call, it is flipped back
                // so it matches the unchanged device setting.
                if (!isFromUser)
                    switchView.setChecked(!switchView.isChecked());
            }
        });
        pendingRequests.add(future);
    }

    /**
     * Removing the placeholder does nothing once it is gone, and the whole list is redrawn because
     * a page can either replace or extend it. The large number shows the content of the first
     * record in the list.
     */
    private void showRecords() {
        records.remove(placeholder);
        adapter.notifyDataSetChanged();
        if (records.size() > 0) {
            numberText.setText(records.get(0).getCon());
        }
    }


    class RecordAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the placeholder and 1 is a real record; onCreateViewHolder and
            // onBindViewHolder both rely on these two values.
            return records.get(position).equals(placeholder) ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View placeholder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_empty, parent, false);
                TextView emptyText = placeholder.findViewById(R.id.tv_tip);
                emptyText.setText(R.string.tip_call_no_rcord);
                // The view has just been inflated and not yet laid out, so this height is 0 and
                // the top padding is a quarter of the screen height, e.g. 480 px on a 1920 px
                // display.
                int height = placeholder.getHeight();
                DisplayMetrics outMetrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(outMetrics);
                placeholder.setPadding(0, (outMetrics.heightPixels - height) / 4, 0, 0);
                return new EmptyViewHolder(placeholder);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blood_oxy, parent, false);
                return new RecordViewHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The empty holder has nothing to bind; its text is set once in onCreateViewHolder.
            if (holder instanceof RecordViewHolder) {
                BloodOrOxyModel model = records.get(position);
                RecordViewHolder viewHolder = (RecordViewHolder) holder;
                // The record time is in seconds and is scaled to milliseconds for formatting; the
                // 1000L keeps the product in long arithmetic.
                viewHolder.timeText.setText(DateUtils.formatDateTime(model.getTime() * 1000L));
                viewHolder.contentText.setText(model.getCon());
            }
        }
    }

    /**
     * Caches the time and content views of item_blood_oxy so that binding does not look them up
     * again.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView contentText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tv_time);
            contentText = itemView.findViewById(R.id.tv_con);
        }
    }

    /**
     * Wraps the empty-state view so that onBindViewHolder can tell it apart from record rows.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Adds nothing to the base class's teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
