package com.alreza.device.ui.function.footprint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alreza.device.R;

import java.util.ArrayList;
import java.util.List;

/** The footprint's second page: the steps of the last seven days, and "more" for every day the server gave. */
public class FootRecordFragment extends Fragment {
    /** For the system, which recreates the page from its arguments. */
    public FootRecordFragment() {
    }

    public FootRecordFragment(List<Integer> stepCounts) {
        Bundle args = new Bundle();
        args.putIntegerArrayList("stepCounts", new ArrayList<>(stepCounts));
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Integer> stepCounts = requireArguments().getIntegerArrayList("stepCounts");
        View view = inflater.inflate(R.layout.fragment_foot_record, container, false);
        LinearLayout days = view.findViewById(R.id.ll_foot_days);
        for (int i = 0; i < Math.min(7, stepCounts.size()); i++) {
            TextView day = new TextView(getContext());
            day.setText(getString(R.string.ctrl_foot_day, i, stepCounts.get(i)));
            days.addView(day);
        }
        view.findViewById(R.id.tv_foot_more).setOnClickListener(v ->
                startActivity(new FootMoreIntent(getContext(), FootMoreActivity.class, new ArrayList<>(stepCounts))));
        return view;
    }
}
