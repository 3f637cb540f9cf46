package com.alreza.device.ui.im;

import android.content.Context;

import com.juphoon.cloud.JCCall;
import com.juphoon.cloud.JCCallCallback;
import com.juphoon.cloud.JCCallItem;
import com.juphoon.cloud.JCClient;
import com.juphoon.cloud.JCClientCallback;
import com.juphoon.cloud.JCMediaDevice;
import com.juphoon.cloud.JCMediaDeviceCallback;

/**
 * The app's Juphoon calling: one client, media device and calling service for the process, logged in with the
 * user's account. Its client and call events go to the call screen that is showing.
 */
public class CallManager implements JCClientCallback, JCCallCallback, JCMediaDeviceCallback {
    private static final String APP_KEY = "YOUR_JUPHOON_APP_KEY";
    private static CallManager instance;

    /** What the showing call screen hears: the login result and the events of its call. */
    public interface Listener extends JCCallCallback {
        void onLogin(boolean result, int reason);
    }

    private final JCClient client;
    private final JCMediaDevice mediaDevice;
    private final JCCall call;
    private Listener listener;

    public static synchronized CallManager getInstance(Context context) {
        if (instance == null) {
            instance = new CallManager(context.getApplicationContext());
        }
        return instance;
    }

    private CallManager(Context context) {
        client = JCClient.create(context, APP_KEY, this, new JCClient.CreateParam(context));
        mediaDevice = JCMediaDevice.create(client, this);
        call = JCCall.create(client, mediaDevice, this);
        call.setMaxCallNum(1);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isLoggedIn() {
        return client.getState() == JCClient.STATE_LOGINED;
    }

    /** Logs the account in, unless it already is; the result comes to the listener's onLogin. */
    public void login(String userId, String password) {
        if (isLoggedIn()) {
            onLogin(true, JCClient.REASON_NONE);
        } else if (!client.login(userId, password, client.getLoginParam())) {
            onLogin(false, JCClient.REASON_AUTH);
        }
    }

    public JCMediaDevice getMediaDevice() {
        return mediaDevice;
    }

    public JCCallItem getActiveCallItem() {
        return call.getActiveCallItem();
    }

    /** Calls the user id (a device is called by its DeviceID); false when the call cannot be placed. */
    public boolean makeCall(String userId, boolean video, String callId) {
        mediaDevice.startAudio();
        if (video) {
            mediaDevice.startCamera();
        }
        boolean placed = call.call(userId, video, new JCCall.CallParam(callId, ""));
        if (!placed && call.getActiveCallItem() == null) {
            mediaDevice.stopAudio();
            mediaDevice.stopCamera();
        }
        return placed;
    }

    public boolean answer(boolean video) {
        JCCallItem item = call.getActiveCallItem();
        return item != null && call.answer(item, video);
    }

    /** Ends the active call; false when there is none. */
    public boolean hangup(String reason) {
        JCCallItem item = call.getActiveCallItem();
        return item != null && call.term(item, 0, reason);
    }

    public void setMuted(boolean muted) {
        JCCallItem item = call.getActiveCallItem();
        if (item != null) {
            call.muteMicrophone(item, muted);
        }
    }

    public void setSpeakerOn(boolean on) {
        mediaDevice.enableSpeaker(on);
    }

    @Override
    public void onLogin(boolean result, int reason) {
        if (listener != null) {
            listener.onLogin(result, reason);
        }
    }

    @Override
    public void onLogout(int reason) {
    }

    @Override
    public void onClientStateChange(int state, int oldState) {
    }

    @Override
    public void onCallItemAdd(JCCallItem item) {
        if (listener != null) {
            listener.onCallItemAdd(item);
        }
    }

    @Override
    public void onCallItemRemove(JCCallItem item, int reason, String description) {
        mediaDevice.stopAudio();
        mediaDevice.stopCamera();
        if (listener != null) {
            listener.onCallItemRemove(item, reason, description);
        }
    }

    @Override
    public void onCallItemUpdate(JCCallItem item, JCCallItem.ChangeParam changeParam) {
        if (listener != null) {
            listener.onCallItemUpdate(item, changeParam);
        }
    }
}
