package com.alreza.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreza.common.R;
import com.alreza.common.utils.AppUtils;

/**
 * One tile of a member grid: a picture (a round avatar, or a square icon such as a fence's) with the creator's
 * and the VIP badge over it, and a name under it. A click on the tile goes to its listener with the tile itself,
 * so the listener reads the model from the tile's tag.
 */
public class MemberItemView extends LinearLayout {
    /** Picture kinds of {@link #getImageView(int)}: 1 a square icon, 2 a round avatar. */
    public static final int IMAGE_SQUARE = 1;
    public static final int IMAGE_ROUND = 2;

    public interface OnMemberViewClickListener {
        void onMemberViewClick(View v);
    }

    private final ImageView squareView;
    private final CircleImageView roundView;
    private final TextView creatorView;
    private final TextView vipView;
    private final TextView nameView;

    public MemberItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int size = AppUtils.dp2px(context, 56);
        int pad = AppUtils.dp2px(context, 6);
        setPadding(pad, pad, pad, pad);
        // The pictures' parent is a LinearLayout: callers size the picture with LinearLayout.LayoutParams.
        LinearLayout frame = new LinearLayout(context);
        squareView = new ImageView(context);
        roundView = new CircleImageView(context, null);
        roundView.setImageResource(R.drawable.ic_default_avatar);
        squareView.setVisibility(GONE);
        frame.addView(squareView, new LayoutParams(size, size));
        frame.addView(roundView, new LayoutParams(size, size));
        creatorView = badge(context, R.string.tip_group_creator, R.color.color_main);
        frame.addView(creatorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        vipView = badge(context, R.string.tip_vip, R.color.orange);
        frame.addView(vipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(frame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(getResources().getColor(R.color.text_dark));
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView badge(Context context, int text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(10);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(context.getResources().getColor(color));
        view.setVisibility(GONE);
        return view;
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /** The picture view of the kind asked for (1 square, 2 round), shown in place of the other. */
    public ImageView getImageView(int kind) {
        boolean round = kind == IMAGE_ROUND;
        roundView.setVisibility(round ? VISIBLE : GONE);
        squareView.setVisibility(round ? GONE : VISIBLE);
        return round ? roundView : squareView;
    }

    public ImageView getAvatarView(int kind) {
        return getImageView(kind);
    }

    public void showCreatorBadge() {
        creatorView.setVisibility(VISIBLE);
    }

    public void hideCreatorBadge() {
        creatorView.setVisibility(GONE);
    }

    public void showCreatorIcon() {
        showCreatorBadge();
    }

    public void hideCreatorIcon() {
        hideCreatorBadge();
    }

    public void setVip(boolean vip) {
        vipView.setVisibility(vip ? VISIBLE : GONE);
    }

    public void setOnMemberViewClickListener(OnMemberViewClickListener listener) {
        setOnClickListener(listener == null ? null : v -> listener.onMemberViewClick(this));
    }
}
