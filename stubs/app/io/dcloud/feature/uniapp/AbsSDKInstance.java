// Stand-in for the uni-app runtime's page instance (io.dcloud.feature.uniapp): the host gives a module its
// Context and takes the global events that the module fires, handing each to the listeners the host added.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AbsSDKInstance {

    /** What the host does with a global event (a page's uni.$on in the real runtime). */
    public interface GlobalEventListener {
        void onGlobalEvent(String eventName, Map<String, Object> params);
    }

    private final Context context;
    private final List<GlobalEventListener> globalEventListeners = new CopyOnWriteArrayList<>();

    public AbsSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addGlobalEventListener(GlobalEventListener listener) {
        globalEventListeners.add(listener);
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        for (GlobalEventListener listener : globalEventListeners) {
            listener.onGlobalEvent(eventName, params);
        }
    }
}
