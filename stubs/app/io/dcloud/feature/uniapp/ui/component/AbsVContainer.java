// Stand-in for the uni-app runtime's container component (io.dcloud.feature.uniapp.ui.component): the parent
// whose view a native component's view is added to.
package io.dcloud.feature.uniapp.ui.component;

import android.view.ViewGroup;

public class AbsVContainer<T extends ViewGroup> {

    private final T hostView;

    public AbsVContainer(T hostView) {
        this.hostView = hostView;
    }

    public T getHostView() {
        return hostView;
    }
}
