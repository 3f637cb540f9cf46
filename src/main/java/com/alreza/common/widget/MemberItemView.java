package com.alreza.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreza.common.R;

/** A member's tile in a group's grid: avatar, name, and the creator's and VIP marks. */
public class MemberItemView extends LinearLayout {
    public interface OnMemberViewClickListener {
        void onMemberViewClick(View v);
    }

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView creatorView;
    private final TextView vipView;

    public MemberItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        avatarView = new CircleImageView(context, null);
        addView(avatarView, new LayoutParams(size, size));
        nameView = new TextView(context);
        addView(nameView);
        creatorView = new TextView(context);
        creatorView.setText(R.string.tip_group_creator);
        addView(creatorView);
        vipView = new TextView(context);
        vipView.setText("VIP");
        addView(vipView);
        hideCreatorIcon();
        setVip(false);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /** The avatar's view (which: 2, the only one of this tile). */
    public ImageView getImageView(int which) {
        return avatarView;
    }

    public void showCreatorIcon() {
        creatorView.setVisibility(VISIBLE);
    }

    public void hideCreatorIcon() {
        creatorView.setVisibility(GONE);
    }

    public void setVip(boolean vip) {
        vipView.setVisibility(vip ? VISIBLE : GONE);
    }

    public void setOnMemberViewClickListener(OnMemberViewClickListener listener) {
        setOnClickListener(v -> listener.onMemberViewClick(this));
    }
}
