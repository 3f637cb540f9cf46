package com.alreza.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/** Taps and long presses on the rows of a list, for rows that the listener allows. */
public class RecyclerTouchHelper implements View.OnTouchListener {
    public interface ItemListener {
        /** Whether the row at position takes taps and presses (a placeholder row does not). */
        boolean isItemSwipeable(int position);

        void onItemClick(View view, int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int position);
    }

    private final RecyclerView list;
    private final Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable longPress = this::onLongPress;
    private float downX, downY;
    private boolean pressed;

    private RecyclerTouchHelper(Builder builder) {
        this.list = builder.recyclerView;
        this.builder = builder;
    }

    private int positionAt(View row) {
        return row == null ? -1 : list.getChildAdapterPosition(row);
    }

    private void onLongPress() {
        pressed = false;
        int position = positionAt(list.findChildViewUnder(downX, downY));
        if (builder.longClickListener != null && builder.itemListener.isItemSwipeable(position)) {
            builder.longClickListener.onItemLongClick(position);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pressed = true;
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    pressed = false;
                    handler.removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                if (pressed) {
                    pressed = false;
                    View row = list.findChildViewUnder(downX, downY);
                    int position = positionAt(row);
                    if (builder.itemListener.isItemSwipeable(position)) {
                        builder.itemListener.onItemClick(row, position);
                    }
                }
                return true;
            default:
                pressed = false;
                handler.removeCallbacks(longPress);
                return true;
        }
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private final ItemListener itemListener;
        private ItemLongClickListener longClickListener;

        public Builder(RecyclerView recyclerView, ItemListener itemListener) {
            this.recyclerView = recyclerView;
            this.itemListener = itemListener;
        }

        /** Rows are not swiped aside in this app; taps and presses act on them directly. */
        public Builder setSwipeEnabled(boolean enabled) {
            return this;
        }

        public Builder setItemLongClickListener(ItemLongClickListener listener) {
            longClickListener = listener;
            return this;
        }

        public RecyclerTouchHelper build() {
            return new RecyclerTouchHelper(this);
        }
    }
}
