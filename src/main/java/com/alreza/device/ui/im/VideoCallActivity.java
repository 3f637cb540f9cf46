package com.alreza.device.ui.im;

import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreza.common.db.dao.ContactDao;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.device.R;
import com.juphoon.cloud.JCCallItem;

import java.util.UUID;

/**
 * 视频通话页面: the device's video fills the screen once it answers, the phone's camera in a corner.
 */
public class VideoCallActivity extends CallActivity implements View.OnClickListener {
    private LinearLayout comingCallLayout;
    private Button answerButton;
    private Button hangupButton;
    private ImageView muteView;
    private ImageView handsfreeView;
    private TextView callStateView;
    private Chronometer callTimer;
    private FrameLayout remoteVideoLayout;
    private FrameLayout localVideoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setContentView(R.layout.em_activity_video_call);
        callType = 1;
        comingCallLayout = findViewById(R.id.ll_coming_call);
        answerButton = findViewById(R.id.btn_answer_call);
        hangupButton = findViewById(R.id.btn_hangup_call);
        muteView = findViewById(R.id.iv_mute);
        handsfreeView = findViewById(R.id.iv_handsfree);
        callStateView = findViewById(R.id.tv_call_state);
        callTimer = findViewById(R.id.chronometer);
        remoteVideoLayout = findViewById(R.id.fl_remote_video);
        localVideoLayout = findViewById(R.id.fl_local_video);
        TextView nickView = findViewById(R.id.tv_nick);
        findViewById(R.id.btn_refuse_call).setOnClickListener(this);
        answerButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        muteView.setOnClickListener(this);
        handsfreeView.setOnClickListener(this);
        findViewById(R.id.iv_switch_camera).setOnClickListener(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        callId = UUID.randomUUID().toString();
        DeviceModel device = getIntent().getParcelableExtra("device");
        rid = getIntent().getStringExtra("RID");
        if (device == null || TextUtils.isEmpty(device.getDeviceID())) {
            finish();
            return;
        }
        incomingCall = getIntent().getBooleanExtra("isComingCall", false);
        meetingId = getIntent().getStringExtra("meetingId");
        deviceId = device.getDeviceID();
        String name = TextUtils.isEmpty(device.getName()) ? ContactDao.getInstance().getName(deviceId) : device.getName();
        nickView.setText(TextUtils.isEmpty(name) ? deviceId : name);

        if (!incomingCall) {
            soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
            outgoing = soundPool.load(this, R.raw.em_outgoing, 1);
            comingCallLayout.setVisibility(View.INVISIBLE);
            hangupButton.setVisibility(View.VISIBLE);
            callStateView.setText(R.string.tip_connected_to_other);
            callHandler.sendEmptyMessage(MSG_CALL_MAKE_VIDEO);
            callHandler.postDelayed(() -> streamID = playSound(), 300);
        } else {
            findViewById(R.id.ll_voice_control).setVisibility(View.INVISIBLE);
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            audioManager.setSpeakerphoneOn(true);
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            ringtone.play();
        }
        callHandler.removeCallbacks(hangupTimeout);
        callHandler.postDelayed(hangupTimeout, 50000);
    }

    /** Places the device's video and the phone's camera, and turns the speaker on. */
    @Override
    protected void onTalking(JCCallItem item) {
        if (item.getUploadVideoStreamOther()) {
            remoteVideoLayout.addView(item.startOtherVideo(0).getVideoView());
        }
        localVideoLayout.addView(item.startSelfVideo(1).getVideoView());
        enableSpeaker();
        handsfreeView.setImageResource(R.drawable.em_icon_speaker_on);
    }

    @Override
    public void onCallItemRemove(JCCallItem item, int reason, String description) {
        item.stopOtherVideo();
        item.stopSelfVideo();
        remoteVideoLayout.removeAllViews();
        localVideoLayout.removeAllViews();
        super.onCallItemRemove(item, reason, description);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_refuse_call) {
            refused = true;
            v.setEnabled(false);
            callHandler.sendEmptyMessage(MSG_CALL_REJECT);
        } else if (id == R.id.btn_answer_call) {
            answerButton.setEnabled(false);
            callStateView.setText(R.string.tip_answering);
            comingCallLayout.setVisibility(View.INVISIBLE);
            hangupButton.setVisibility(View.VISIBLE);
            callHandler.sendEmptyMessage(MSG_CALL_ANSWER);
        } else if (id == R.id.btn_hangup_call) {
            hangupButton.setEnabled(false);
            callTimer.stop();
            callStateView.setText(R.string.tip_hanging_up);
            callHandler.sendEmptyMessage(MSG_CALL_END);
        } else if (id == R.id.iv_mute) {
            boolean muted = !Boolean.TRUE.equals(muteView.getTag());
            callManager.setMuted(muted);
            muteView.setImageResource(muted ? R.drawable.em_icon_mute_on : R.drawable.em_icon_mute_normal);
            muteView.setTag(muted);
        } else if (id == R.id.iv_handsfree) {
            if (speakerOn) {
                disableSpeaker();
                handsfreeView.setImageResource(R.drawable.em_icon_speaker_normal);
            } else {
                enableSpeaker();
                handsfreeView.setImageResource(R.drawable.em_icon_speaker_on);
            }
        } else if (id == R.id.iv_switch_camera) {
            callManager.getMediaDevice().switchCamera();
        }
    }

    @Override
    public void onBackPressed() {
        duration = callTimer.getText().toString();
    }
}
