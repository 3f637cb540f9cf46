package com.alreza.common.widget.actionsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** A sheet of choices that slides up from the bottom: a title, one row per item, and a listener for the tap. */
public class AndroidActionSheetFragment extends DialogFragment {

    public interface OnItemClickListener {
        void onItemClick(int which);
    }

    private Builder builder;

    public static Builder createBuilder(FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    /** The same as {@link #createBuilder}. */
    public static Builder build(FragmentManager fragmentManager) {
        return createBuilder(fragmentManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the sheet has lost its items and listener, so it closes.
        if (builder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout sheet = new LinearLayout(requireContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        if (builder.title != null) {
            TextView titleView = new TextView(requireContext());
            titleView.setText(builder.title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(padding, padding, padding, padding);
            sheet.addView(titleView);
        }
        for (int i = 0; i < builder.items.length; i++) {
            final int which = i;
            TextView itemView = new TextView(requireContext());
            itemView.setText(builder.items[i]);
            itemView.setTextColor(builder.color);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setOnClickListener(v -> {
                dismiss();
                if (builder.listener != null) {
                    builder.listener.onItemClick(which);
                }
            });
            sheet.addView(itemView);
        }
        dialog.setContentView(sheet);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    public static class Builder {
        public enum CHOICE {ITEM}

        private final FragmentManager fragmentManager;
        private String title;
        private String tag = "AndroidActionSheetFragment";
        private int color = 0xFF333333;
        private String[] items = new String[0];
        private OnItemClickListener listener;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setChoice(CHOICE choice) {
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public AndroidActionSheetFragment show() {
            AndroidActionSheetFragment fragment = new AndroidActionSheetFragment();
            fragment.builder = this;
            fragment.show(fragmentManager, tag);
            return fragment;
        }
    }
}
