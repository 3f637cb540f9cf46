/*
 * Lets the user pick which weekdays one entry of a list applies to, then uploads the whole list.
 * onCreate reads the list (extra ST2), a device id and the index of the entry. From character 14
 * on, the entry's text is read as seven flags, Sunday first, into checkedDays; the adapter shows
 * these as radio buttons and item taps toggle them. Pressing the function view rebuilds the entry
 * from its first three dash-separated parts plus the new flags and replaces it in place. It then
 * sends all entries, joined by commas, through DeviceApi and returns the edited list as the result
 * on success.
 */
package com.alreza.device.ui.function;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.MarqueeTextView;
import com.alreza.device.R;
import com.alreza.device.api.DeviceApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddFreqActivity extends BaseMeActivity {

    private FreqAdapter freqAdapter;
    private ArrayList<CharSequence> freqList;
    private List<Integer> weekNames = new ArrayList<Integer>();
    /**
     * One flag per weekday, Sunday first, in the same order as weekNames; a value of 1 means
     * checked.
     */
    private int[] checkedDays = new int[7];
    private int position;
    private String deviceId;
    private String freqCode;


    ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_freq, container);
        listView = (ListView) findViewById(R.id.ll_freq);
        freqList = getIntent().getCharSequenceArrayListExtra("ST2");
        deviceId = getIntent().getStringExtra("id");
        position = getIntent().getIntExtra("position",-1);
        // Finishes when the id is empty, the list has no entries or no position extra was passed
        // (the default is -1); the setup in the else branch runs only otherwise.
        if (TextUtils.isEmpty(deviceId)||freqList.size()<1||position == -1) {
           finish();
        }else {
            // Takes everything after the first 14 characters. initWeekDays then reads the first
            // seven characters of this, so the entry needs at least 21 characters, with digits
            // from index 14 on.
            freqCode = freqList.get(position).toString().substring(14);
            initWeekDays();
            functionView.setVisibility(View.VISIBLE);
            functionView.setText(R.string.ctrl_complete);
            titleView.setText(R.string.tip_device_silence_freq);
            freqAdapter = new FreqAdapter();
            listView.setAdapter(freqAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the tapped row, which shadows the field of the same name; a
                    // value of 1 becomes 0 and any other value becomes 1.
                    checkedDays[position] = checkedDays[position]==1?0:1;
                    freqAdapter.notifyDataSetChanged();
                }
            });

        }
    }

    private void initWeekDays() {
        weekNames.add(R.string.ctrl_week_sun_);
        weekNames.add(R.string.ctrl_week_mon_);
        weekNames.add(R.string.ctrl_week_tue_);
        weekNames.add(R.string.ctrl_week_wed_);
        weekNames.add(R.string.ctrl_week_thu_);
        weekNames.add(R.string.ctrl_week_fri_);
        weekNames.add(R.string.ctrl_week_sat_);

        // Each character must be a single digit, or Integer.valueOf throws. Any digit is stored as
        // it is, but only 1 shows as checked.
        for (int i = 0; i < checkedDays.length; i++) {
            checkedDays[i] = Integer.valueOf(freqCode.substring(i, i + 1));
        }

    }


    /**
     * Joins every entry with commas and trims the last comma, so [a, b] gives "a,b". The returned
     * future is added to pendingRequests.
     */
    private void uploadFreqs() {
        updateProgress(false, true, "");
        StringBuffer sb = new StringBuffer();
        for (CharSequence item : freqList) {
            sb.append(item.toString());
            sb.append(",");
        }
        String str = sb.toString();
        if (!TextUtils.isEmpty(str) && str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        SimpleFuture future = DeviceApi.getInstance(this).updateFreqs(deviceId, str, new ResponseCallback() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int ret, Object data, String uid, String callback) {
                handleJsonResponse(e, source, ret, (JSONObject) data, uid, callback);
            }

            public void handleJsonResponse(Exception e, AsyncHttpResponse source, int ret, JSONObject data, String uid, String callback) {
                showProgress(false);
                // A nonzero ret only hides the progress; the activity stays open and shows no
                // message.
                if (ret == 0) {
                    ToastUtils.show(AddFreqActivity.this, getString(R.string.tip_submit_ok));
                    Intent intent = new Intent();
                    intent.putCharSequenceArrayListExtra("ST2",freqList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int ret, String msg, String uid, String callback) {
                showProgress(false);
                ToastUtils.show(AddFreqActivity.this, msg);
            }

        });
        pendingRequests.add(future);
    }

    @Override
    public void onFunctionClick() {
        // Builds the seven-digit code, so Sunday and Monday checked gives "1100000", and refuses
        // to save when no day is checked.
        StringBuilder sb =new StringBuilder();
        boolean ischecked = false;
        for (int i : checkedDays) {
            if (i == 1) {
                ischecked = true;
            }
            sb.append(i);
        }
        if(ischecked){
            String item =freqList.get(position).toString();
            String items[] =item.split("-");
            // Keeps the first three dash-separated fields and appends the new code, so anything
            // after the third dash of the old entry is dropped; the entry needs at least three
            // parts, or items[2] throws.
            item = items[0]+"-"+items[1]+"-"+items[2]+"-"+sb.toString();
            // Inserting at position and then removing position + 1 replaces the entry in place
            // without changing the list size. The list changes before the upload, so it keeps the
            // new value even if the upload fails.
            freqList.add(position,item);//插入新值
            freqList.remove(position + 1);//去掉原来的
            uploadFreqs();
        }
        else{
            ToastUtils.show(this,R.string.tip_device_silence_freq_tip);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * One row per weekday name; each row's checked state comes from checkedDays at the same index,
     * so both must stay seven long and in the same order.
     */
    class FreqAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return weekNames.size();
        }

        @Override
        public Object getItem(int position) {
            return weekNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows may be recycled, so the checked state below is set explicitly on every call,
            // whether or not the view was reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(AddFreqActivity.this).inflate(R.layout.item_alarm_freq, null);
            }
            MarqueeTextView textView = (MarqueeTextView) convertView.findViewById(R.id.tv_spinner);
            RadioButton rb = (RadioButton) convertView.findViewById(R.id.rb_selected);
            textView.setText(weekNames.get(position));// 数据显示
            if (checkedDays[position]==1) {
               rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }
            return convertView;
        }
    }

}
