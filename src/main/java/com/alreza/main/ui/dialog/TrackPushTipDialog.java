package com.alreza.main.ui.dialog;

import android.content.Context;

import com.alreza.main.R;

/** Tells the user that a member's track is now pushed to them (status 1) or no longer (0). */
public class TrackPushTipDialog extends NoticeDialog {

    public TrackPushTipDialog(Context context, int status) {
        super(context, context.getString(status == 1 ? R.string.track_push_on_tip : R.string.track_push_off_tip));
    }
}
