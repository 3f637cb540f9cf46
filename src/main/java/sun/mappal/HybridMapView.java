/*
 * Hosts one of two map engines inside this FrameLayout and reports it, wrapped as a HybridMap,
 * once it is ready. createMap picks the engine by mapType: Config.MODE_AMAP adds an AMap MapView
 * directly and waits for its loaded event, while any other value initializes Google Maps and
 * commits a SupportMapFragment into a child container through the activity's fragment manager. The
 * ready callback is read only when the engine reports ready, so it must be set before then.
 * onResume, onPause and onDestroy forward only to the AMap view, since the Google map lives in a
 * fragment.
 */
package sun.mappal;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.sun.mappal.R;

import sun.mappal.models.map.HybridAmapMap;
import sun.mappal.models.map.HybridGoogleMap;
import sun.mappal.models.map.HybridMap;

public class HybridMapView extends FrameLayout {
    /**
     * Read only at ready time; if it is still null then, the ready event is dropped.
     */
    private MapReadyCallback readyCallback;

    public interface MapReadyCallback {
        void onHybridMapReady(HybridMap map);
    }


    private MapView amapView;

    private SupportMapFragment googleMapFragment;

    private Context context;

    public HybridMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    /**
     * For any mode other than Config.MODE_AMAP, the view's context must be a FragmentActivity, or
     * the cast below throws ClassCastException. savedInstanceState is used only by the AMap view.
     */
    public void createMap(Bundle savedInstanceState, int mapType) {
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (mapType == Config.MODE_AMAP) {
            amapView = new MapView(context);
            addView(amapView, params);
            // The MapView is given its saved state through onCreate after it is attached and
            // before getMap is used.
            amapView.onCreate(savedInstanceState);
            final AMap amap = amapView.getMap();
            // With no AMap instance, no loaded listener is set, so the ready callback never fires.
            if (amap == null) return;
            amap.setOnMapLoadedListener(
                    new AMap.OnMapLoadedListener() {
                        @Override
                        public void onMapLoaded() {
                            if (readyCallback != null) {
                                readyCallback.onHybridMapReady(new HybridAmapMap(amap));
                            }
                        }
                    }
            );
        } else {
            // Initialized with the application context, before the fragment is created.
            MapsInitializer.initialize(getContext().getApplicationContext());

            RelativeLayout layout = new RelativeLayout(context);
            // The id gives the fragment transaction a container to replace into.
            layout.setId(R.id.map_fragment);
            //为这个组件设置唯一 id
            addView(layout, params);

            googleMapFragment = SupportMapFragment.newInstance();
            FragmentTransaction transaction =
                    ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            //获取事务
            transaction.replace(R.id.map_fragment, googleMapFragment);
            transaction.commit();
            //提交事务

            googleMapFragment.getMapAsync(
                    new OnMapReadyCallback() {
                        // The GoogleMap is wrapped as a HybridGoogleMap so callers see the same
                        // type as for AMap.
                        @Override
                        public void onMapReady(GoogleMap map) {
                            if (readyCallback != null) {
                                readyCallback.onHybridMapReady(new HybridGoogleMap(map));
                            }
                        }
                    }
            );
        }


    }

    public void onResume() {
        if (amapView != null) {
            amapView.onResume();
        }


    }

    public void onPause() {
        if (amapView != null) {
            amapView.onPause();
        }

    }

    public void onDestroy() {
        if (amapView != null) {
            amapView.onDestroy();
        }

    }

    private void setContext(Context context) {
        this.context = context;

    }



    public void setOnHybridMapReadyCallback(MapReadyCallback readyCallback) {
        this.readyCallback = readyCallback;
    }

}
