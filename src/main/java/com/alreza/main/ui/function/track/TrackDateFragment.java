package com.alreza.main.ui.function.track;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alreza.main.R;

import java.util.Calendar;

/** The date panel: the last four weeks by day, the shown day marked; a day loads its track. */
public class TrackDateFragment extends TrackBaseFragment {
    private static final int DAYS = 28;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return DAYS;
        }

        @Override
        public Object getItem(int position) {
            return day(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track_date, parent, false);
            }
            Calendar day = day(position);
            Calendar shown = getTrackActivity().getCalendar();
            TextView dayView = (TextView) view;
            dayView.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            dayView.setSelected(shown != null && day.get(Calendar.YEAR) == shown.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == shown.get(Calendar.DAY_OF_YEAR));
            return view;
        }
    };

    /** The day at the position: today is the last. */
    private static Calendar day(int position) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, position - (DAYS - 1));
        return day;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track_date, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        GridView grid = view.findViewById(R.id.gv_days);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, item, position, id) -> {
            TrackActivity activity = getTrackActivity();
            ((TrackMapFragment) activity.getFragment("trackmapfragment")).reset();
            activity.setExpanded(true, false);
            activity.loadDay(day(position));
        });
        onExpandChanged(false);
    }

    @Override
    public void onExpandChanged(boolean doAnim) {
        View view = getView();
        if (view == null) {
            return;
        }
        boolean expanded = getTrackActivity().isExpanded();
        view.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (doAnim) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), expanded ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
    }

    @Override
    public void onDateChanged() {
        adapter.notifyDataSetChanged();
    }
}
