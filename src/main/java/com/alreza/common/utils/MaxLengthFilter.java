package com.alreza.common.utils;

import android.text.InputFilter;
import android.text.Spanned;

/** Limits input to a length counted as DeviceStateUtils.textLength counts it (a wide character counts 2). */
public class MaxLengthFilter implements InputFilter {
    private final int max;

    public MaxLengthFilter(int max) {
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
        int room = max - DeviceStateUtils.textLength(kept);
        int i = start;
        while (i < end && room - DeviceStateUtils.textLength(String.valueOf(source.charAt(i))) >= 0) {
            room -= DeviceStateUtils.textLength(String.valueOf(source.charAt(i)));
            i++;
        }
        return i == end ? null : source.subSequence(start, i);
    }
}
