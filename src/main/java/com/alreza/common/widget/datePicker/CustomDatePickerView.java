package com.alreza.common.widget.datePicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The wheels of {@link CustomDatePicker} as a view in a screen: year, month and day, then hour : minute. */
public class CustomDatePickerView extends LinearLayout {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final LinearLayout dateLayout;
    private final TextView separatorView;
    private final NumberPicker year, month, day, hour, minute;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();

    public CustomDatePickerView(Context context) {
        this(context, null);
    }

    public CustomDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        dateLayout = new LinearLayout(context);
        year = picker(dateLayout, 1900, 2100);
        month = picker(dateLayout, 1, 12);
        day = picker(dateLayout, 1, 31);
        addView(dateLayout);
        hour = picker(this, 0, 23);
        separatorView = new TextView(context);
        addView(separatorView);
        minute = picker(this, 0, 59);
        start.set(1900, 0, 1, 0, 0);
        end.set(2100, 11, 31, 23, 59);
        setSelectedTime(new SimpleDateFormat(FORMAT, Locale.US).format(new Date()));
    }

    private NumberPicker picker(LinearLayout into, int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        into.addView(picker);
        return picker;
    }

    private static Calendar parse(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(time));
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
        return calendar;
    }

    /** The range the wheels offer ("yyyy-MM-dd HH:mm" each). */
    public void setTimeRange(String startTime, String endTime) {
        start.setTime(parse(startTime).getTime());
        end.setTime(parse(endTime).getTime());
        year.setMinValue(start.get(Calendar.YEAR));
        year.setMaxValue(end.get(Calendar.YEAR));
    }

    /** Shows the wheels at the time ("yyyy-MM-dd HH:mm"), held within the range. */
    public void setSelectedTime(String time) {
        Calendar at = parse(time);
        if (at.before(start)) {
            at = (Calendar) start.clone();
        } else if (at.after(end)) {
            at = (Calendar) end.clone();
        }
        year.setValue(at.get(Calendar.YEAR));
        month.setValue(at.get(Calendar.MONTH) + 1);
        day.setValue(at.get(Calendar.DAY_OF_MONTH));
        hour.setValue(at.get(Calendar.HOUR_OF_DAY));
        minute.setValue(at.get(Calendar.MINUTE));
    }

    /** The time the wheels show. */
    public Date getTime() {
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(year.getValue(), month.getValue() - 1, 1, hour.getValue(), minute.getValue());
        chosen.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return chosen.getTime();
    }

    public void setShowDate(boolean show) {
        dateLayout.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowTime(boolean show) {
        int visibility = show ? VISIBLE : GONE;
        hour.setVisibility(visibility);
        separatorView.setVisibility(visibility);
        minute.setVisibility(visibility);
    }

    /** Whether each wheel runs on from its last value to its first. */
    public void setIsLoop(boolean loop) {
        for (NumberPicker picker : new NumberPicker[]{year, month, day, hour, minute}) {
            picker.setWrapSelectorWheel(loop);
        }
    }

    public LinearLayout getDateLayout() {
        return dateLayout;
    }

    public TextView getSeparatorView() {
        return separatorView;
    }
}
