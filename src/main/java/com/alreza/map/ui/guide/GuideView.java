package com.alreza.map.ui.guide;

import android.content.Context;
import android.widget.ImageView;

/** A function's guide picture laid over the map screen until it is hidden. */
public class GuideView extends ImageView {
    public GuideView(Context context) {
        super(context);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE && getParent() != null;
    }

    public void hide() {
        setVisibility(GONE);
    }
}
