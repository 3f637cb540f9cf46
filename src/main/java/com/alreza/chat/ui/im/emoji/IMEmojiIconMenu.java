package com.alreza.chat.ui.im.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The emoji menu: a grid of the groups' emojis and a delete key after them. */
public class IMEmojiIconMenu extends IMEmojiIconMenuBase {
    private final GridView grid;
    private final List<IMEmojiIcon> emojis = new ArrayList<>();

    public IMEmojiIconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        grid = new GridView(context);
        grid.setNumColumns(7);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (listener == null) {
                return;
            }
            if (position < emojis.size()) {
                listener.onEmojiSelected(emojis.get(position));
            } else {
                listener.onDeleteClick();
            }
        });
    }

    public void setEmojiIconGroups(List<EmojiCategory> groups) {
        emojis.clear();
        for (EmojiCategory group : groups) {
            emojis.addAll(group.emojis);
        }
        grid.setAdapter(new android.widget.BaseAdapter() {
            @Override
            public int getCount() {
                return emojis.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position < emojis.size() ? emojis.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                if (position < emojis.size()) {
                    ImageView image = new ImageView(getContext());
                    image.setImageResource(emojis.get(position).getIcon());
                    return image;
                }
                TextView delete = new TextView(getContext());
                delete.setText("⌫");
                delete.setGravity(Gravity.CENTER);
                return delete;
            }
        });
    }
}
