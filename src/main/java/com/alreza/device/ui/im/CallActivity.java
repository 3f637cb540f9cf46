package com.alreza.device.ui.im;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.alreza.common.base.BaseActivity;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.common.storage.CookieStore;
import com.alreza.common.utils.ToastUtils;
import com.alreza.device.R;
import com.juphoon.cloud.JCCallItem;

/**
 * What the voice and video call screens share: the call to the device (its DeviceID is its Juphoon account)
 * through {@link CallManager}, driven by callHandler's messages, and its states shown in the layout's
 * tv_call_state and chronometer. The screen closes once the call has ended.
 */
public abstract class CallActivity extends BaseActivity implements CallManager.Listener {
    protected static final int MSG_CALL_MAKE_VIDEO = 0;
    protected static final int MSG_CALL_MAKE_VOICE = 1;
    protected static final int MSG_CALL_ANSWER = 2;
    protected static final int MSG_CALL_REJECT = 3;
    protected static final int MSG_CALL_END = 4;

    /** 0 voice, 1 video. */
    protected int callType;
    protected String callId;
    protected String rid;
    protected String meetingId;
    protected String deviceId;
    protected String duration;
    protected boolean incomingCall;
    protected boolean refused;
    protected boolean speakerOn;
    protected SoundPool soundPool;
    protected int outgoing;
    protected int streamID = -1;
    protected Ringtone ringtone;
    protected AudioManager audioManager;
    protected CallManager callManager;
    private boolean ended;

    protected final Handler callHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CALL_MAKE_VIDEO:
                case MSG_CALL_MAKE_VOICE:
                    makeCall();
                    break;
                case MSG_CALL_ANSWER:
                    stopRinging();
                    callManager.answer(callType == 1);
                    break;
                case MSG_CALL_REJECT:
                case MSG_CALL_END:
                    if (!callManager.hangup(getString(R.string.tip_hanging_up))) {
                        finish();
                    }
                    break;
            }
        }
    };

    /** Nobody answered in time: the call is given up. */
    protected final Runnable hangupTimeout = () -> {
        ToastUtils.show(this, R.string.tip_call_no_answer);
        callHandler.sendEmptyMessage(MSG_CALL_END);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        callManager = CallManager.getInstance(this);
        callManager.setListener(this);
    }

    /** A device with no number cannot be called; the account logs in first, then the device is called. */
    private void makeCall() {
        DeviceModel device = getIntent().getParcelableExtra("device");
        if (device == null || TextUtils.isEmpty(device.getSIM())) {
            refuse(R.string.tip_call_no_sim);
            return;
        }
        callManager.login(mUserPreference.userId(), CookieStore.getInstance(this).getCookie());
    }

    private void refuse(int message) {
        ToastUtils.show(this, message);
        setCallState(message);
        finish();
    }

    @Override
    public void onLogin(boolean result, int reason) {
        if (!result) {
            refuse(R.string.tip_call_not_login);
        } else if (!incomingCall && !callManager.makeCall(deviceId, callType == 1, callId)) {
            refuse(R.string.tip_call_failed);
        }
    }

    @Override
    public void onCallItemAdd(JCCallItem item) {
        setCallState(R.string.tip_calling);
    }

    @Override
    public void onCallItemUpdate(JCCallItem item, JCCallItem.ChangeParam changeParam) {
        if (changeParam.state && item.getState() == JCCallItem.STATE_TALKING) {
            callHandler.removeCallbacks(hangupTimeout);
            stopRinging();
            setCallState(R.string.tip_in_call);
            View controls = findViewById(R.id.ll_voice_control);
            controls.setVisibility(View.VISIBLE);
            Chronometer timer = findViewById(R.id.chronometer);
            timer.setBase(SystemClock.elapsedRealtime());
            timer.setVisibility(View.VISIBLE);
            timer.start();
            onTalking(item);
        }
    }

    /** The call is answered; a video call places its canvases here. */
    protected void onTalking(JCCallItem item) {
    }

    @Override
    public void onCallItemRemove(JCCallItem item, int reason, String description) {
        ended = true;
        callHandler.removeCallbacks(hangupTimeout);
        stopRinging();
        ((Chronometer) findViewById(R.id.chronometer)).stop();
        setCallState(refused ? R.string.tip_call_refused : R.string.tip_call_ended);
        callHandler.postDelayed(this::finish, 1500);
    }

    private void setCallState(int text) {
        TextView stateView = findViewById(R.id.tv_call_state);
        if (stateView != null) {
            stateView.setText(text);
        }
    }

    protected int playSound() {
        return soundPool.play(outgoing, 1f, 1f, 1, -1, 1f);
    }

    private void stopRinging() {
        if (soundPool != null && streamID != -1) {
            soundPool.stop(streamID);
        }
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }

    protected void enableSpeaker() {
        speakerOn = true;
        audioManager.setSpeakerphoneOn(true);
        callManager.setSpeakerOn(true);
    }

    protected void disableSpeaker() {
        speakerOn = false;
        audioManager.setSpeakerphoneOn(false);
        callManager.setSpeakerOn(false);
    }

    @Override
    protected void onDestroy() {
        callHandler.removeCallbacksAndMessages(null);
        if (!ended && callManager != null) {
            callManager.hangup(getString(R.string.tip_hanging_up));
        }
        if (callManager != null) {
            callManager.setListener(null);
        }
        stopRinging();
        if (soundPool != null) {
            soundPool.release();
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        super.onDestroy();
    }
}
