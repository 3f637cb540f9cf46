package com.alreza.main.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.ImageView;

import com.alreza.common.utils.AppUtils;

/** The marker of the place being chosen: a round dot in the map's blue. */
public class TargetInfoWindow extends ImageView {

    public TargetInfoWindow(Context context) {
        super(context);
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(Color.parseColor("#0088FF"));
        int size = AppUtils.dp2px(context, 20f);
        dot.setIntrinsicWidth(size);
        dot.setIntrinsicHeight(size);
        setImageDrawable(dot);
    }
}
