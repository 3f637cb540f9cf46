package com.alreza.common.widget;

import android.content.Context;
import android.widget.ImageView;

import com.alreza.common.R;
import com.alreza.common.group.ImageController;
import com.alreza.common.group.ImageUrlProvider;

/** A small picture, by its id at the server. */
public class PicThumbView extends ImageView {
    public PicThumbView(Context context) {
        super(context);
        int size = Math.round(64 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new android.widget.LinearLayout.LayoutParams(size, size));
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setImage(String picId) {
        ImageController.getInstance(getContext()).display(ImageUrlProvider.getInstance(getContext()).getPicUrl(picId, 0), this,
                R.drawable.ic_default_image);
    }
}
