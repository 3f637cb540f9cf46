package com.alreza.chat.ui.im.emoji;

/** One emoji: its picture and the tag that stands for it in a message's text. */
public class IMEmojiIcon {
    public enum Type {
        NORMAL, BIG_EXPRESSION
    }

    private final int icon;
    private final String text;
    private final Type type;

    public IMEmojiIcon(int icon, String text) {
        this.icon = icon;
        this.text = text;
        this.type = Type.NORMAL;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public Type getType() {
        return type;
    }
}
