/*
 * Logs the events of one data channel bound to the player: buffered-amount changes, state changes
 * with the channel label, and incoming messages. For messages it logs only the number of bytes
 * remaining in the buffer, and it never decodes them.
 */
package uts.sdk.modules.xbWebrtc

import livekit.org.webrtc.DataChannel

open class PlayerDataChannelObserver (
  player: WebRtcMonitorPlayer,
  channel: DataChannel
) : DataChannel.Observer {
  open lateinit var player: WebRtcMonitorPlayer
  open lateinit var channel: DataChannel

  init {
    this.player = player
    this.channel = channel
  }

  override fun onBufferedAmountChange(previousAmount: Long) {
    // The argument is the buffered amount before the change, not the new amount.
    debugLog("DataChannelObserver", "onBufferedAmountChange = " + previousAmount)
  }

  override fun onStateChange() {
    debugLog("DataChannelObserver", "DataChannel(" + channel.label() + ") state => " + channel.state())
  }

  override fun onMessage(buffer: DataChannel.Buffer) {
    // Binary messages return early. Text messages are measured only, so their content is never
    // read here.
    if (buffer.binary) {
      debugLog("DataChannelObserver", "收到二进制消息，remaining = " + buffer.data.remaining())
      return
    }
    try {
      debugLog("DataChannelObserver", "收到文本消息，remaining = " + buffer.data.remaining())
    } catch (e: Throwable) {
      debugLog("DataChannelObserver", "解析消息失败: " + e.toString())
    }
  }
}
