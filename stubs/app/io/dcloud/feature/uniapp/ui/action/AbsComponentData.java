// Stand-in for the uni-app runtime's component data (io.dcloud.feature.uniapp.ui.action): what the page declared
// on a native component tag, its attributes and the handlers of the events it listens to.
package io.dcloud.feature.uniapp.ui.action;

import java.util.LinkedHashMap;
import java.util.Map;

public class AbsComponentData<T> {

    /** A page's handler for an event that the component emits. */
    public interface EventHandler {
        void onEvent(Object detail);
    }

    private final Map<String, Object> attrs = new LinkedHashMap<>();
    private final Map<String, EventHandler> events = new LinkedHashMap<>();

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public Map<String, EventHandler> getEvents() {
        return events;
    }
}
