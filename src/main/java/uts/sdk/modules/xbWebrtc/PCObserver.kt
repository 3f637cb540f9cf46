/*
 * Passes peer-connection events to the player. A failed, disconnected or closed state from any of
 * the three state callbacks calls player.reconnect, so one connection loss may lead to several
 * reconnect calls. Incoming streams, tracks and data channels are bound to the player, and a
 * removed track clears the player's matching current track. The other callbacks only log.
 */
package uts.sdk.modules.xbWebrtc

import livekit.org.webrtc.CandidatePairChangeEvent
import livekit.org.webrtc.DataChannel
import livekit.org.webrtc.IceCandidate
import livekit.org.webrtc.IceCandidateErrorEvent
import livekit.org.webrtc.MediaStream
import livekit.org.webrtc.PeerConnection
import livekit.org.webrtc.RtpReceiver
import livekit.org.webrtc.RtpTransceiver

open class PCObserver (
  player: WebRtcMonitorPlayer
) : PeerConnection.Observer {
  open lateinit var player: WebRtcMonitorPlayer

  init {
    this.player = player
  }

  override fun onSignalingChange(newState: PeerConnection.SignalingState) {
    debugLog("PCObserver", "onSignalingChange = " + newState)
  }

  /**
   * This is the legacy ICE state; the same three states also trigger reconnect in the two handlers
   * below.
   */
  override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
    debugLog("PCObserver", "onIceConnectionChange = " + newState)
    if (newState == PeerConnection.IceConnectionState.FAILED
      || newState == PeerConnection.IceConnectionState.DISCONNECTED
      || newState == PeerConnection.IceConnectionState.CLOSED) {
      player.reconnect()
    }
  }

  override fun onStandardizedIceConnectionChange(newState: PeerConnection.IceConnectionState) {
    debugLog("PCObserver", "onStandardizedIceConnectionChange = " + newState)
    if (newState == PeerConnection.IceConnectionState.FAILED
      || newState == PeerConnection.IceConnectionState.DISCONNECTED
      || newState == PeerConnection.IceConnectionState.CLOSED) {
      player.reconnect()
    }
  }

  /**
   * This is the aggregate peer-connection state. It can reach FAILED or DISCONNECTED together with
   * the ICE states above.
   */
  override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
    debugLog("PCObserver", "onConnectionChange = " + newState)
    if (newState == PeerConnection.PeerConnectionState.FAILED
      || newState == PeerConnection.PeerConnectionState.DISCONNECTED
      || newState == PeerConnection.PeerConnectionState.CLOSED) {
      player.reconnect()
    }
  }

  override fun onIceConnectionReceivingChange(receiving: Boolean) {
    debugLog("PCObserver", "onIceConnectionReceivingChange = " + receiving)
  }

  override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {
    debugLog("PCObserver", "onIceGatheringChange = " + newState)
  }

  override fun onIceCandidate(candidate: IceCandidate) {
    debugLog("PCObserver", "onIceCandidate mid=" + candidate.sdpMid + ", mLine=" + candidate.sdpMLineIndex)
  }

  override fun onIceCandidateError(event: IceCandidateErrorEvent) {
    debugLog(
      "PCObserver",
      "onIceCandidateError code=" + event.errorCode
        + ", url=" + event.url
        + ", text=" + event.errorText
    )
  }

  override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
    debugLog("PCObserver", "onIceCandidatesRemoved count = " + candidates.size)
  }

  override fun onSelectedCandidatePairChanged(event: CandidatePairChangeEvent) {
    debugLog(
      "PCObserver",
      "onSelectedCandidatePairChanged local=" + (event.local?.sdp ?: "")
        + ", remote=" + (event.remote?.sdp ?: "")
        + ", reason=" + event.reason
    )
  }

  /**
   * bindStream may also be reached from onAddTrack for the same stream, so it can be called more
   * than once per stream.
   */
  override fun onAddStream(stream: MediaStream) {
    debugLog("PCObserver", "onAddStream id = " + stream.id)
    player.bindStream(stream)
  }

  override fun onRemoveStream(stream: MediaStream) {
    debugLog("PCObserver", "onRemoveStream id = " + stream.id)
  }

  override fun onDataChannel(dataChannel: DataChannel) {
    debugLog("PCObserver", "onDataChannel = " + dataChannel.label())
    player.bindDataChannel(dataChannel)
  }

  override fun onRenegotiationNeeded() {
    debugLog("PCObserver", "onRenegotiationNeeded")
  }

  override fun onAddTrack(receiver: RtpReceiver, mediaStreams: Array<out MediaStream>) {
    debugLog("PCObserver", "onAddTrack mediaStreams.size = " + mediaStreams.size)
    // The first associated stream is preferred, so a stream that carries both audio and video is
    // bound as one unit. Streams after index 0 are ignored. A track with no stream is bound by
    // itself.
    if (mediaStreams.count() > 0) {
      val stream = mediaStreams.get(0)
      player.bindStream(stream)
    } else {
      player.bindRemoteTrack(receiver.track())
    }
  }

  /**
   * This binds the receiver's track again, so a track can reach the player both here and through
   * onAddTrack.
   */
  override fun onTrack(transceiver: RtpTransceiver) {
    debugLog("PCObserver", "onTrack")
    val receiver = transceiver.receiver
    if (receiver == null) {
      debugLog("PCObserver", "onTrack receiver 为空")
      return
    }
    player.bindRemoteTrack(receiver.track())
  }

  override fun onRemoveTrack(receiver: RtpReceiver) {
    val track = receiver.track()
    // With no track there is no kind or id to compare, so nothing is cleared.
    if (track == null) {
      debugLog("PCObserver", "onRemoveTrack track 为空")
      return
    }
    val kind = track.kind()
    val id = track.id()
    debugLog("PCObserver", "onRemoveTrack kind = " + kind + ", id = " + id)
    // The reference is cleared only when the ids match. For example, removing an older video track
    // with a different id leaves the current video track in place.
    if (kind == "video" && player.currentRemoteVideoTrack != null && player.currentRemoteVideoTrack!!.id() == id) {
      player.currentRemoteVideoTrack = null
    }
    if (kind == "audio" && player.currentRemoteAudioTrack != null && player.currentRemoteAudioTrack!!.id() == id) {
      player.currentRemoteAudioTrack = null
    }
  }
}
