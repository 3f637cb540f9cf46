package com.alreza.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alreza.main.R;

/** Picks the near range (in metres) of a group: each row one distance. */
public class FenceSelectDialog {
    /** The distances offered, in metres. */
    private static final int[] DISTANCES = {100, 200, 500, 1000};

    public interface OnFenceSelectListener {
        void onFenceSelected(int distance);
    }

    private final Context context;
    private OnFenceSelectListener listener;

    public FenceSelectDialog(Context context) {
        this.context = context;
    }

    public void setOnFenceSelectListener(OnFenceSelectListener listener) {
        this.listener = listener;
    }

    public Dialog build() {
        Dialog dialog = new Dialog(context);
        dialog.setTitle(R.string.tip_near_select);
        ListView list = new ListView(context);
        String[] rows = new String[DISTANCES.length];
        for (int i = 0; i < DISTANCES.length; i++) {
            rows[i] = context.getString(R.string.tip_near_m, String.valueOf(DISTANCES[i]));
        }
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onFenceSelected(DISTANCES[position]);
            }
        });
        dialog.setContentView(list);
        return dialog;
    }
}
