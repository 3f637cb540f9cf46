package com.alreza.chat.ui.im.emoji;

import java.util.List;

/** A tab of the emoji menu: its icon and emojis. */
public class EmojiCategory {
    public final int icon;
    public final List<IMEmojiIcon> emojis;

    public EmojiCategory(int icon, List<IMEmojiIcon> emojis) {
        this.icon = icon;
        this.emojis = emojis;
    }
}
