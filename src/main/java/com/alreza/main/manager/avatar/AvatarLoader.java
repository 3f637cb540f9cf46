package com.alreza.main.manager.avatar;

import android.content.Context;
import android.widget.ImageView;

import com.alreza.common.group.ImageController;

/** Loads a user's avatar by its picture id (its address) into a view. */
public class AvatarLoader {
    private final Context context;

    private AvatarLoader(Context context) {
        this.context = context;
    }

    public static AvatarLoader getInstance(Context context) {
        return new AvatarLoader(context);
    }

    public void loadAvatar(String imgId, ImageView imageView) {
        ImageController.getInstance(context).loadImage(imgId, imageView);
    }
}
