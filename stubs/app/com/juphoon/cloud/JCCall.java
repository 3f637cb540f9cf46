// Stand-in for the Juphoon cloud SDK's calling service (com.juphoon.cloud.JCCall). A logged-in client places
// a call to a user id: the call is added (pending), the peer answers after RING_MILLIS (talking, with its
// video on a video call) and either side's term ends it (OK once talking, else cancelled). Every change is
// reported through the callback on the main thread. No peer ever calls in.
package com.juphoon.cloud;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class JCCall {
    /** How long the peer's side rings before it answers. */
    public static final long RING_MILLIS = 3000;

    public static class CallParam {
        public final String extraParam;
        public final String ticket;

        public CallParam(String extraParam, String ticket) {
            this.extraParam = extraParam;
            this.ticket = ticket;
        }
    }

    private static JCCall instance;

    private final JCClient client;
    private final JCMediaDevice device;
    private final JCCallCallback callback;
    private final List<JCCallItem> items = new ArrayList<>();
    private int maxCallNum = 1;

    private JCCall(JCClient client, JCMediaDevice device, JCCallCallback callback) {
        this.client = client;
        this.device = device;
        this.callback = callback;
    }

    public static JCCall create(JCClient client, JCMediaDevice device, JCCallCallback callback) {
        instance = new JCCall(client, device, callback);
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    public int getMaxCallNum() {
        return maxCallNum;
    }

    public void setMaxCallNum(int maxCallNum) {
        this.maxCallNum = maxCallNum;
    }

    public boolean updateMediaConfig(MediaConfig config) {
        return config != null;
    }

    public JCCallItem getActiveCallItem() {
        return items.isEmpty() ? null : items.get(0);
    }

    /** False when not logged in, no user id is given or the call limit is reached. */
    public boolean call(String userId, boolean video, CallParam param) {
        if (client.getState() != JCClient.STATE_LOGINED || TextUtils.isEmpty(userId) || items.size() >= maxCallNum) {
            return false;
        }
        JCCallItem item = new JCCallItem(device, userId, JCCallItem.DIRECTION_OUT, video);
        item.state = JCCallItem.STATE_PENDING;
        items.add(item);
        JCClient.main.post(() -> callback.onCallItemAdd(item));
        JCClient.main.postDelayed(() -> {
            if (items.contains(item)) {
                talk(item);
            }
        }, RING_MILLIS);
        return true;
    }

    public boolean answer(JCCallItem item, boolean video) {
        if (!items.contains(item) || item.getDirection() != JCCallItem.DIRECTION_IN || item.state != JCCallItem.STATE_PENDING) {
            return false;
        }
        talk(item);
        return true;
    }

    private void talk(JCCallItem item) {
        item.state = JCCallItem.STATE_TALKING;
        item.uploadVideoStreamOther = item.getVideo();
        JCCallItem.ChangeParam change = new JCCallItem.ChangeParam();
        change.state = true;
        JCClient.main.post(() -> callback.onCallItemUpdate(item, change));
    }

    public boolean term(JCCallItem item, int reason, String description) {
        if (!items.remove(item)) {
            return false;
        }
        item.state = item.state == JCCallItem.STATE_TALKING ? JCCallItem.STATE_OK : JCCallItem.STATE_CANCEL;
        item.uploadVideoStreamOther = false;
        JCClient.main.post(() -> callback.onCallItemRemove(item, reason, description));
        return true;
    }

    public boolean muteMicrophone(JCCallItem item, boolean mute) {
        if (!items.contains(item)) {
            return false;
        }
        item.microphoneMute = mute;
        JCCallItem.ChangeParam change = new JCCallItem.ChangeParam();
        change.mute = true;
        JCClient.main.post(() -> callback.onCallItemUpdate(item, change));
        return true;
    }
}
