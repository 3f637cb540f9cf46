package com.alreza.device.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alreza.device.R;

import java.util.List;

/** The repeat choices of an alarm, one of them selected (-1: none). */
public class AlarmFrequencyAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> options;
    private int selectedIndex = -1;
    private boolean editable = true;

    public AlarmFrequencyAdapter(Context context, List<String> options) {
        this.context = context;
        this.options = options;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** Whether a row's radio button takes taps itself; when not, only a tap on the row (the list's) selects. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_alarm_freq, parent, false);
        ((TextView) view.findViewById(R.id.tv_spinner)).setText(options.get(position));
        RadioButton radio = view.findViewById(R.id.rb_selected);
        radio.setChecked(position == selectedIndex);
        radio.setOnClickListener(v -> {
            selectedIndex = position;
            notifyDataSetChanged();
        });
        radio.setClickable(editable);
        radio.setFocusable(editable);
        return view;
    }
}
