package com.alreza.main.ui.function.track;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alreza.common.model.pos.PosOneDayDetailInfo;
import com.alreza.common.utils.DistanceUtils;
import com.alreza.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The track as a timeline: the day's cities and positions, in order; a position opens it on the map. */
public class TrackListFragment extends TrackBaseFragment {
    private final List<PosOneDayDetailInfo> items = new ArrayList<>();
    private TextView headerView;
    private TextView emptyView;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track_list, parent, false);
            }
            PosOneDayDetailInfo info = items.get(position);
            TextView cityView = view.findViewById(R.id.tv_city);
            cityView.setText(info.getCity());
            // the city heads the first position of each of its groups
            cityView.setVisibility(position == 0 || !parentIndex(position).equals(parentIndex(position - 1)) ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.tv_time)).setText(info.getTime());
            ((TextView) view.findViewById(R.id.tv_addr)).setText(info.getAddr());
            return view;
        }
    };

    private String parentIndex(int position) {
        Map<String, String> pair = getTrackActivity().getPosDetailMap().get(position);
        return pair == null ? "" : pair.get("parentIndex");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        headerView = view.findViewById(R.id.tv_header);
        emptyView = view.findViewById(R.id.tv_empty);
        ListView listView = view.findViewById(R.id.lv_track);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, item, position, id) -> {
            TrackActivity activity = getTrackActivity();
            activity.onFunctionClick();
            activity.setSelectedIndex(true, position);
        });
        refresh();
    }

    @Override
    public void refresh() {
        if (getView() == null) {
            return;
        }
        TrackActivity activity = getTrackActivity();
        items.clear();
        items.addAll(activity.getPosDetailList());
        headerView.setText(Html.fromHtml(getString(R.string.tip_track_list_header_title, activity.cityCount, activity.posCount))
                + DistanceUtils.formatDistance((float) TrackMapFragment.length(items)));
        headerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }
}
