package com.alreza.device.ui.function.footprint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alreza.common.manager.DataManager;
import com.alreza.device.R;

import java.util.ArrayList;
import java.util.List;

/** The footprint's first page: today's steps (the first count) and the daily goal. */
public class FootStepFragment extends Fragment {
    /** For the system, which recreates the page from its arguments. */
    public FootStepFragment() {
    }

    public FootStepFragment(List<Integer> stepCounts) {
        Bundle args = new Bundle();
        args.putIntegerArrayList("stepCounts", new ArrayList<>(stepCounts));
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Integer> stepCounts = requireArguments().getIntegerArrayList("stepCounts");
        View view = inflater.inflate(R.layout.fragment_foot_step, container, false);
        ((TextView) view.findViewById(R.id.tv_foot_num)).setText(String.valueOf(stepCounts.isEmpty() ? 0 : stepCounts.get(0)));
        int target = DataManager.getInstance(requireContext()).getFootTarget();
        ((TextView) view.findViewById(R.id.tv_taget)).setText(getString(R.string.ctrl_goal_target, String.valueOf(target == 0 ? 3000 : target)));
        return view;
    }
}
