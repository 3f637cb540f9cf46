package com.alreza.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One tile of a grid of members or fences: a picture over a name; a click on it is told with the tile itself. */
public class MemberItemView extends LinearLayout {

    public interface OnMemberViewClickListener {
        void onMemberViewClick(android.view.View v);
    }

    private final ImageView avatarView;
    private final TextView nameView;

    public MemberItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarView);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /** The tile's picture; the tile has one picture whatever the kind asked for. */
    public ImageView getAvatarView(int kind) {
        return avatarView;
    }

    public void setOnMemberViewClickListener(OnMemberViewClickListener listener) {
        setOnClickListener(v -> listener.onMemberViewClick(this));
    }
}
