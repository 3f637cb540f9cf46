/*
 * Shows a device's blood pressure, blood oxygen or temperature readings in a pull-to-refresh list,
 * chosen by the "TYPE" extra (1, 2, or any other non-zero value). onCreate rejects a zero type or
 * an empty device id, initViews sets the texts for the type and installs a placeholder row, and
 * each onResume or pull gesture calls loadRecords, which routes to the type's loader. The loaders
 * prepend server rows to the shared records list and drop the placeholder, which the adapter
 * renders with its own view type. For oxygen, the response also carries an alert threshold that
 * drives the switch and the duration text, and toggling the switch sends a new threshold through
 * saveThreshold.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshRecyclerView;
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
import com.alreza.device.model.OxygenList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BloodOrOxyGenInfoActivity extends BaseMeActivity {
    private PullToRefreshRecyclerView refreshList;
    private RecyclerView recyclerView;

    private int type = 0;
    private String deviceId;
    private DeviceApi deviceApi;

    private View fraPanel;
    private TextView valueText;
    private TextView tipText;
    private TextView durationText;
    private RelativeLayout numLayout;

    private RecordAdapter adapter;
    private List<BloodOrOxyModel> records = new ArrayList<>();
    // placeholder row that stands for "no records yet"
    private BloodOrOxyModel emptyMarker = new BloodOrOxyModel();

    private int oxThreshold;
    private SlideSwitchView heartSwitch;

    /**
     * Builds the launch intent; the extra keys must match those read in onCreate and initViews,
     * and a showFra of 1 reveals the extra panel.
     */
    public static void start(Activity act, String deviceId, int showFra, int type) {
        Intent i = new Intent(act, BloodOrOxyGenInfoActivity.class);
        i.putExtra("TYPE", type);
        i.putExtra("showFra", showFra);
        i.putExtra("ID", deviceId);
        act.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_device_blood, container);

        refreshList = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_listview);
        valueText = (TextView) findViewById(R.id.tv_value);
        tipText = (TextView) findViewById(R.id.tv_tip);
        durationText = (TextView) findViewById(R.id.tv_pl);
        numLayout = (RelativeLayout) findViewById(R.id.rl_num);
        heartSwitch = (SlideSwitchView) findViewById(R.id.sv_heart_switch);
        fraPanel = findViewById(R.id.ll_fra);

        type = getIntent().getIntExtra("TYPE", 0);
        deviceId = getIntent().getStringExtra("ID");
        // Type 0 is the getIntExtra default, so a missing type and an empty id both close the
        // screen before any view setup or loading runs.
        if (type == 0 || TextUtils.isEmpty(deviceId)) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        deviceApi = DeviceApi.getInstance(this);
        if (type == 1) {
            titleView.setText(R.string.ctrl_device_blood);
            tipText.setText(R.string.tip_device_blood_tip);
            valueText.setText(R.string.ctrl_device_blood_value);
            MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_REMOTE_BLOOD_PRESSURE_SUS");
        } else if (type == 2) {
            titleView.setText(R.string.ctrl_device_oxy);
            tipText.setText(R.string.tip_device_oxy_tip);
            valueText.setText(R.string.ctrl_device_oxy_value);
            MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_REMOTE_BLOOD_OX_SUS");
        } else {
            titleView.setText(R.string.ctrl_device_temp);
            tipText.setText(R.string.tip_device_temp_tip);
            valueText.setText(R.string.ctrl_device_temp_value);
            MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_REMOTE_TEMP_SUS");
        }
        if (getIntent().getIntExtra("showFra", 0) == 1) {
            fraPanel.setVisibility(View.VISIBLE);
        }
        recyclerView = refreshList.getRefreshableView();
        refreshList.setOnRefreshListener(refreshListener);

        // Seeding the list with the placeholder keeps records non-empty, which loadRecords and the
        // adapter rely on when they read index 0; the loaders clear the list only when they have
        // rows to put back, so it never becomes empty.
        records.add(emptyMarker);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new RecordAdapter());

        // Starts with pull-down only; the loaders switch to BOTH once a full batch arrives.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        heartSwitch.setOnCheckedChangeWidgetListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));
        numLayout.setOnClickListener(v -> openRateSetting(v));
    }

    /**
     * Checking the switch resends the last known threshold and unchecking sends 0; saveThreshold
     * flips the switch back if the request fails.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            saveThreshold(oxThreshold);
        } else {
            saveThreshold(0);
        }
    }

    /**
     * Opens the threshold screen, passing type 3, only when a positive threshold is known; before
     * the first oxygen response the field is still 0, so taps do nothing.
     */
    private void openRateSetting(View v) {
        if (oxThreshold > 0) {
            TempRateSettingActivity.launchWithType(this, this.deviceId, oxThreshold, 3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the start every time the screen returns to the foreground, so for oxygen
        // the threshold changed on the rate setting screen is read back from the server.
        loadRecords(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFunctionClick() {

    }

    /**
     * Works out the start time for the request: 0 on a refresh or while only the placeholder is
     * shown, otherwise the time of the first row. Example: with refresh false and a first row time
     * of 5000, 5000 is passed to the loader.
     */
    private void loadRecords(boolean refresh) {
        long startTime = 0;
        if (!records.get(0).equals(emptyMarker) && !refresh) {
            startTime = records.get(0).getTime();
        }
        if (type == 1) {
            loadBloodRecords(startTime);
        } else if (type == 2) {// oxygen
            loadOxygenRecords(startTime);
        } else {
            loadTempRecords(startTime);
        }
    }

    /**
     * Called only after new rows have been added; besides dropping the placeholder, its
     * notifyDataSetChanged is what redraws the list after the loaders change it.
     */
    private void removeEmptyMarker() {
        records.remove(emptyMarker);
        adapter.notifyDataSetChanged();
    }

    private void loadTempRecords(final long startTime) {

    }

    private void loadBloodRecords(final long startTime) {
        deviceApi.getBloodList(deviceId, startTime, new ResponseCallback() {

            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, Object response, String responseString, String reasonPhrase) {
                onBloodList(e, asyncHttpResponse, statusCode, (BloodList) response, responseString, reasonPhrase);
            }

            public void onBloodList(Exception e,
                                    AsyncHttpResponse asyncHttpResponse, int statusCode,
                                    BloodList response, String responseString,
                                    String reasonPhrase) {
                // The refresh spinner is stopped first so it ends even when the response is empty
                // or unsuccessful.
                refreshList.onRefreshComplete();
                // Nothing changes on an empty or unsuccessful response, so the placeholder or the
                // earlier rows stay on screen.
                if (statusCode == 0 && response != null && response.getData() != null && response.getData().size() > 0) {
                    if (startTime == 0) {
                        records.clear();
                    }
                    // Rows are inserted at the front; when startTime is 0 the list was cleared
                    // first, so a refresh replaces everything, while a paged load keeps the older
                    // rows after the new ones.
                    records.addAll(0, response.getData());
                    // A batch of fewer than 20 rows allows only pull-down; 20 or more also enables
                    // pull-up to request more from the first row's time.
                    if (response.getData().size() < 20) {
                        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    removeEmptyMarker();
                }
            }

            @Override
            public void onFailure(Exception e,
                                  AsyncHttpResponse asyncHttpResponse, int statusCode,
                                  String erroString, String responseString,
                                  String reasonPhrase) {
                refreshList.onRefreshComplete();
                // Failure only shows the server's error text and leaves the list as it was.
                ToastUtils.show(BloodOrOxyGenInfoActivity.this, erroString);
            }
        });
    }

    private void loadOxygenRecords(final long startTime) {
        deviceApi.getOxygenList(deviceId, startTime, new ResponseCallback() {

            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, Object response, String responseString, String reasonPhrase) {
                onOxygenList(e, asyncHttpResponse, statusCode, (OxygenList) response, responseString, reasonPhrase);
            }

            public void onOxygenList(Exception e,
                                     AsyncHttpResponse asyncHttpResponse, int statusCode,
                                     OxygenList response, String responseString,
                                     String reasonPhrase) {
                refreshList.onRefreshComplete();
                if (statusCode == 0 && response != null) {
                    // A positive threshold turns the switch on and makes the duration row open the
                    // settings screen; zero or less is shown as 300 with the switch off and the
                    // row unclickable, so checking the switch later sends 300.
                    oxThreshold = response.getOX();
                    if (oxThreshold > 0) {
                        heartSwitch.setChecked(true);
                        numLayout.setClickable(true);
                    } else {
                        oxThreshold = 300;
                        heartSwitch.setChecked(false);
                        numLayout.setClickable(false);
                    }
                    // Example: a threshold of 120 displays "120" followed by the seconds suffix
                    // string.
                    durationText.setText(oxThreshold + getString(R.string.ctrl_time_s));

                    // Rows are merged the same way as blood rows; the threshold above is applied
                    // even when no rows come back.
                    if (response.getData() != null && response.getData().size() > 0) {
                        if (startTime == 0) {
                            records.clear();
                        }
                        records.addAll(0, response.getData());
                        if (response.getData().size() < 20) {
                            refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            refreshList.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        removeEmptyMarker();
                    }
                }
            }

            @Override
            public void onFailure(Exception e,
                                  AsyncHttpResponse asyncHttpResponse, int statusCode,
                                  String erroString, String responseString,
                                  String reasonPhrase) {
                refreshList.onRefreshComplete();
                ToastUtils.show(BloodOrOxyGenInfoActivity.this, erroString);
            }
        });
    }

    /**
     * Shows progress until the request returns; both the success and failure callbacks hide it.
     */
    private void saveThreshold(final int threshold) {
        showProgress(true);
        deviceApi.setOxygenThreshold(this.deviceId, threshold, new ResponseCallback() {

            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, Object response, String responseString, String reasonPhrase) {
                onSettingSaved(e, asyncHttpResponse, statusCode, (JSONObject) response, responseString, reasonPhrase);
            }

            public void onSettingSaved(Exception e,
                                       AsyncHttpResponse asyncHttpResponse, int statusCode,
                                       JSONObject response, String responseString,
                                       String reasonPhrase) {
                showProgress(false);
                // After a successful request, the duration row is clickable only if a non-zero
                // threshold was sent.
                numLayout.setClickable(!(threshold == 0));
            }

            @Override
            public void onFailure(Exception e,
                                  AsyncHttpResponse asyncHttpResponse, int statusCode,
                                  String erroString, String responseString,
                                  String reasonPhrase) {
                showProgress(false);
                // Puts the switch back to the state it had before the user toggled it, because the
                // request failed.
                heartSwitch.setChecked(!heartSwitch.isChecked());
                ToastUtils.show(BloodOrOxyGenInfoActivity.this, erroString);
            }
        });
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView conText;

        public ItemViewHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            conText = (TextView) view.findViewById(R.id.tv_con);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Renders records with two view types, 0 for the placeholder row and 1 for readings; its count
     * is the size of records, so the placeholder alone shows as a single empty-state row.
     */
    class RecordAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemViewType(int position) {
            return records.get(position).equals(emptyMarker) ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_empty, parent, false);
                ((TextView) view.findViewById(R.id.tv_tip)).setText(R.string.tip_call_no_rcord);
                // The new view has not been laid out yet, so getHeight returns 0 here and the top
                // padding is a quarter of the screen height; for example, a 1920-pixel-tall
                // display gives 480 pixels of padding.
                int height = view.getHeight();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                view.setPadding(0, (displayMetrics.heightPixels - height) / 4, 0, 0);
                return new EmptyViewHolder(view);
            }
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blood_oxy, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                BloodOrOxyModel model = records.get(position);
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                // The stored time is scaled by 1000, seconds to milliseconds, before formatting.
                viewHolder.timeText.setText(DateUtils.format(model.getTime() * 1000L));
                viewHolder.conText.setText(model.getCon());
            }
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
    }

    /**
     * Pull-down reloads from scratch; pull-up, enabled only after a full batch, asks for rows from
     * the first row's time.
     */
    private PullToRefreshBase.OnRefreshListener2<RecyclerView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            loadRecords(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            loadRecords(false);
        }
    };
}
