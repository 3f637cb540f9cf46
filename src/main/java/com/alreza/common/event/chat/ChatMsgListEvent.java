package com.alreza.common.event.chat;

import com.alreza.common.db.model.V3ChatMsg;

import java.util.List;

/** Chat messages just received from the server (EventBus). */
public class ChatMsgListEvent {
    public final List<V3ChatMsg> chatMsgList;

    public ChatMsgListEvent(List<V3ChatMsg> chatMsgList) {
        this.chatMsgList = chatMsgList;
    }
}
