/*
 * Takes createOffer results for the player: on success it applies the offer as the local
 * description, chaining a LocalSdpObserver that later sends it, and every failure is passed to
 * player.onError.
 */
package uts.sdk.modules.xbWebrtc

import livekit.org.webrtc.SdpObserver
import livekit.org.webrtc.SessionDescription

open class OfferObserver (
  player: WebRtcMonitorPlayer
) : SdpObserver {
  open lateinit var player: WebRtcMonitorPlayer

  init {
    this.player = player
  }

  override fun onSetSuccess() {
    debugLog("OfferObserver", "onSetSuccess")
  }

  override fun onSetFailure(error: String) {
    debugLog("OfferObserver", "onSetFailure = " + error)
    player.onError("setLocalDescription 前失败: " + error)
  }

  override fun onCreateSuccess(desc: SessionDescription) {
    debugLog("OfferObserver", "onCreateSuccess，type = " + desc.type.canonicalForm())
    // The player may release peerConnection while the offer is being created; checking first keeps
    // the !! call below from throwing.
    if (player.peerConnection == null) {
      player.onError("createOffer 成功但 peerConnection 已释放")
      return
    }
    player.peerConnection!!.setLocalDescription(LocalSdpObserver(player, desc), desc)
  }

  override fun onCreateFailure(error: String) {
    debugLog("OfferObserver", "onCreateFailure = " + error)
    player.onError("createOffer 失败: " + error)
  }
}
