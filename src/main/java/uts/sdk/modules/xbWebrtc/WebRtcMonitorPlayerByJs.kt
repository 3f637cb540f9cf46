/*
 * Exposes WebRtcMonitorPlayer's internal steps to the JS wrapper as open methods with a ByJs
 * suffix. Each one calls the inherited method of the same base name with the same arguments and
 * returns that method's result unchanged. The class adds no state, checks or type conversion of
 * its own, so any required call order, null handling and failure behavior come only from
 * WebRtcMonitorPlayer.
 */
package uts.sdk.modules.xbWebrtc

import android.graphics.Bitmap
import android.media.AudioRecord

import io.dcloud.uts.UTSArray

import java.nio.ByteBuffer

import livekit.org.webrtc.AudioTrack
import livekit.org.webrtc.DataChannel
import livekit.org.webrtc.EglBase
import livekit.org.webrtc.MediaStream
import livekit.org.webrtc.MediaStreamTrack

/**
 * 这个文件只负责给 JS 封装层补一层公开入口，实际能力都在 WebRtcMonitorPlayer 里。
 */
open class WebRtcMonitorPlayerByJs : WebRtcMonitorPlayer {
    /**
     * Passes tagId and url to the WebRtcMonitorPlayer constructor unchanged; the subclass sets up
     * nothing of its own.
     */
    constructor(tagId: String, url: String) : super(tagId, url) {}
    open fun setPlaybackOptionsByJs(enableAudio: Boolean, enableDataChannel: Boolean): Unit {
        setPlaybackOptions(enableAudio, enableDataChannel)
    }
    open fun initRendererByJs(): Unit {
        initRenderer()
    }
    open fun createCompatibleEglBaseByJs(): EglBase {
        return createCompatibleEglBase()
    }
    open fun applyRemoteAudioStateByJs(stream: MediaStream?): Boolean {
        return applyRemoteAudioState(stream)
    }
    open fun applyRemoteAudioTrackStateByJs(track: AudioTrack?): Boolean {
        return applyRemoteAudioTrackState(track)
    }
    /**
     * The connection steps (factory, peer connection, transceivers, data channel, offer) are each
     * exposed separately. Nothing here guards their sequence, so a JS call made out of order gets
     * whatever the base method does in that state.
     */
    open fun initFactoryByJs(): Unit {
        initFactory()
    }
    open fun startByJs(): Unit {
        start()
    }
    open fun createPeerConnectionByJs(): Unit {
        createPeerConnection()
    }
    open fun addRecvOnlyTransceiversByJs(): Unit {
        addRecvOnlyTransceivers()
    }
    open fun createControlDataChannelByJs(): Unit {
        createControlDataChannel()
    }
    open fun bindDataChannelByJs(channel: DataChannel): Unit {
        bindDataChannel(channel)
    }
    open fun createOfferByJs(): Unit {
        createOffer()
    }
    open fun sendOfferByJs(sdp: String): Unit {
        sendOffer(sdp)
    }
    /**
     * statusCode arrives as a Number and data as an untyped nullable value; both are forwarded
     * without inspection.
     */
    open fun handleOfferResponseByJs(statusCode: Number, data: Any?): Unit {
        handleOfferResponse(statusCode, data)
    }
    open fun bindStreamByJs(stream: MediaStream): Unit {
        bindStream(stream)
    }
    open fun bindRemoteTrackByJs(track: MediaStreamTrack?): Unit {
        bindRemoteTrack(track)
    }
    open fun makeUniqueMsidByJs(sdp: String): String {
        return makeUniqueMsid(sdp)
    }
    open fun reconnectByJs(): Unit {
        reconnect()
    }
    open fun cleanupPeerConnectionByJs(): Unit {
        cleanupPeerConnection()
    }
    open fun stopByJs(): Unit {
        stop()
    }
    open fun setRemoteAudioEnabledByJs(enabled: Boolean): Boolean {
        // Returns setRemoteAudioEnabled's Boolean result as is.
        return setRemoteAudioEnabled(enabled)
    }
    open fun sendDataMessageByJs(payload: String): Boolean {
        return sendDataMessage(payload)
    }
    open fun ptzDirectionControlByJs(command: Number): Boolean {
        return ptzDirectionControl(command)
    }
    open fun changeResolutionByJs(value: Number): Boolean {
        return changeResolution(value)
    }
    open fun sendBinaryBufferByJs(buffer: ByteBuffer): Boolean {
        return sendBinaryBuffer(buffer)
    }
    /**
     * sampleRate is a Number here, while buildTalkCaptureSampleRatesByJs and the recorder helpers
     * below take Int. JS callers must therefore match each signature, because this layer converts
     * nothing.
     */
    open fun startTalkByJs(sampleRate: Number): Boolean {
        return startTalk(sampleRate)
    }
    open fun buildTalkCaptureSampleRatesByJs(targetSampleRate: Int): UTSArray<Int> {
        return buildTalkCaptureSampleRates(targetSampleRate)
    }
    open fun stopTalkByJs(): Boolean {
        return stopTalk()
    }
    open fun stopTalkInternalByJs(): Unit {
        stopTalkInternal()
    }
    /**
     * The nullable result is passed through as is. requireAudioRecordByJs accepts such a nullable
     * recorder and, per its signature, returns a non-null AudioRecord.
     */
    open fun tryCreateAudioRecordByJs(audioSource: Int, audioSourceName: String, sampleRate: Int, bufferSize: Int): AudioRecord? {
        return tryCreateAudioRecord(audioSource, audioSourceName, sampleRate, bufferSize)
    }
    open fun requireAudioRecordByJs(recorder: AudioRecord?): AudioRecord {
        return requireAudioRecord(recorder)
    }
    open fun readTalkAudioLoopByJs(recorder: AudioRecord, readBufferSize: Int, targetSampleRate: Int, captureSampleRate: Int): Unit {
        readTalkAudioLoop(recorder, readBufferSize, targetSampleRate, captureSampleRate)
    }
    open fun flushTalkChunkByJs(encodedBuffer: ByteBuffer): Boolean {
        return flushTalkChunk(encodedBuffer)
    }
    /**
     * Forwards one sample and returns the Int result; no clamping or range check happens at this
     * layer.
     */
    open fun linearToALawByJs(sampleValue: Int): Int {
        return linearToALaw(sampleValue)
    }
    open fun captureAndSaveToGalleryByJs(): String {
        return captureAndSaveToGallery()
    }
    open fun saveBitmapToGalleryByJs(bitmap: Bitmap, fileName: String): String {
        return saveBitmapToGallery(bitmap, fileName)
    }
    open fun destroyByJs(): Unit {
        destroy()
    }
    /**
     * state is forwarded as a plain Number. changeState and onError are exposed like the other
     * methods, so JS can drive state and error reporting directly.
     */
    open fun changeStateByJs(state: Number): Unit {
        changeState(state)
    }
    open fun onErrorByJs(msg: String): Unit {
        onError(msg)
    }
}
