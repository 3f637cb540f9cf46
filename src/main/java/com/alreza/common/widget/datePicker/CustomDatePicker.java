package com.alreza.common.widget.datePicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alreza.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a time between a start and an end ("yyyy-MM-dd HH:mm") on wheels of year, month, day, hour and minute, and
 * hands the chosen time to the listener in that form. Without the time wheels the hour and minute are 00:00.
 */
public class CustomDatePicker {

    public interface DatePickerListener {
        void onTimeSelected(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Dialog dialog;
    private final DatePickerListener listener;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final NumberPicker year, month, day, hour, minute;
    private boolean showTime = true;

    public CustomDatePicker(Context context, DatePickerListener listener, String startTime, String endTime) {
        this.listener = listener;
        start.setTime(parse(startTime));
        end.setTime(parse(endTime));
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.common_date_picker);
        year = dialog.findViewById(R.id.np_year);
        month = dialog.findViewById(R.id.np_month);
        day = dialog.findViewById(R.id.np_day);
        hour = dialog.findViewById(R.id.np_hour);
        minute = dialog.findViewById(R.id.np_minute);
        NumberPicker.OnValueChangeListener changed = (picker, oldValue, newValue) -> clamp();
        for (NumberPicker picker : new NumberPicker[]{year, month, day, hour, minute}) {
            picker.setOnValueChangedListener(changed);
        }
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tv_select).setOnClickListener(v -> {
            dialog.dismiss();
            this.listener.onTimeSelected(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year.getValue(),
                    month.getValue(), day.getValue(), showTime ? hour.getValue() : 0, showTime ? minute.getValue() : 0));
        });
    }

    private static java.util.Date parse(String time) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    public void setTitle(String title) {
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
        int visibility = showTime ? View.VISIBLE : View.GONE;
        hour.setVisibility(visibility);
        minute.setVisibility(visibility);
    }

    public void setTimeVisible(boolean visible) {
        setShowTime(visible);
    }

    /** Shows or hides the year, month and day wheels. */
    public void setDateVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        year.setVisibility(visibility);
        month.setVisibility(visibility);
        day.setVisibility(visibility);
    }

    /** The unit shown after each minute value. */
    public void setUnitText(String unit) {
        minute.setFormatter(value -> String.format(Locale.US, "%02d", value) + unit);
    }

    /** The unit shown after each minute on its wheel. */
    public void setMinuteText(String text) {
        minute.setFormatter(value -> String.format(Locale.US, "%02d%s", value, text));
    }

    /** Whether each wheel runs on from its last value to its first. */
    public void setLoop(boolean loop) {
        for (NumberPicker picker : new NumberPicker[]{year, month, day, hour, minute}) {
            picker.setWrapSelectorWheel(loop);
        }
    }

    /** Shows the wheels at the given time (held within the start and the end). */
    public void show(String time) {
        Calendar at = Calendar.getInstance();
        at.setTime(parse(time));
        year.setMinValue(start.get(Calendar.YEAR));
        year.setMaxValue(end.get(Calendar.YEAR));
        year.setValue(at.get(Calendar.YEAR));
        month.setMinValue(1);
        month.setMaxValue(12);
        month.setValue(at.get(Calendar.MONTH) + 1);
        day.setMinValue(1);
        day.setMaxValue(31);
        day.setValue(at.get(Calendar.DAY_OF_MONTH));
        hour.setMinValue(0);
        hour.setMaxValue(23);
        hour.setValue(at.get(Calendar.HOUR_OF_DAY));
        minute.setMinValue(0);
        minute.setMaxValue(59);
        minute.setValue(at.get(Calendar.MINUTE));
        clamp();
        dialog.show();
    }

    /** Keeps the day within its month and the whole time within the start and the end. */
    private void clamp() {
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(chosen.getActualMaximum(Calendar.DAY_OF_MONTH));
        chosen.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), minute.getValue());
        Calendar held = chosen.before(start) ? start : chosen.after(end) ? end : null;
        if (held != null) {
            year.setValue(held.get(Calendar.YEAR));
            month.setValue(held.get(Calendar.MONTH) + 1);
            day.setMaxValue(held.getActualMaximum(Calendar.DAY_OF_MONTH));
            day.setValue(held.get(Calendar.DAY_OF_MONTH));
            hour.setValue(held.get(Calendar.HOUR_OF_DAY));
            minute.setValue(held.get(Calendar.MINUTE));
        }
    }
}
