package com.alreza.common.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

/** Loads the app's pictures through Glide. */
public class ImageController {
    private final Context context;

    private ImageController(Context context) {
        this.context = context;
    }

    public static ImageController with(Context context) {
        return new ImageController(context);
    }

    public static ImageController getInstance(Context context) {
        return new ImageController(context);
    }

    /** Loads the picture at the address as a bitmap into the target. */
    public void load(String url, SimpleTarget<Bitmap> target) {
        Glide.with(context).asBitmap().load(url).into(target);
    }

    /** A picture's id is its address; an empty one fails the load, so the target shows its fallback. */
    public void loadBitmap(String imgId, SimpleTarget<Bitmap> target) {
        load(imgId, target);
    }

    public void load(String imgId, ImageView imageView) {
        loadImage(imgId, imageView);
    }

    public void loadImage(String imgId, ImageView imageView) {
        Glide.with(context).load(imgId).into(imageView);
    }

    /** Plays the animated picture resource, showing the placeholder until it plays and if it cannot. */
    public void loadGif(int resId, ImageView imageView, int placeholder) {
        Glide.with(context).asGif().load(resId).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public void display(String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).into(imageView);
    }

    /** The picture of the id, cropped to a circle, handed to the target. */
    public void bindCircleImage(String imgId, SimpleTarget<Bitmap> target) {
        Glide.with(context).asBitmap().load(imgId).circleCrop().into(target);
    }

    public void loadImage(int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    public void displayImage(String imgId, ImageView imageView) {
        loadImage(imgId, imageView);
    }

    public void displayDrawable(int resId, ImageView imageView) {
        loadImage(resId, imageView);
    }

    /** Shows the app's own picture (a drawable) in the view. */
    public void load(int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }
}
