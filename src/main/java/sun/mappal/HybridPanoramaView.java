/*
 * Shows a Google Street View panorama in a fragment, or for mapType 3 adds no view and reports
 * ready at once. initPanorama stores the type in viewType, which each setter checks. For other
 * types it adds a container with a fixed id, commits a SupportStreetViewPanoramaFragment into it
 * and keeps the StreetViewPanorama when the async callback delivers it. The ready callback must be
 * registered before initPanorama, because for type 3 it fires synchronously inside that call.
 */
package sun.mappal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.sun.mappal.R;

public class HybridPanoramaView extends FrameLayout {
    private PanoramaReadyCallback readyCallback;

    public interface PanoramaReadyCallback {
        void onReady();
    }

    private Context context;

    private SupportStreetViewPanoramaFragment panoramaFragment;

    private StreetViewPanorama panorama;

    /**
     * Stays 0 until initPanorama runs, so before that the setters take the non-3 branch.
     */
    private int viewType;

    public HybridPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public void initPanorama(
            int mapType,
            double latitude,
            double longitude
    ) {
        this.viewType = mapType;
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Type 3 adds no child view; readiness is reported immediately on the calling thread.
        if (mapType == 3) {
            if (readyCallback != null) {
                readyCallback.onReady();
            }
        }else{
            RelativeLayout layout = new RelativeLayout(context);
            layout.setId(R.id.panorama_fragment);
            //为这个组件设置唯一 id
            addView(layout, params);

            panoramaFragment = SupportStreetViewPanoramaFragment.newInstance();
            // Requires the context to be a FragmentActivity, otherwise ClassCastException.
            FragmentTransaction transaction =
                    ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            //获取事务
            transaction.replace(R.id.panorama_fragment, panoramaFragment);
            transaction.commit();
            //提交事务

            panoramaFragment.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
                @Override
                public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
                    // Stored before onReady so the callback can already call setPosition.
                    panorama = streetViewPanorama;
                    if (readyCallback != null) {
                        readyCallback.onReady();
                    }
                }
            });
        }


    }

    public void setPanoramaImageLevel(int level){
        if(viewType == 3){
        }else{

        }
    }

    public void reset(){
    }

    public void setShowTopoLink(boolean show){
        if(viewType == 3){
        }else{

        }
    }



    public void setPanoramaZoomLevel(int level){
        if(viewType == 3){
        }else{

        }
    }



    /**
     * For types other than 3 this must follow onReady: panorama is set only by the async callback
     * and is null before then.
     */
    public void setPosition(double latitude, double longitude){
        if(viewType == 3){
        }else{
            panorama.setPosition(new LatLng(latitude, longitude));
        }
    }

    private void setContext(Context context) {
        this.context = context;

    }



    public void setOnHybridStreetViewPanoramaReadyCallback(PanoramaReadyCallback readyCallback) {
        this.readyCallback = readyCallback;
    }

}
