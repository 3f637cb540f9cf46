package com.alreza.common.db.dao;

import com.alreza.common.db.ObjectBox;
import com.alreza.common.db.model.RecentMsgModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.objectbox.Box;

/**
 * The user's recent chats (one RecentMsgModel per chat: last message and unread count), kept in the app's ObjectBox
 * store where this machine can open it, and in memory for the process.
 */
public class GroupDbManager {
    private static GroupDbManager instance;

    private final Map<String, RecentMsgModel> recents = new ConcurrentHashMap<>();
    private boolean loaded;

    public static synchronized GroupDbManager getInstance() {
        if (instance == null) {
            instance = new GroupDbManager();
        }
        return instance;
    }

    private static Box<RecentMsgModel> box() {
        return ObjectBox.available() ? ObjectBox.boxFor(RecentMsgModel.class) : null;
    }

    private synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        Box<RecentMsgModel> box = box();
        if (box != null) {
            for (RecentMsgModel recent : box.getAll()) {
                recents.put(recent.getTargetId(), recent);
            }
        }
    }

    /** Whether the chat still has someone to talk to: the group (type 1) or member (type 2) is one of the user's. */
    public boolean hasChat(String targetId, int chatType) {
        ContactDao contacts = ContactDao.getInstance();
        return chatType == 2 ? contacts.getMember(targetId) != null : contacts.getGroup(targetId) != null;
    }

    /** Keeps the chat's last message; a chat already kept keeps its id and pin, and unread count grows by the new one's. */
    public void saveRecent(RecentMsgModel recent) {
        load();
        RecentMsgModel old = recents.get(recent.getTargetId());
        if (old != null) {
            recent.setId(old.getId());
            recent.setTop(old.getTop());
            recent.setUnReadNum(old.getUnReadNum() + recent.getUnReadNum());
        }
        recents.put(recent.getTargetId(), recent);
        Box<RecentMsgModel> box = box();
        if (box != null) {
            box.put(recent);
        }
    }

    public void clearUnread(String targetId) {
        load();
        RecentMsgModel recent = targetId == null ? null : recents.get(targetId);
        if (recent != null && recent.getUnReadNum() != 0) {
            recent.setUnReadNum(0);
            Box<RecentMsgModel> box = box();
            if (box != null) {
                box.put(recent);
            }
        }
    }

    /** Keeps whether the group's chat is pinned (1) or not (0) with its recent chat, where the rest is kept. */
    public void setTop(String gid, int top) {
        load();
        RecentMsgModel recent = gid == null ? null : recents.get(gid);
        if (recent != null) {
            recent.setTop(top);
            Box<RecentMsgModel> box = box();
            if (box != null) {
                box.put(recent);
            }
        }
    }
}
