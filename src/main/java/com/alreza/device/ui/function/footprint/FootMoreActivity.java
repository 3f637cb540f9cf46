/*
 * Shows a list of daily step counts handed over in the intent extra "step", one row per entry.
 * onCreate reads that list into stepList, wraps FootMoreAdapter first in a fade-in appearance
 * adapter and then in a sticky-header decorator, and gives the result to the list view. Row i
 * pairs the date i days before today with stepList.get(i), and all rows fall under one shared
 * header.
 */
package com.alreza.device.ui.function.footprint;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.utils.AppUtils;
import com.alreza.device.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FootMoreActivity extends BaseMeActivity {

    private StickyListHeadersListView listView;
    /**
     * The adapter reads this list directly, so after onCreate replaces it with the extra its size
     * is the row count and its indexes are the row positions.
     */
    private ArrayList<Integer> stepList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the base class's container and attached at once, so the
        // findViewById call below can find the list.
        getLayoutInflater().inflate(R.layout.activity_footmore, container,true);
        listView = (StickyListHeadersListView) findViewById(R.id.lv_foot_more);
        titleView.setText(R.string.ctrl_watch_footprint);
        stepList = getIntent().getIntegerArrayListExtra("step");
        listView.setFitsSystemWindows(true);
        // Two adapters are chained: the appearance adapter fades in rows from FootMoreAdapter, and
        // the decorator wraps it to keep the sticky-header behaviour. Both animators start after a
        // 150 ms delay.
        final com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter appearanceAdapter =
                new com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter(new FootMoreActivity.FootMoreAdapter());
        final com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator animAdapter =
                new com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator(appearanceAdapter);
        // The decorator is given the sticky list through a wrapper before it is set as the list's
        // adapter.
        animAdapter.setListViewWrapper(new StickyListHeadersListViewWrapper(listView));
        appearanceAdapter.getViewAnimator().setInitialDelayMillis(150);
        animAdapter.getViewAnimator().setInitialDelayMillis(150);
        listView.setAdapter(animAdapter);

    }

    @Override
    public void onFunctionClick() {

    }

    /**
     * Position i is used unchanged as the index into stepList and as the item id.
     */
    public class FootMoreAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        @Override
        public int getCount() {
            return stepList.size();
        }

        @Override
        public Object getItem(int position) {
            return stepList.get(position);
        }


        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            StepViewHolder holder = null;
            // A recycled view is reused only when its tag holds a StepViewHolder; any other view
            // is replaced by a freshly inflated row with a new holder.
            if (view == null || view.getTag() == null || !(view.getTag() instanceof StepViewHolder)) {
                view = getLayoutInflater().inflate(R.layout.item_foot_more, null, false);

                holder = new StepViewHolder(view);

                view.setTag(holder);
            } else {
                holder = (StepViewHolder) view.getTag();
            }
            // each row shows the day that lies i days before today
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Subtracting i days lets Calendar roll across month and year boundaries. Row 0 is
            // today and row 3 is three days earlier.
            calendar.add(Calendar.DATE, -1 * i);
            Date date = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
            // When AppUtils.getLanguageType() returns 1, an English month-abbreviation pattern
            // replaces the default one.
            if (AppUtils.getLanguageType() == 1) {
                dateFormat = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
            }
            holder.timeView.setText(dateFormat.format(date));
            // Concatenating with an empty string turns the Integer into its decimal text.
            holder.stepView.setText(stepList.get(i) + "");
            return view;
        }
        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup) {
            return getLayoutInflater().inflate(R.layout.item_foot_more_header, viewGroup, false);

        }

        @Override
        public long getHeaderId(int i) {
            // Every row returns header id 0, so the list shows a single header group.
            return 0;
        }
    }


    /**
     * Caches a row's two text views so recycled rows skip the lookups.
     */
    class StepViewHolder {
        TextView timeView;
        TextView stepView;

        public StepViewHolder(View v) {
            timeView = (TextView) v.findViewById(R.id.tv_time_num);
            stepView = (TextView) v.findViewById(R.id.tv_step_num);
        }
    }
}
