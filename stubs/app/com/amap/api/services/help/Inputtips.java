// Stand-in for the AMap search SDK's input tips (com.amap.api.services.help.Inputtips). It has no place
// data to search, so every request is answered on the main thread with success (1000) and no tips.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int resultCode);
    }

    private final InputtipsListener listener;

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtips(String keyword, String city) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetInputtips(new ArrayList<Tip>(), 1000));
    }
}
