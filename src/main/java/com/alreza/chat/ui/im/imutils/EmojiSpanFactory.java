package com.alreza.chat.ui.im.imutils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.alreza.chat.R;
import com.alreza.chat.ui.im.emoji.IMEmojiIcon;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The chat's emojis: their tags in a message's text and the pictures shown for them. */
public class EmojiSpanFactory {
    private static final IMEmojiIcon[] ICONS = {
            new IMEmojiIcon(R.drawable.ee_1, "[):]"),
            new IMEmojiIcon(R.drawable.ee_2, "[:D]"),
            new IMEmojiIcon(R.drawable.ee_3, "[;)]"),
    };
    private static final Pattern TAG = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");

    public static IMEmojiIcon[] getIcons() {
        return ICONS;
    }

    public static boolean isEmojiTag(String text) {
        return iconFor(text) != 0;
    }

    private static int iconFor(String tag) {
        for (IMEmojiIcon icon : ICONS) {
            if (icon.getText().equals(tag)) {
                return icon.getIcon();
            }
        }
        return 0;
    }

    /** The text with each emoji tag shown as its picture. */
    public static Spannable createSpan(Context context, String text) {
        SpannableString span = new SpannableString(text);
        Matcher matcher = TAG.matcher(text);
        while (matcher.find()) {
            int icon = iconFor(matcher.group());
            if (icon != 0) {
                span.setSpan(new ImageSpan(context, icon), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
