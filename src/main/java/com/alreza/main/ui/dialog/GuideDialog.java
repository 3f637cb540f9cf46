package com.alreza.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.alreza.main.R;

/** The guide shown on a first visit: how to go about the screen. */
public class GuideDialog extends NoticeDialog {

    public GuideDialog(Context context) {
        super(context, null);
    }

    @Override
    public Dialog build() {
        return build(context.getString(R.string.tip_vip_guide_title), 0, context.getString(R.string.tip_vip_guide));
    }
}
