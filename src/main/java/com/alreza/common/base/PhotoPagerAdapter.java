package com.alreza.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alreza.common.group.ImageController;

import java.util.List;

/** One page a picture (by its address); a click on a picture goes to the listener. */
public class PhotoPagerAdapter extends PagerAdapter {
    private final Context context;
    private final View.OnClickListener listener;
    private final List<String> images;

    public PhotoPagerAdapter(Context context, View.OnClickListener listener, List<String> images) {
        this.context = context;
        this.listener = listener;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setOnClickListener(listener);
        ImageController.getInstance(context).loadImage(images.get(position), view);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
