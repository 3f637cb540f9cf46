package com.alreza.chat.ui.im;

import android.media.MediaPlayer;

import com.alreza.common.utils.LogUtils;

/** Plays a voice message (its local file or its address at the server); one plays at a time. */
public class VoicePlayer {
    public static VoicePlayer currentPlayer;
    public static boolean isPlaying;

    private MediaPlayer player;

    public void play(String source) {
        if (currentPlayer != null && isPlaying) {
            currentPlayer.stop();
        }
        currentPlayer = this;
        player = new MediaPlayer();
        try {
            player.setDataSource(source);
            player.setOnCompletionListener(mp -> stop());
            player.prepare();
            player.start();
            isPlaying = true;
        } catch (Exception e) {
            LogUtils.warn("VoicePlayer", "cannot play " + source + ": " + e);
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        isPlaying = false;
    }
}
