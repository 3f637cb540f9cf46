package com.alreza.chat.ui.im.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreza.chat.R;
import com.alreza.chat.ui.im.VoicePlayer;
import com.alreza.chat.ui.im.imutils.EmojiSpanFactory;
import com.alreza.common.db.model.V3ChatMsg;
import com.alreza.common.group.ChatController;
import com.alreza.common.group.ImageController;
import com.alreza.common.group.ImageUrlProvider;
import com.alreza.common.preference.UserPreference;

/**
 * One message row: the sender's avatar (a click opens the sender), nick, and the text (emojis as pictures), picture
 * or voice clip (a click plays it); a failed send offers to send again.
 */
public class ChatItemView extends LinearLayout {
    private final ImageView avatarView;
    private final TextView nickView;
    private final TextView contentView;
    private final ImageView pictureView;
    private final TextView statusView;
    private V3ChatMsg msg;
    private boolean showUserNick;
    private ChatMessageList.ItemClickListener listener;

    public ChatItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(16, 8, 16, 8);
        avatarView = new ImageView(context);
        nickView = new TextView(context);
        contentView = new TextView(context);
        pictureView = new ImageView(context);
        statusView = new TextView(context);
        addView(avatarView, new LayoutParams(64, 64));
        addView(nickView);
        addView(contentView);
        addView(pictureView, new LayoutParams(160, 160));
        addView(statusView);
    }

    public void bind(V3ChatMsg msg, boolean showUserNick, ChatMessageList.ItemClickListener listener) {
        this.msg = msg;
        this.showUserNick = showUserNick;
        this.listener = listener;
        refresh();
    }

    private boolean isMine() {
        return msg.getSendType() != ChatController.RECEIVED;
    }

    /** The sender's id: the signed-in user for a message of theirs. */
    private String senderId() {
        return isMine() ? UserPreference.getInstance(getContext()).userId() : msg.getUID();
    }

    public void refresh() {
        if (msg == null) {
            return;
        }
        Context context = getContext();
        setGravity(isMine() ? Gravity.END : Gravity.START);
        ImageController images = ImageController.getInstance(context);
        images.loadImage(isMine() ? null : msg.getImgID(), avatarView);
        avatarView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUserClick(senderId());
            }
        });
        nickView.setVisibility(showUserNick && !isMine() ? VISIBLE : GONE);
        nickView.setText(msg.getName());
        pictureView.setVisibility(msg.getMType() == 2 ? VISIBLE : GONE);
        if (msg.getMType() == 2) {
            images.loadImage(!TextUtils.isEmpty(msg.getImgLocPath()) ? msg.getImgLocPath()
                    : ImageUrlProvider.getInstance(context).getPicUrl(msg.getCImgID(), 0), pictureView);
        }
        if (msg.getMType() == 1) {
            contentView.setText(msg.getContent() + " " + msg.getAmrLen() + "\"");
            contentView.setOnClickListener(v -> playVoice());
        } else {
            contentView.setText(EmojiSpanFactory.createSpan(context, msg.getContent() == null ? "" : msg.getContent()));
            contentView.setOnClickListener(null);
        }
        View.OnLongClickListener menu = v -> {
            if (listener != null && !listener.onMessageLongClick(msg)) {
                listener.onMessageMenu(msg);
            }
            return true;
        };
        contentView.setOnLongClickListener(menu);
        pictureView.setOnLongClickListener(menu);
        statusView.setVisibility(msg.getSendType() == 3 || msg.getSendType() == 4 ? VISIBLE : GONE);
        statusView.setText(msg.getSendType() == 3 ? "!" : "…");
        statusView.setOnClickListener(v -> {
            if (listener != null && msg.getSendType() == 3) {
                listener.onResendRequest(msg);
            }
        });
    }

    private void playVoice() {
        String source = !TextUtils.isEmpty(msg.getAmrLocPath()) ? msg.getAmrLocPath()
                : ImageUrlProvider.getInstance(getContext()).getPicUrl(msg.getCAmrID(), 0);
        new VoicePlayer().play(source);
        if (!msg.clickRead) {
            msg.clickRead = true;
            ChatController.getInstance(getContext()).saveMessage(msg);
            if (listener != null) {
                listener.onScrollToUnread(msg, false);
            }
        }
    }
}
