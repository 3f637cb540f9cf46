package com.alreza.device.ui.im;

import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alreza.common.db.dao.ContactDao;
import com.alreza.common.group.ImageController;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.common.widget.CircleImageView;
import com.alreza.device.R;

import java.util.UUID;

/**
 * 语音通话页面
 */
@Route(path = "/device/voiceCall")
public class VoiceCallActivity extends CallActivity implements View.OnClickListener {
    /**
     * Device is required; onCreate closes the screen before any call setup if it is missing or has
     * an empty ID.
     */
    private DeviceModel device;
    private LinearLayout comingCallLayout;
    private Button refuseButton;
    private Button answerButton;
    private Button hangupButton;
    private ImageView muteView;
    private ImageView handsfreeView;
    private CircleImageView avatarView;
    private TextView callStateView;
    private Chronometer callTimer;
    private LinearLayout voiceControlLayout;
    private TextView networkStatusView;
    String connectedTip;
    private boolean hangingUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 页面被系统重建时直接关闭
        if (savedInstanceState != null) {
            // The return skips setContentView and every lookup below, so a recreated instance
            // never builds a call.
            finish();
            return;
        }

        setContentView(R.layout.em_activity_voice_call);
        callType = 0;
        comingCallLayout = (LinearLayout) findViewById(R.id.ll_coming_call);
        refuseButton = (Button) findViewById(R.id.btn_refuse_call);
        answerButton = (Button) findViewById(R.id.btn_answer_call);
        hangupButton = (Button) findViewById(R.id.btn_hangup_call);
        muteView = (ImageView) findViewById(R.id.iv_mute);
        handsfreeView = (ImageView) findViewById(R.id.iv_handsfree);
        avatarView = (CircleImageView) findViewById(R.id.swing_card);
        callStateView = (TextView) findViewById(R.id.tv_call_state);
        TextView nickView = (TextView) findViewById(R.id.tv_nick);
        TextView durationView = (TextView) findViewById(R.id.tv_calling_duration);
        callTimer = (Chronometer) findViewById(R.id.chronometer);
        voiceControlLayout = (LinearLayout) findViewById(R.id.ll_voice_control);
        networkStatusView = (TextView) findViewById(R.id.tv_network_status);
        refuseButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        muteView.setOnClickListener(this);
        handsfreeView.setOnClickListener(this);

        // 锁屏时也显示、点亮屏幕并保持常亮
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // A new random ID is made each time the screen is created, so every call attempt gets its
        // own.
        callId = UUID.randomUUID().toString();
        device = getIntent().getParcelableExtra("device");
        rid = getIntent().getStringExtra("RID");
        // Both checks come before any other use of device: the name fallback, deviceId and the
        // avatar all read it.
        if (device == null || TextUtils.isEmpty(device.getDeviceID())) {
            finish();
            return;
        }

        // 是否为接听电话
        incomingCall = getIntent().getBooleanExtra("isComingCall", false);
        meetingId = getIntent().getStringExtra("meetingId");
        // 没有名称时从数据库取，仍没有则用设备ID
        if (TextUtils.isEmpty(device.getName())) {
            String name = ContactDao.getInstance().getName(device.getDeviceID());
            if (TextUtils.isEmpty(name))
                device.setName(device.getDeviceID());
            else
                device.setName(name);
        }
        deviceId = device.getDeviceID();
        nickView.setText(device.getName());
        ImageController.getInstance(this).loadImage(device.getImgID(), avatarView);

        if (!incomingCall) {
            // 去电界面
            soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
            outgoing = soundPool.load(this, R.raw.em_outgoing, 1);

            comingCallLayout.setVisibility(View.INVISIBLE);
            hangupButton.setVisibility(View.VISIBLE);
            callStateView.setText(connectedTip = getResources().getString(R.string.tip_connected_to_other));
            callHandler.sendEmptyMessage(MSG_CALL_MAKE_VOICE);
            // 延迟播放去电提示音
            callHandler.postDelayed(new Runnable() {
                public void run() {
                    streamID = playSound();
                }
            }, 300);
        } else {
            // 通话邀请界面
            voiceControlLayout.setVisibility(View.INVISIBLE);
            Uri ring = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // Ringtone mode with the speaker on sends the incoming ring through the loudspeaker.
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            audioManager.setSpeakerphoneOn(true);
            ringtone = RingtoneManager.getRingtone(this, ring);
            ringtone.play();
        }
        // Removing first keeps a single pending timeout. hangupTimeout runs after 50 000 ms (50 s)
        // for both outgoing and incoming calls.
        callHandler.removeCallbacks(hangupTimeout);
        callHandler.postDelayed(hangupTimeout, 50000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_refuse_call) {// 拒绝接听
            refused = true;
            // Each button is disabled before its message is sent, so a second tap cannot queue the
            // same message again.
            refuseButton.setEnabled(false);
            callHandler.sendEmptyMessage(MSG_CALL_REJECT);
        } else if (id == R.id.btn_answer_call) {//接听
            answerButton.setEnabled(false);
            callStateView.setText(R.string.tip_answering);
            comingCallLayout.setVisibility(View.INVISIBLE);
            hangupButton.setVisibility(View.VISIBLE);
            voiceControlLayout.setVisibility(View.VISIBLE);
            callHandler.sendEmptyMessage(MSG_CALL_ANSWER);
        } else if (id == R.id.btn_hangup_call) {//结束电话
            hangupButton.setEnabled(false);
            // The timer stops at the tap, so the shown duration no longer grows while the hangup
            // is handled.
            callTimer.stop();
            hangingUp = true;
            callStateView.setText(getResources().getString(R.string.tip_hanging_up));
            callHandler.sendEmptyMessage(MSG_CALL_END);
        } else if (id == R.id.iv_mute) {// 静音开关
            // The tag holds the current mute state. Null means never toggled and counts as
            // unmuted, so the first tap mutes.
            Object tag = muteView.getTag();
            boolean isMuted;
            if (tag == null)
                isMuted = true;
            else
                isMuted = !((Boolean) tag).booleanValue();
            callManager.setMuted(isMuted);
            if (isMuted) {
                muteView.setImageResource(R.drawable.em_icon_mute_on);
                muteView.setTag(true);
            } else {
                muteView.setImageResource(R.drawable.em_icon_mute_normal);
                muteView.setTag(false);
            }
        } else if (id == R.id.iv_handsfree) {// 免提开关
            if (speakerOn) {
                disableSpeaker();
                handsfreeView.setImageResource(R.drawable.em_icon_speaker_normal);
            } else {
                enableSpeaker();
                handsfreeView.setImageResource(R.drawable.em_icon_speaker_on);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the screen. It only stores the chronometer
        // text as the duration.
        duration = callTimer.getText().toString();
    }

}
