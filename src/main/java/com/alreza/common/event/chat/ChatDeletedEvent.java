package com.alreza.common.event.chat;

/** A chat was deleted (EventBus): its screen checks whether it still exists. */
public class ChatDeletedEvent {
    public final String targetId;

    public ChatDeletedEvent(String targetId) {
        this.targetId = targetId;
    }
}
