package com.alreza.device.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.device.R;
import com.alreza.device.api.DeviceApi;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.List;

/**
 * A device's alarms, "HH:mm-on-mode[-days]" each (mode 1 once, 2 every day, 3 on the days, Sunday first);
 * "0" alone stands for none. Each row's switch turns its alarm on or off at the device.
 */
public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.Holder> {
    private final List<CharSequence> alarms;
    private final String deviceId;
    private final Activity activity;

    public AlarmAdapter(List<CharSequence> alarms, String deviceId, Activity activity) {
        this.alarms = alarms;
        this.deviceId = deviceId;
        this.activity = activity;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** What the days of an alarm or silence period read as: once, every day, weekdays, weekend or the days. */
    static String repeatText(Activity activity, String mode, String days) {
        if ("1".equals(mode)) {
            return activity.getString(R.string.ctrl_one_time);
        }
        if ("2".equals(mode) || "1111111".equals(days)) {
            return activity.getString(R.string.ctrl_every_day);
        }
        if ("0111110".equals(days)) {
            return activity.getString(R.string.ctrl_mon_fri);
        }
        if ("1000001".equals(days)) {
            return activity.getString(R.string.ctrl_weekend);
        }
        int[] names = {R.string.ctrl_week_sun_, R.string.ctrl_week_mon_, R.string.ctrl_week_tue_, R.string.ctrl_week_wed_,
                R.string.ctrl_week_thu_, R.string.ctrl_week_fri_, R.string.ctrl_week_sat_};
        StringBuilder text = new StringBuilder();
        for (int i = 0; days != null && i < days.length() && i < names.length; i++) {
            if (days.charAt(i) == '1') {
                text.append(text.length() == 0 ? "" : " ").append(activity.getString(names[i]));
            }
        }
        return text.toString();
    }

    static String join(List<CharSequence> entries) {
        StringBuilder joined = new StringBuilder();
        for (CharSequence entry : entries) {
            joined.append(joined.length() == 0 ? "" : ",").append(entry);
        }
        return joined.toString();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_device_alarm, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String alarm = alarms.get(position).toString();
        String[] parts = alarm.split("-");
        if (parts.length < 3) {
            holder.time.setText(R.string.tip_device_alarm_none);
            holder.repeat.setText("");
            holder.onOff.setVisibility(View.GONE);
            return;
        }
        holder.time.setText(parts[0]);
        holder.repeat.setText(repeatText(activity, parts[2], parts.length > 3 ? parts[3] : null));
        holder.onOff.setVisibility(View.VISIBLE);
        holder.onOff.setChecked("1".equals(parts[1]));
        holder.onOff.setOnCheckedChangeWidgetListener((button, checked) -> {
            parts[1] = checked ? "1" : "0";
            switchAlarm(holder.getAdapterPosition(), String.join("-", parts));
        });
    }

    /** Sends the alarms with the one at position changed; the row goes back as it was if the server refuses. */
    private void switchAlarm(int position, String changed) {
        List<CharSequence> sent = new java.util.ArrayList<>(alarms);
        sent.set(position, changed);
        DeviceApi.getInstance(activity).updateAlarms(deviceId, join(sent), new ResponseCallback<String>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, String data, String msgId, String msg) {
                alarms.set(position, changed);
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
        return alarms.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView repeat;
        final SlideSwitchView onOff;

        Holder(View view) {
            super(view);
            time = view.findViewById(R.id.tv_time);
            repeat = view.findViewById(R.id.tv_repeat);
            onOff = view.findViewById(R.id.sv_switch);
        }
    }
}
