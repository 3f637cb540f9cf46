package com.alreza.chat.ui.im.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alreza.chat.ui.im.ChatExtension;
import com.alreza.common.db.model.V3ChatMsg;
import com.alreza.common.model.chat.ChatsModel;

/** A chat's messages, oldest at the top, in a list that is pulled down for older ones. */
public class ChatMessageList extends LinearLayout {
    public interface ItemClickListener {
        void onUserClick(String username);

        void onResendRequest(V3ChatMsg msg);

        void onMessageMenu(V3ChatMsg msg);

        boolean onMessageLongClick(V3ChatMsg msg);

        void onScrollToUnread(V3ChatMsg msg, boolean forward);
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final ListView listView;
    private ChatsModel chats;
    private boolean showUserNick;
    private ItemClickListener itemClickListener;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return chats == null ? 0 : chats.getData().size();
        }

        @Override
        public Object getItem(int position) {
            return chats.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatItemView item = convertView instanceof ChatItemView ? (ChatItemView) convertView : new ChatItemView(getContext());
            item.bind(chats.getData().get(position), showUserNick, itemClickListener);
            return item;
        }
    };

    public ChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        swipeRefreshLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setup(String targetId, ChatExtension extension, ChatsModel chats) {
        this.chats = chats;
        listView.setAdapter(adapter);
        listView.setSelection(adapter.getCount() - 1);
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /** Shows the list as it is now and goes to its newest message. */
    public void refresh() {
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
    }

    /** Shows the list as it is now, where it was. */
    public void reload() {
        adapter.notifyDataSetChanged();
    }

    public void scrollTo(int position) {
        adapter.notifyDataSetChanged();
        listView.setSelection(position);
    }
}
