package com.alreza.chat.ui.im;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

/** Records a voice message into an AMR file of the app's; tells the handler the microphone's level (0-19). */
public class VoiceRecorder {
    private final Handler micHandler;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public VoiceRecorder(Handler micHandler) {
        this.micHandler = micHandler;
    }

    public void startRecording(Context context) throws IOException {
        discardRecording();
        File dir = new File(context.getFilesDir(), "voice");
        dir.mkdirs();
        file = new File(dir, System.currentTimeMillis() + ".amr");
        file.createNewFile();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        startTime = System.currentTimeMillis();
        micHandler.removeCallbacks(levelPoll);
        levelPoll.run();
    }

    /** Tells the handler the level every 100 ms while recording. */
    private final Runnable levelPoll = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                micHandler.sendEmptyMessage(recorder.getMaxAmplitude() * 20 / 32768);
                micHandler.postDelayed(this, 100);
            }
        }
    };

    public boolean isRecording() {
        return recorder != null;
    }

    /** Stops; gives the length in seconds. */
    public int stopRecording() {
        if (recorder == null) {
            return 0;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any audio arrived: nothing was recorded
            discardRecording();
            throw e;
        }
        recorder.release();
        recorder = null;
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public void discardRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // stopped before any audio arrived
            }
            recorder.release();
            recorder = null;
        }
        if (file != null) {
            file.delete();
        }
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }
}
