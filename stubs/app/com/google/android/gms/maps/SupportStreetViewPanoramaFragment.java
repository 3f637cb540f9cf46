// Stand-in for Google Maps' Street View fragment
// (com.google.android.gms.maps.SupportStreetViewPanoramaFragment): a plain view holding one panorama,
// handed to each callback once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportStreetViewPanoramaFragment extends Fragment {
    private final List<OnStreetViewPanoramaReadyCallback> pending = new ArrayList<>();
    private final StreetViewPanorama panorama = new StreetViewPanorama();

    public static SupportStreetViewPanoramaFragment newInstance() {
        return new SupportStreetViewPanoramaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnStreetViewPanoramaReadyCallback callback : pending) {
            view.post(() -> callback.onStreetViewPanoramaReady(panorama));
        }
        pending.clear();
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (getView() != null) {
            getView().post(() -> callback.onStreetViewPanoramaReady(panorama));
        } else {
            pending.add(callback);
        }
    }
}
