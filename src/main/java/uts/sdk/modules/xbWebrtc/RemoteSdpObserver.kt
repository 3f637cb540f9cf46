/*
 * Reports setRemoteDescription failures to player.onError and only logs success. The create
 * callbacks just log, so create errors never reach onError.
 */
package uts.sdk.modules.xbWebrtc

import livekit.org.webrtc.SdpObserver
import livekit.org.webrtc.SessionDescription

open class RemoteSdpObserver (
  player: WebRtcMonitorPlayer
) : SdpObserver {
  open lateinit var player: WebRtcMonitorPlayer

  init {
    this.player = player
  }

  /**
   * Success starts no further step from this observer.
   */
  override fun onSetSuccess() {
    debugLog("RemoteSdpObserver", "onSetSuccess，远端 SDP 设置成功")
  }

  override fun onSetFailure(error: String) {
    debugLog("RemoteSdpObserver", "onSetFailure = " + error)
    player.onError("setRemoteDescription 失败: " + error)
  }

  override fun onCreateSuccess(desc: SessionDescription) {
    debugLog("RemoteSdpObserver", "onCreateSuccess")
  }

  override fun onCreateFailure(error: String) {
    debugLog("RemoteSdpObserver", "onCreateFailure = " + error)
  }
}
