/*
 * A hold-to-talk voice recording overlay for chat, driven by forwarding a button's touch events to
 * handleTouch. A press starts the recorder, shows the overlay and holds a screen wake lock.
 * Dragging above the button switches the hint to "release to cancel". Release either discards the
 * audio or stops it and hands the file path and whole seconds to the listener. A Timer posts a
 * tick each second to a main-looper handler that advances the elapsed time, and at 15000 ms the
 * handler stops and delivers the recording itself.
 */
package com.alreza.chat.ui.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alreza.chat.R;
import com.alreza.common.device.DeviceAdder;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.DateUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class IMVoiceRecorderView extends RelativeLayout {

    /**
     * Created in init and acquired in startRecording; every release path checks isHeld first, so
     * releasing twice never happens.
     */
    protected PowerManager.WakeLock wakeLock;

    private Context context;
    private OnVoiceRecordListener listener;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ImageView micImage;
    private TextView micTimeView;
    private TextView recordingHintView;
    private Drawable[] micAnimFrames;
    private Timer timer;
    private RecordTimerTask timerTask = null;
    /**
     * Set by onRecordTimeout so that the finger's later ACTION_UP returns early and does not stop
     * or deliver the recording a second time.
     */
    private boolean autoSent = false; //是否自动发送

    private VoiceRecorder recorder;
    /**
     * Whole seconds, written by resetRecordState from elapsedMillis; startRecording sets -1 when
     * storage permission is missing.
     */
    private int recordDuration;

    /**
     * Static, so one counter is shared by every instance of this view; it counts timer ticks, not
     * measured clock time.
     */
    private static long elapsedMillis;

    /**
     * Bound to the looper of the thread that builds the view and passed to the recorder in init.
     */
    @SuppressLint("HandlerLeak")
    private Handler micHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages whose what is outside the 20 frame indexes 0..19 are ignored.
            if (msg.what >= 0 && msg.what < micAnimFrames.length) {
                micImage.setImageDrawable(micAnimFrames[msg.what]);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler timeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The task is scheduled with delay 0, so ticks land at about 0 s, 1 s, 2 s and so
                // on, and the 15th tick (15000 ms) arrives about 14 s after the press.
                elapsedMillis += 1000;
                micTimeView.setText(DateUtils.formatDuration(elapsedMillis));
                // Drops any further queued ticks, so ticks that back up are not counted twice.
                removeMessages(msg.what);

                if (elapsedMillis >= 15000) {
                    onRecordTimeout();
                }
            }
        }
    };

    public IMVoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public IMVoiceRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * The layout must be inflated before the findViewById calls, and the handlers use the views
     * found here.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.layout_voice_recorder_view, this);

        micImage = (ImageView) findViewById(R.id.mic_image);
        micTimeView = (TextView) findViewById(R.id.mic_time);
        recordingHintView = (TextView) findViewById(R.id.recording_hint);
        micAnimFrames = new Drawable[]{
                getResources().getDrawable(R.drawable.ic_record_animate_01),
                getResources().getDrawable(R.drawable.ic_record_animate_02),
                getResources().getDrawable(R.drawable.ic_record_animate_03),
                getResources().getDrawable(R.drawable.ic_record_animate_04),
                getResources().getDrawable(R.drawable.ic_record_animate_05),
                getResources().getDrawable(R.drawable.ic_record_animate_06),
                getResources().getDrawable(R.drawable.ic_record_animate_07),
                getResources().getDrawable(R.drawable.ic_record_animate_08),
                getResources().getDrawable(R.drawable.ic_record_animate_09),
                getResources().getDrawable(R.drawable.ic_record_animate_10),
                getResources().getDrawable(R.drawable.ic_record_animate_11),
                getResources().getDrawable(R.drawable.ic_record_animate_12),
                getResources().getDrawable(R.drawable.ic_record_animate_13),
                getResources().getDrawable(R.drawable.ic_record_animate_14),
                getResources().getDrawable(R.drawable.ic_record_animate_15),
                getResources().getDrawable(R.drawable.ic_record_animate_16),
                getResources().getDrawable(R.drawable.ic_record_animate_17),
                getResources().getDrawable(R.drawable.ic_record_animate_18),
                getResources().getDrawable(R.drawable.ic_record_animate_19),
                getResources().getDrawable(R.drawable.ic_record_animate_20),
        };
        // One timer thread per view, reused for every recording; each start schedules a fresh
        // TimerTask because java.util.Timer refuses a task that has been cancelled.
        timer = new Timer("mictime");
        wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "IMVoiceRecorderView");
        recorder = new VoiceRecorder(micHandler);
    }

    /**
     * Returns true for down, move and up so that the view keeps receiving the rest of the gesture;
     * the listener is replaced on every event.
     */
    public boolean handleTouch(View v, MotionEvent event, OnVoiceRecordListener listener) {
        this.listener = listener;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                autoSent = false;
                recordDuration = 0;
                try {
                    // Stops any voice message that is playing so that playback and recording do
                    // not overlap.
                    if (VoicePlayer.isPlaying) {
                        VoicePlayer.currentPlayer.stop();
                    }
                    v.setPressed(true);
                    startRecording();
                } catch (Exception e) {
                    // If starting fails, the button is shown as not pressed.
                    v.setPressed(false);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(false);
                }
                // Event coordinates are relative to v, so a negative y means the finger is above
                // v's top edge.
                if (event.getY() < 0) {
                    showReleaseToCancelHint();
                } else {
                    showMoveUpToCancelHint();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A timeout has already stopped and delivered this recording.
                if (autoSent) {
                    return true;
                }
                v.setPressed(false);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(true);
                }
                // This runs before the branch so that recordDuration holds the seconds counted,
                // e.g. 3 ticks give 3000 ms and a duration of 3.
                resetRecordState();
                if (event.getY() < 0) {
                    // discard the recorded audio.
                    cancelRecording();
                } else {
                    // stop recording and send voice file
                    try {
                        stopRecording();
                        // The decision uses the tick count, not the value returned by
                        // stopRecording; a release before the first tick is handled gives 0 and
                        // shows the too-short toast.
                        if (recordDuration > 0) {
                            if (listener != null) {
                                listener.onRecordFinished(getVoiceFilePath(), recordDuration);
                            }
                        } else if (401 == recordDuration) {
                            ToastUtils.show(context, context.getString(R.string.tip_recording_without_permission));
                        } else {
                            ToastUtils.show(context, context.getString(R.string.tip_recording_time_is_too_short));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        com.alreza.common.report.errors.ErrorReporter.getInstance(context).report(5, 0, e.toString() + "\n" + LogUtils.getStackTraceString(e), null);
                        ToastUtils.show(context, context.getString(R.string.tip_recoding_fail));
                    }
                }
                return true;
            default:
                // Other actions, such as ACTION_CANCEL, discard the audio and return false.
                resetRecordState();
                cancelRecording();
                return false;
        }
    }

    /**
     * Runs on the main looper from timeHandler; autoSent is set first so that the pending
     * ACTION_UP is ignored.
     */
    private void onRecordTimeout() {
        autoSent = true;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
        }
        resetRecordState();
        try {
            stopRecording();
            if (401 == recordDuration) {
                ToastUtils.show(context, context.getString(R.string.tip_recording_without_permission));
            } else if (recordDuration > 0) {
                if (listener != null) {
                    listener.onRecordFinished(getVoiceFilePath(), recordDuration);
                }
            } else if (recordDuration == 0) {
                ToastUtils.show(context, context.getString(R.string.tip_recording_time_is_too_short));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(context, context.getString(R.string.tip_send_chat_failure_please));
        }
    }


    private void startRecording() {
        // Without storage permission nothing is shown or recorded; the user is asked for
        // permission and the press is treated as a failed start.
        if (!AppUtils.hasStoragePermission()) {
            recordDuration = -1;
            ToastUtils.showLong(context, context.getString(R.string.tip_sd_permission));
            DeviceAdder.requestPermission(1);
            return;
        }
        recordDuration = 0;
        try {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setEnabled(false);
            }
            setVisibility(View.VISIBLE);
            recordingHintView.setText(context.getString(R.string.tip_device_voice_click_record));
            wakeLock.acquire();
            recordingHintView.setText(context.getString(R.string.tip_move_up_to_cancel));
            recordingHintView.setBackgroundColor(Color.TRANSPARENT);
            // Ticks begin before the recorder starts, so the counter runs even while the recorder
            // is opening.
            timerTask = new RecordTimerTask();
            timer.schedule(timerTask, 0, 1000);
            recorder.startRecording(context);
        } catch (Exception e) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setEnabled(true);
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (recorder != null) {
                recorder.discardRecording();
            }
            setVisibility(View.INVISIBLE);
            resetRecordState();
            ToastUtils.show(context, context.getString(R.string.tip_recoding_fail));
            LogUtils.d("IMVoiceRecorderView", "im voice recording exception", e);
        }
    }

    /**
     * Hides the overlay and releases the wake lock before stopping, and passes the recorder's
     * result back to the caller.
     */
    public int stopRecording() {
        setVisibility(View.INVISIBLE);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        return recorder.stopRecording();
    }

    public String getVoiceFilePath() {
        return recorder.getVoiceFilePath();
    }

    /**
     * Exceptions from the recorder are swallowed; the overlay is hidden only when the recorder
     * reports it was recording.
     */
    public void cancelRecording() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        try {
            if (recorder.isRecording()) {
                recorder.discardRecording();
                setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    public void showReleaseToCancelHint() {
        recordingHintView.setText(context.getString(R.string.tip_release_to_cancel));
        // A red background marks that releasing now will discard the audio.
        recordingHintView.setBackgroundColor(getResources().getColor(R.color.red2));
    }

    public void showMoveUpToCancelHint() {
        recordingHintView.setText(context.getString(R.string.tip_move_up_to_cancel));
        recordingHintView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Re-enables pull-to-refresh, which is disabled while recording, so that list gestures work
     * again.
     */
    private void resetRecordState() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
        }
        if (timerTask != null) {
            timerTask.cancel();
        }

        // The cast binds to elapsedMillis before the division, so 15000 becomes 15; since the
        // counter moves in steps of 1000, nothing is truncated.
        recordDuration = (int) elapsedMillis / 1000;
        elapsedMillis = 0;
    }

    public interface OnVoiceRecordListener {
        /**
         * Receives the recorder's file path and the length in whole seconds, always greater than
         * zero.
         */
        void onRecordFinished(String voiceUrl, int duration);
    }

    private class RecordTimerTask extends TimerTask {
        @Override
        public void run() {
            // run executes on the Timer's own thread, so it only posts to the main-looper handler,
            // which updates the views.
            timeHandler.sendEmptyMessage(0);
        }
    }
}
