/*
 * Lists a device's silence time entries and lets the user add, edit and delete them. Entries
 * arrive as one comma-separated string under "ST2", from saved state or the launching intent, and
 * are split into silenceList. An empty list holds the single placeholder "0", so there is always
 * at least one row. Adding and editing go to AddSilenceActivity with the list and a position (-1
 * for a new entry), and its result replaces the list in onActivityResult. Deleting asks for
 * confirmation, sends the remaining entries to the server and changes the local list only when the
 * reply code is 0.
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
import com.alreza.device.ui.adapter.SilenceAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class SilenceActivity extends BaseActivity {
    private TextView functionView, titleView;
    private RecyclerView recyclerView;
    private SilenceAdapter adapter;
    private ArrayList<CharSequence> silenceList = new ArrayList<>();
    private String silenceTimes, deviceId;

    /**
     * Uses the same "ST2" and "id" keys that onCreate and onSaveInstanceState read.
     */
    public static void start(Activity activity, String deviceId, String silenceTimes) {
        Intent intent = new Intent(activity, SilenceActivity.class);
        intent.putExtra("ST2", silenceTimes);
        intent.putExtra("id", deviceId);
        activity.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current list rather than the launch string, so edits survive recreation; the
        // placeholder alone is saved as "0" and read back as the placeholder.
        outState.putString("ST2", TextUtils.join(",", silenceList));
        outState.putString("id", deviceId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        titleView = (TextView) findViewById(R.id.tv_title_center);
        functionView = (TextView) findViewById(R.id.tv_function);
        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        findViewById(R.id.ib_back).setOnClickListener(v -> onBackClick(v));
        functionView.setOnClickListener(v -> onAddClick(v));
        // Saved state takes precedence; the intent is read only when no saved entries were found.
        if (savedInstanceState != null && savedInstanceState.containsKey("ST2")) {
            silenceTimes = savedInstanceState.getString("ST2");
            deviceId = savedInstanceState.getString("id");
        }
        if (TextUtils.isEmpty(silenceTimes)) {
            Intent intent = getIntent();
            if (intent != null) {
                silenceTimes = intent.getStringExtra("ST2");
                deviceId = intent.getStringExtra("id");
            }
        }
        if (TextUtils.isEmpty(deviceId))
            finish();
        silenceList.clear();
        // For example, "a,b" gives two rows, while a null or empty string gives the single
        // placeholder row "0".
        if (!TextUtils.isEmpty(silenceTimes)) {
            String[] times = silenceTimes.split(",");
            for (String time : times) {
                silenceList.add(time);
            }
        } else {
            silenceList.add("0");
        }
        functionView.setVisibility(View.VISIBLE);
        functionView.setText(R.string.ctrl_add);
        titleView.setText(getString(R.string.ctrl_device_disturb_setting));
        adapter = new SilenceAdapter(silenceList, deviceId, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return false;
                    // 事件被拦截 所有触屏事件都不会往下传递了
                    case MotionEvent.ACTION_MOVE:
                        return true;
                    case MotionEvent.ACTION_UP:
                        return false;
                }
                return false;
            }
        });
        // Swiping is turned off. A tap opens the delete dialog for that row, and a long press
        // opens the editor at that position.
        RecyclerTouchHelper touchHelper = new RecyclerTouchHelper.Builder(recyclerView, new RecyclerTouchHelper.ItemListener() {

            // Keeps the placeholder at row 0 from being swiped.
            @Override
            public boolean isItemSwipeable(int position) {
                //防止position=-1时抛异常
                return position >= 0 && !(position == 0 && silenceList.get(position).equals("0"));
            }

            @Override
            public void onItemClick(View view, int position) {
                // Any tapped row, the placeholder included, reaches the delete dialog.
                confirmDelete(position);
            }
        }).setSwipeEnabled(false).setItemLongClickListener(new RecyclerTouchHelper.ItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                // The editor receives the list currently shown and the pressed row's index.
                AddSilenceActivity.Companion.launch(SilenceActivity.this, silenceList, position, deviceId);
            }
        }).build();
        recyclerView.setOnTouchListener(touchHelper);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onAddClick(View view) {
        openAddSilence();
    }

    /**
     * 跳转到-->添加
     */
    void openAddSilence() {
        // The limit of 3 counts the placeholder too, but it is never reached with it. The
        // placeholder is left out of the list handed over so it is not passed on as a real entry.
        if (silenceList.size() >= 3) {
            ToastUtils.show(this, getString(R.string.tip_device_sillence_full));
        } else {
            ArrayList<CharSequence> list = silenceList;
            if(silenceList.size() == 1 && silenceList.get(0).equals("0")){
                list = new ArrayList<>();
            }
            AddSilenceActivity.Companion.launch(SilenceActivity.this, list, -1, deviceId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a request-code-0 result that arrives as RESULT_CANCELED with data is applied. Its
        // "ST2" list replaces the whole local list, and an empty one falls back to the
        // placeholder.
        if (requestCode == 0 && resultCode == RESULT_CANCELED) {
            if (data != null) {
                silenceList.clear();
                silenceList.addAll(data.getCharSequenceArrayListExtra("ST2"));
                if (silenceList.size() == 0) {
                    silenceList.add("0");
                }
                adapter.refresh();
            }
        }
    }

    /**
     * Builds the server value from a copy with the row removed, joined by commas: for entries a,
     * b, c and position 1 it sends "a,c", and removing the only entry sends an empty string. The
     * local list changes only after code 0, so a failure leaves the rows as they were.
     */
    private void deleteSilence(final int position) {
        StringBuffer buffer = new StringBuffer();
        ArrayList<CharSequence> temp = new ArrayList<>();
        temp.addAll(silenceList);
        temp.remove(position);
        for (CharSequence s : temp) {
            buffer.append(s.toString());
            buffer.append(",");
        }
        String joined = buffer.toString();
        // Drops the trailing comma the loop always appends; an empty result stays empty.
        String newTimes = joined.endsWith(",") ? joined.substring(0, joined.length() - 1) : joined;
        updateProgress(false, true, "");
        SimpleFuture future = DeviceApi.getInstance(SilenceActivity.this).setSilenceTimes(deviceId, newTimes,
                new ResponseCallback<JSONObject>() {
                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String error, String error_code, String error_param) {
                        showProgress(false);
                        ToastUtils.showLong(SilenceActivity.this, error);
                    }

                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int code, JSONObject json, String error, String error_code) {
                        if (code == 0) {
                            // Removes the index captured when the dialog opened, and restores the
                            // placeholder when the last entry goes.
                            silenceList.remove(position);
                            if (silenceList.size() == 0) {
                                silenceList.add("0");
                            }
                            adapter.refresh();
                            ToastUtils.show(SilenceActivity.this, getString(R.string.tip_submit_ok));
                            MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_SETTING_DISTURB_SUS");
                        }
                        // The progress indicator is hidden whatever the code, but the success
                        // toast and the analytics event follow only code 0.
                        showProgress(false);
                    }
                });
        pendingRequests.add(future);
    }

    /**
     * 删除提示
     *
     * @param position
     *            对应silenceList中的位置
     */
    private void confirmDelete(final int position) {
        // Only the positive button starts the delete; the negative one just closes the dialog.
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.setTitle(getString(R.string.tips)).setNegativeText(getString(R.string.ctrl_cancel)).setPositiveText(getString(R.string.ctrl_ok)).setCancelable(false)
                .setMessage(getString(R.string.tip_del)).setOnDialogClickListener(new DialogBuilder.DialogClickListener() {

                    @Override
                    public void onPositiveClick(DialogBuilder dialog) {
                        dialog.dismiss();
                        deleteSilence(position);
                    }

                    @Override
                    public void onNegativeClick(DialogBuilder dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
