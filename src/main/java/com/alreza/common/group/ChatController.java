package com.alreza.common.group;

import android.content.Context;
import android.util.Base64;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.db.ObjectBox;
import com.alreza.common.db.dao.GroupDbManager;
import com.alreza.common.db.model.RecentMsgModel;
import com.alreza.common.db.model.V3ChatMsg;
import com.alreza.common.db.model.V3ChatMsg_;
import com.alreza.common.event.chat.ChatMsgListEvent;
import com.alreza.common.model.chat.ChatsModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.preference.UserPreference;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.objectbox.Box;

/**
 * The user's chat messages: sent to and fetched from the API server, kept in the app's ObjectBox store (where this
 * machine can open it) and in memory for the process.
 */
public class ChatController {
    private static final int PAGE_SIZE = 20;
    /** sendType of a message received from someone else. */
    public static final int RECEIVED = 1;

    private static ChatController instance;

    private final ApiClient apiClient;
    private final UserPreference user;
    private final List<V3ChatMsg> messages = new ArrayList<>();
    private boolean loaded;
    private long lastSync;

    public static synchronized ChatController getInstance(Context context) {
        if (instance == null) {
            instance = new ChatController(context.getApplicationContext());
        }
        return instance;
    }

    private ChatController(Context context) {
        apiClient = ApiClient.getInstance(context);
        user = UserPreference.getInstance(context);
    }

    private static Box<V3ChatMsg> box() {
        return ObjectBox.available() ? ObjectBox.boxFor(V3ChatMsg.class) : null;
    }

    private synchronized List<V3ChatMsg> all() {
        if (!loaded) {
            loaded = true;
            Box<V3ChatMsg> box = box();
            if (box != null) {
                for (V3ChatMsg msg : box.query(V3ChatMsg_.User.equal(user.userId())).build().find()) {
                    messages.add(msg);
                    lastSync = Math.max(lastSync, msg.getSendType() == RECEIVED ? msg.getTime() : 0);
                }
            }
        }
        return messages;
    }

    /** A page of the chat's messages, oldest first: the newest ones (before 0) or those older than the given time. */
    public synchronized ChatsModel getOneChats(String targetId, long before) {
        List<V3ChatMsg> chat = new ArrayList<>();
        for (V3ChatMsg msg : all()) {
            if (msg.getTargetId() != null && msg.getTargetId().equals(targetId) && (before <= 0 || msg.getTime() < before)) {
                chat.add(msg);
            }
        }
        chat.sort((a, b) -> Long.compare(a.getTime(), b.getTime()));
        ChatsModel model = new ChatsModel();
        model.getData().addAll(chat.subList(Math.max(0, chat.size() - PAGE_SIZE), chat.size()));
        return model;
    }

    public synchronized void saveMessage(V3ChatMsg msg) {
        if (!all().contains(msg)) {
            messages.add(msg);
        }
        Box<V3ChatMsg> box = box();
        if (box != null) {
            box.put(msg);
        }
    }

    public synchronized void markRead(String targetId) {
        for (V3ChatMsg msg : all()) {
            if (!msg.getRead() && targetId != null && targetId.equals(msg.getTargetId())) {
                msg.setRead(true);
                saveMessage(msg);
            }
        }
    }

    /** Sends the message (its picture or voice clip with it); the server's answer is its chat id. */
    public void sendMessage(V3ChatMsg msg, ResponseCallback<String> callback) {
        String file = msg.getMType() == 2 ? msg.getImgLocPath() : msg.getMType() == 1 ? msg.getAmrLocPath() : null;
        String data = "";
        if (file != null) {
            try {
                data = Base64.encodeToString(Files.readAllBytes(new File(file).toPath()), Base64.NO_WRAP);
            } catch (Exception e) {
                callback.onFailure(e, null, ResponseCallback.ERROR_SYSTEM, e.getMessage(), null, null);
                return;
            }
        }
        apiClient.post("chat/send", String.class, callback, "TargetID", msg.getTargetId(), "CType", msg.getCType(),
                "MType", msg.getMType(), "Content", msg.getContent(), "ChatID", msg.getChatID(), "File", data,
                "AmrLen", msg.getAmrLen());
    }

