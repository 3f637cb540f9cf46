package com.alreza.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A list of actions under an optional title, with a cancel row at the bottom. */
public class ActionDialog extends Dialog {
    /** One action: its text, red when it is a destructive one. */
    public static class ActionItem {
        public final String text;
        public final boolean red;

        public ActionItem(String text, boolean red) {
            this.text = text;
            this.red = red;
        }
    }

    public interface ActionDialogListener {
        void onItemClick(ActionDialog dialog, ActionItem item, int position);

        default void onCancel(ActionDialog dialog) {
            dialog.dismiss();
        }
    }

    private final List<ActionItem> items = new ArrayList<>();
    private String title;
    private String cancelText;
    private ActionDialogListener listener;

    public ActionDialog(Context context) {
        super(context);
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setItems(String[] texts) {
        items.clear();
        for (String text : texts) {
            addItem(text);
        }
    }

    public void addItem(String text) {
        addItem(text, false);
    }

    public void addItem(String text, boolean red) {
        items.add(new ActionItem(text, red));
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setOnActionListener(ActionDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        if (title != null) {
            layout.addView(row(title, Color.GRAY));
        }
        for (int i = 0; i < items.size(); i++) {
            ActionItem item = items.get(i);
            TextView row = row(item.text, item.red ? Color.RED : Color.BLACK);
            int position = i;
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(this, item, position);
                } else {
                    dismiss();
                }
            });
            layout.addView(row);
        }
        if (cancelText != null) {
            TextView cancel = row(cancelText, Color.DKGRAY);
            cancel.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCancel(this);
                } else {
                    dismiss();
                }
            });
            layout.addView(cancel);
        }
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.show();
    }

    private TextView row(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
