package com.alreza.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/** One VIP privilege: its name, icon and what it gives. */
public class SuPartDialog extends NoticeDialog {
    private String title;
    private int icon;
    private String content;

    public SuPartDialog(Context context) {
        super(context, null);
    }

    public SuPartDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SuPartDialog setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public SuPartDialog setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public Dialog build() {
        return build(title, icon, content);
    }
}
