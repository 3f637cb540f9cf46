package com.alreza.device.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.device.R;
import com.alreza.device.api.DeviceApi;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's silence (class-time) periods, "HH:mm-HH:mm-on-days" each (days Sunday first); "0" alone stands for
 * none. Each row's switch turns its period on or off at the device.
 */
public class SilenceAdapter extends RecyclerView.Adapter<AlarmAdapter.Holder> {
    private final List<CharSequence> periods;
    private final String deviceId;
    private final Activity activity;

    public SilenceAdapter(List<CharSequence> periods, String deviceId, Activity activity) {
        this.periods = periods;
        this.deviceId = deviceId;
        this.activity = activity;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public AlarmAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlarmAdapter.Holder(LayoutInflater.from(activity).inflate(R.layout.item_device_alarm, parent, false));
    }

    @Override
    public void onBindViewHolder(AlarmAdapter.Holder holder, int position) {
        String[] parts = periods.get(position).toString().split("-");
        if (parts.length < 4) {
            holder.time.setText(R.string.tip_device_silence_none);
            holder.repeat.setText("");
            holder.onOff.setVisibility(View.GONE);
            return;
        }
        holder.time.setText(parts[0] + "-" + parts[1]);
        holder.repeat.setText(AlarmAdapter.repeatText(activity, "3", parts[3]));
        holder.onOff.setVisibility(View.VISIBLE);
        holder.onOff.setChecked("1".equals(parts[2]));
        holder.onOff.setOnCheckedChangeWidgetListener((button, checked) -> {
            parts[2] = checked ? "1" : "0";
            switchPeriod(holder.getAdapterPosition(), String.join("-", parts));
        });
    }

    private void switchPeriod(int position, String changed) {
        List<CharSequence> sent = new ArrayList<>(periods);
        sent.set(position, changed);
        DeviceApi.getInstance(activity).setSilenceTimes(deviceId, AlarmAdapter.join(sent), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, JSONObject data, String msgId, String msg) {
                periods.set(position, changed);
                notifyItemChanged(position);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String raw) {
                ToastUtils.show(activity, errorMsg);
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return periods.size();
    }
}
