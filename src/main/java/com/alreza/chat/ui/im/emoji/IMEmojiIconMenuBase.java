package com.alreza.chat.ui.im.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The emoji menu's base: it tells its listener which emoji was picked, or that delete was pressed. */
public class IMEmojiIconMenuBase extends LinearLayout {
    public interface EmojiconMenuListener {
        void onEmojiSelected(IMEmojiIcon emojicon);

        void onDeleteClick();
    }

    protected EmojiconMenuListener listener;

    public IMEmojiIconMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiconMenuListener(EmojiconMenuListener listener) {
        this.listener = listener;
    }
}
