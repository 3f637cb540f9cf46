package com.alreza.main.ui.function.track;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alreza.common.model.pos.PosOneDayDetailInfo;
import com.alreza.common.utils.LocationUtils;
import com.alreza.main.R;

import java.util.ArrayList;
import java.util.List;

import sun.mappal.HybridMapFactory;
import sun.mappal.HybridMapView;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.Marker.HybridMarker;
import sun.mappal.models.map.HybridMap;

/** The track on the map: a marker for each of the day's positions, the selected one with its time and address; shared as an image. */
public class TrackMapFragment extends TrackBaseFragment {

    public interface OnShareListener {
        void onShare(Bitmap bitmap, double length);
    }

    private OnShareListener shareListener;
    private HybridMapView mapView;
    private HybridMap map;
    private TextView emptyView;
    private TextView infoView;
    private final List<HybridMarker> markers = new ArrayList<>();

    public void setOnShareListener(OnShareListener listener) {
        shareListener = listener;
    }

    /** The way along the positions, in metres. */
    static double length(List<PosOneDayDetailInfo> positions) {
        double length = 0;
        for (int i = 1; i < positions.size(); i++) {
            length += LocationUtils.distance(latLng(positions.get(i - 1)), latLng(positions.get(i)));
        }
        return length;
    }

    private static HybridLatLng latLng(PosOneDayDetailInfo info) {
        return new HybridLatLng(info.getLat(), info.getLon());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        emptyView = view.findViewById(R.id.tv_empty);
        infoView = view.findViewById(R.id.tv_info);
        mapView = view.findViewById(R.id.map);
        mapView.setOnHybridMapReadyCallback(ready -> {
            map = ready;
            refresh();
        });
        mapView.createMap(savedInstanceState, HybridMapFactory.getMapType());
        view.findViewById(R.id.iv_share).setOnClickListener(v -> share());
        refresh();
    }

    private void share() {
        if (shareListener == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(mapView.getWidth(), 1), Math.max(mapView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        shareListener.onShare(bitmap, length(getTrackActivity().getPosDetailList()));
    }

    @Override
    public void refresh() {
        if (getView() == null) {
            return;
        }
        List<PosOneDayDetailInfo> positions = getTrackActivity().getPosDetailList();
        emptyView.setVisibility(positions.isEmpty() ? View.VISIBLE : View.GONE);
        if (map == null) {
            return;
        }
        map.clear();
        markers.clear();
        for (PosOneDayDetailInfo info : positions) {
            markers.add(map.addMarker(HybridMapFactory.newMarkerOptions().position(latLng(info))));
        }
        if (!positions.isEmpty()) {
            map.moveCamera(HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(latLng(positions.get(positions.size() - 1)), 15));
        }
        onSelectedIndexChanged(false, -1);
    }

    @Override
    public void onSelectedIndexChanged(boolean isMove, int oldIndex) {
        if (getView() == null) {
            return;
        }
        int index = getTrackActivity().getSelectedIndex();
        List<PosOneDayDetailInfo> positions = getTrackActivity().getPosDetailList();
        if (index < 0 || index >= positions.size()) {
            infoView.setVisibility(View.GONE);
            return;
        }
        PosOneDayDetailInfo info = positions.get(index);
        infoView.setText(info.getTime() + "  " + info.getAddr());
        infoView.setVisibility(View.VISIBLE);
        if (index < markers.size()) {
            markers.get(index).setToTop();
        }
        if (isMove && map != null) {
            map.animateCamera(HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(latLng(info), 17));
        }
    }

    /** Drops the selected position's details. */
    public void reset() {
        if (infoView != null) {
            infoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }
}