    /**
     * Fetches the messages others sent since the last fetch, keeps them and their chats' last message and unread
     * count, and posts them (ChatMsgListEvent).
     */
    public void sync(String targetId, ResponseCallback<JSONArray> callback) {
        apiClient.post("chat/list", JSONArray.class, new ResponseCallback<JSONArray>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, JSONArray data, String msgId, String msg) {
                List<V3ChatMsg> received = new ArrayList<>();
                for (int i = 0; data != null && i < data.length(); i++) {
                    received.add(receive(data.optJSONObject(i)));
                }
                if (!received.isEmpty()) {
                    EventBus.getDefault().post(new ChatMsgListEvent(received));
                }
                if (callback != null) {
                    callback.onSuccess(e, response, status, data, msgId, msg);
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String raw) {
                if (callback != null) {
                    callback.onFailure(e, response, status, errorMsg, errorCode, raw);
                }
            }
        }, "LastTime", lastSyncTime(), "TargetID", targetId == null ? "" : targetId);
    }

    private synchronized long lastSyncTime() {
        all();
        return lastSync;
    }

    private synchronized V3ChatMsg receive(JSONObject json) {
        V3ChatMsg msg = new V3ChatMsg();
        msg.setChatID(json.optString("ChatID"));
        msg.setTargetId(json.optString("TargetID"));
        msg.setUID(json.optString("UID"));
        msg.setGID(json.optString("GID"));
        msg.setName(json.optString("Name"));
        msg.setImgID(json.optString("ImgID"));
        msg.setContent(json.optString("Content"));
        msg.setCType(json.optInt("CType"));
        msg.setMType(json.optInt("MType"));
        msg.setCImgID(json.optString("CImgID"));
        msg.setCAmrID(json.optString("CAmrID"));
        msg.setAmrLen(json.optInt("AmrLen"));
        msg.setTime(json.optLong("Time"));
        msg.setUser(user.userId());
        msg.setSendType(RECEIVED);
        lastSync = Math.max(lastSync, msg.getTime());
        saveMessage(msg);
        RecentMsgModel recent = new RecentMsgModel();
        recent.setTargetId(msg.getTargetId());
        recent.setTargetName(msg.getCType() == 2 ? msg.getName() : null);
        recent.setTargetImage(msg.getCType() == 2 ? msg.getImgID() : "");
        recent.setChatID(msg.getChatID());
        recent.setContent(msg.getContent());
        recent.setCType(msg.getCType());
        recent.setMType(msg.getMType());
        recent.setSendType(RECEIVED);
        recent.setTime(msg.getTime());
        recent.setUser(msg.getUser());
        recent.setUnReadNum(1);
        GroupDbManager.getInstance().saveRecent(recent);
        return msg;
    }

    /** Deletes the message for this user, here and at the server. */
    public synchronized void deleteMessage(V3ChatMsg msg) {
        messages.remove(msg);
        Box<V3ChatMsg> box = box();
        if (box != null && msg.getId() != 0) {
            box.remove(msg.getId());
        }
        apiClient.post("chat/delete", Void.class, null, "ChatID", msg.getChatID());
    }

    /** Clears the chat's messages for this user, here and at the server. */
    public synchronized void clearChat(String targetId) {
        List<V3ChatMsg> chat = new ArrayList<>();
        for (V3ChatMsg msg : all()) {
            if (targetId != null && targetId.equals(msg.getTargetId())) {
                chat.add(msg);
            }
        }
        messages.removeAll(chat);
        Box<V3ChatMsg> box = box();
        if (box != null) {
            box.remove(chat);
        }
        apiClient.post("chat/clear", Void.class, null, "TargetID", targetId);
    }

    public void clearMessages(String targetId) {
        clearChat(targetId);
    }
}
