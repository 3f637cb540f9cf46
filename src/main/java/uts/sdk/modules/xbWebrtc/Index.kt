/*
 * Declares shared numeric constants for talk buffering and player states, plus debugLog, which
 * logs under one tag with a bracketed sub-tag.
 */
package uts.sdk.modules.xbWebrtc

import android.util.Log

val TALK_CHUNK_SIZE: Int = 640
val TALK_MIN_BUFFER_SIZE: Int = 4096

val PLAYER_STATE_IDLE: Number = 0
val PLAYER_STATE_CONNECTING: Number = 1
val PLAYER_STATE_PLAYING: Number = 2
val PLAYER_STATE_RECONNECTING: Number = 3
val PLAYER_STATE_ERROR: Number = 4

fun debugLog(tag: String, msg: String) {
  Log.i("vee-webrtc", "[" + tag + "] " + msg)
}
