/*
 * Completes the offer step after setLocalDescription: on success it hands the stored offer's SDP
 * text to player.sendOffer, and on failure it reports to player.onError. OfferObserver creates it
 * with the offer it just received.
 */
package uts.sdk.modules.xbWebrtc

import livekit.org.webrtc.SdpObserver
import livekit.org.webrtc.SessionDescription

open class LocalSdpObserver (
  player: WebRtcMonitorPlayer,
  offer: SessionDescription
) : SdpObserver {
  open lateinit var player: WebRtcMonitorPlayer
  open lateinit var offer: SessionDescription

  init {
    this.player = player
    this.offer = offer
  }

  override fun onSetSuccess() {
    debugLog("LocalSdpObserver", "onSetSuccess")
    val sdp = offer.description
    // An empty description is treated like a null one, so no offer is sent for it.
    if (sdp == null || sdp.length == 0) {
      player.onError("offer.description 为空")
      return
    }
    debugLog("LocalSdpObserver", "本地 SDP 长度 = " + sdp.length)
    player.sendOffer(sdp)
  }

  override fun onSetFailure(error: String) {
    debugLog("LocalSdpObserver", "onSetFailure = " + error)
    player.onError("setLocalDescription 失败: " + error)
  }

  /**
   * The create callbacks only log, because this observer is used only for applying the
   * description.
   */
  override fun onCreateSuccess(desc: SessionDescription) {
    debugLog("LocalSdpObserver", "onCreateSuccess")
  }

  override fun onCreateFailure(error: String) {
    debugLog("LocalSdpObserver", "onCreateFailure = " + error)
  }
}
