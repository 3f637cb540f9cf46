/*
 * Plays one remote WebRTC stream in a FrameLayout that is found by its view tag, and sends control
 * text and intercom audio to the remote side over a data channel. Construction creates the shared
 * EglBase, posts creation of the SurfaceViewRenderer to the view's thread, and builds the
 * PeerConnectionFactory. start() creates a receive-only PeerConnection, an optional "ptz-control"
 * channel and an offer; the answer comes back from an HTTP POST to sdpUrl and is applied as the
 * remote description. Remote streams or tracks are then attached to the renderer and switch the
 * state to PLAYING. Every failure goes through onError, which calls reconnect(): it tears the
 * connection down and calls start() again after reconnectDelay, up to reconnectMax attempts.
 * stop() and destroy() set flags that the reconnect and bind paths check, and they defer native
 * dispose calls with setTimeout.
 */
package uts.sdk.modules.xbWebrtc

import android.content.ContentValues
import android.graphics.Bitmap
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.view.PixelCopy
import android.view.SurfaceView
import android.widget.FrameLayout

import io.dcloud.uts.Date
import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.compareTo
import io.dcloud.uts.inc
import io.dcloud.uts.numberEquals
import io.dcloud.uts.setTimeout
import io.dcloud.uts.split
import io.dcloud.uts.substring
import io.dcloud.uts.toString

import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import livekit.org.webrtc.AudioTrack
import livekit.org.webrtc.DataChannel
import livekit.org.webrtc.DefaultVideoDecoderFactory
import livekit.org.webrtc.DefaultVideoEncoderFactory
import livekit.org.webrtc.EglBase
import livekit.org.webrtc.MediaConstraints
import livekit.org.webrtc.MediaStream
import livekit.org.webrtc.MediaStreamTrack
import livekit.org.webrtc.PeerConnection
import livekit.org.webrtc.PeerConnectionFactory
import livekit.org.webrtc.RendererCommon
import livekit.org.webrtc.RtpTransceiver
import livekit.org.webrtc.SessionDescription
import livekit.org.webrtc.SurfaceViewRenderer
import livekit.org.webrtc.VideoTrack

import org.json.JSONObject

import uts.sdk.modules.DCloudUniNetwork.NetworkManager
import uts.sdk.modules.DCloudUniNetwork.RequestFail
import uts.sdk.modules.DCloudUniNetwork.RequestNetworkListener
import uts.sdk.modules.DCloudUniNetwork.RequestOptions
import uts.sdk.modules.DCloudUniNetwork.RequestSuccess

/**
 * tagId must match the tag of a FrameLayout under the activity's content view, and url is the HTTP
 * endpoint that receives the SDP offer.
 */
open class WebRtcMonitorPlayer(tagId: String, url: String) {
	/**
	 * Takes effect only for connections created by later start() calls, because the audio
	 * transceiver and the data channel are chosen inside start(); it also resets the audio switch
	 * to match enableAudio.
	 */
	fun setPlaybackOptions(enableAudio: Boolean, enableDataChannel: Boolean) {
		this.enableAudio = enableAudio;
		this.enableDataChannel = enableDataChannel;
		this.isRemoteAudioEnabled = enableAudio;

		debugLog("setPlaybackOptions", "enableAudio = ${enableAudio}, enableDataChannel = ${enableDataChannel}");
	}

	/**
	 * When false, no audio transceiver is added and setRemoteAudioEnabled refuses to turn audio
	 * on.
	 */
	var enableAudio: Boolean = true
	/**
	 * When false, start() skips the local channel and bindDataChannel closes any channel it is
	 * given.
	 */
	var enableDataChannel: Boolean = true

	// ===== Native 相关 =====
	var peerFactory: PeerConnectionFactory? = null
	var peerConnection: PeerConnection? = null
	var dataChannel: DataChannel? = null
	var renderer: SurfaceViewRenderer? = null
	/**
	 * Shared EGL context: the renderer and both video codec factories are built from it, so it
	 * must exist before initFactory runs.
	 */
	var eglBase: EglBase? = null
	var frameLayout: FrameLayout? = null

	// ===== 远端媒体流 =====
	var currentRemoteStream: MediaStream? = null
	var currentRemoteVideoTrack: VideoTrack? = null
	var currentRemoteAudioTrack: AudioTrack? = null
	/**
	 * Owned by the intercom: set by startTalk and cleared and released only through
	 * stopTalkInternal.
	 */
	var talkAudioRecord: AudioRecord? = null
	var talkThread: Thread? = null
	/**
	 * Target rate of the encoded intercom audio, either 8000 or 16000; talkCaptureSampleRate may
	 * be a higher multiple that the loop downsamples from.
	 */
	var talkSampleRate: Number = 8000
	var talkCaptureSampleRate: Int = 8000
	/**
	 * The capture loop keeps running only while this is true, so clearing it is how the talk
	 * thread is told to stop.
	 */
	var isIntercomEnabled: Boolean = false

	// 当前远端音频播放开关。创建播放器时默认开启。
	var isRemoteAudioEnabled: Boolean = true

	// ===== 播放器状态 =====
	lateinit var sdpUrl: String
	var playerTagId = ""
	/**
	 * Holds one of the PLAYER_STATE_* values and is changed only through changeState, which also
	 * notifies onStateChanged.
	 */
	var state: Number = PLAYER_STATE_IDLE
	/**
	 * Set by stop() and cleared by start(); while it is true, onError, reconnect and bindStream do
	 * nothing.
	 */
	var isStoppedByUser = false
	var isDestroyed = false
	var reconnectDelay: Number = 3000
	var reconnectMax: Number = 10
	/**
	 * Counts reconnect attempts since the last successful video bind; bindStream and
	 * bindRemoteTrack reset it to 0.
	 */
	var reconnectCount: Number = 0
	var isReconnecting = false

	// ===== 回调 =====
	var onStateChanged: ((Number) -> Unit)? = null
	/**
	 * Called with the error text from onError, and called once more with a limit message when
	 * reconnect gives up.
	 */
	var onErrorCallback: ((String) -> Unit)? = null

	// renderer 还未 attach 时先缓存 stream，等 renderer 准备好后再绑定。
	var pendingStream: MediaStream? = null

	/**
	 * 构造函数。
	 * 在类的初始化块中，先获取 activity，
	 * 然后按 tag 找到用来承载渲染器的 FrameLayout，
	 * 接着初始化渲染器，最后初始化工厂。
	 */
	init {
		// The !! throw, failing construction, if there is no activity or no FrameLayout with this
		// tag under the content view.
		this.frameLayout = UTSAndroid.getUniActivity()!!
				.getWindow().getDecorView().findViewById<FrameLayout>(android.R.id.content)!!.findViewWithTag<FrameLayout>(tagId)!!
		// An empty url is only logged below; sendOffer will still POST to it, and the failure is
		// then handled by onError.
		this.sdpUrl = url;
		this.playerTagId = tagId;
		// At this point enableAudio still holds its initializer value true, because
		// setPlaybackOptions can only be called after construction.
		this.isRemoteAudioEnabled = enableAudio

		debugLog("constructor", "创建播放器实例，url = [$url], enableAudio = $enableAudio, enableDataChannel = $enableDataChannel");

		if (url.length == 0) {
			debugLog("constructor", "警告：传入的 sdpUrl 为空")
		}

		// 初始化渲染器
		initRenderer()

		// 初始化工厂
		initFactory()
	}



	/**
	 * 初始化渲染器。默认这里创建的是原生的 SurfaceViewRenderer。
	 * 1. 在当前线程创建 EglBase；
	 * 2. 再切回主线程创建 SurfaceViewRenderer 并 init。
	 */
	fun initRenderer() {
		// Creates the EglBase right away, but the renderer only later on the frameLayout's thread,
		// so renderer stays null until that posted block runs.
		debugLog("initRenderer", "开始初始化渲染器")

		try {
			// 先在当前线程创建 EglBase，避免子线程里去碰 View 对象。
			// EglBase 的创建方式由 createCompatibleEglBase 依次兜底。
			eglBase = this.createCompatibleEglBase()

			debugLog("initRenderer", "EglBase 创建成功")
		} catch (error: Throwable) {
			debugLog("initRenderer", "EglBase 创建失败: ${error.toString()}")
			// eglBase stays null here, so the eglBase!! in initFactory throws and the constructor
			// fails as well.
			return
		}

		// Android View 相关操作必须回到主线程执行，
		// 这里用 post 保证在当前 View 真正挂到窗口后再初始化 renderer。
		this.frameLayout!!.post(Runnable {
			try {
				val activity = UTSAndroid.getUniActivity()!!

				// 在主线程创建渲染器。
				val renderer = SurfaceViewRenderer(activity)
				// Using the same EGL context as the decoder factory lets decoded frames be drawn
				// without a copy to another context.
				renderer.init(eglBase!!.getEglBaseContext(), null)

				// 设置视频填充方式和基础属性。
				// 保持完整内容显示，优先避免裁切。
				renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
				renderer.setEnableHardwareScaler(true)
				renderer.setMirror(false)

				// 使用原生容器 FrameLayout 承载视图。
				this.frameLayout!!.addView(renderer)
				// Assigned only after addView succeeds, so a non-null renderer is always attached
				// to the container.
				this.renderer = renderer

				debugLog("initRenderer", "渲染器绑定到原生视图成功")

				// 如果在 renderer 还没 attach 完成时就已经收到 remote stream，
				// 这里补一次绑定，避免“有流但黑屏”。
				if (pendingStream != null) {
					// Clears pendingStream before bindStream runs, so a stream is replayed once
					// only and bindStream can cache it again if needed.
					val pending = pendingStream
					pendingStream = null
					this.bindStream(pending!!)
				}
			} catch (error: Throwable) {
				// After a failure here renderer stays null, so later streams are only cached in
				// pendingStream and are never displayed.
				debugLog("initRenderer", "主线程初始化渲染器失败: ${error.toString()}")
			}
		})
	}

	/**
	 * 兼容不同版本的 WebRTC SDK 下获取 EglBase 的方式。
	 * 这里会依次尝试：
	 * 1. `EglBase.create()`
	 * 2. `livekit.org.webrtc.EglBase.create()` 的反射调用
	 * 3. `livekit.org.webrtc.EglBase$-CC.create()` 的反射调用
	 */
	fun createCompatibleEglBase(): EglBase {
		// Tries three creation routes in order and returns the first instance it gets; a null
		// result from a reflective call falls through to the next route.
		try {
			debugLog("initRenderer", "尝试直接调用 EglBase.create()")
			return EglBase.create()
		} catch (error: Throwable) {
			debugLog("initRenderer", "EglBase.create() 失败: ${error.toString()}")
		}

		try {
			debugLog("initRenderer", "尝试反射调用 livekit.org.webrtc.EglBase.create()")
			val eglBaseClass = Class.forName("livekit.org.webrtc.EglBase") as Class<Any>
			val createMethod = eglBaseClass.getMethod("create")
			val instance = createMethod.invoke(null)
			if (instance != null) {
				return instance as EglBase
			}
		} catch (error: Throwable) {
			debugLog("initRenderer", "反射调用 EglBase.create() 失败: ${error.toString()}")
		}

		try {
			debugLog("initRenderer", "尝试反射调用 livekit.org.webrtc.EglBase\$-CC.create()")
			val eglBaseCompanionClass = Class.forName("livekit.org.webrtc.EglBase\$-CC") as Class<Any>
			val createMethod = eglBaseCompanionClass.getMethod("create")
			val instance = createMethod.invoke(null)
			if (instance != null) {
				return instance as EglBase
			}
		} catch (error: Throwable) {
			debugLog("initRenderer", "反射调用 EglBase\$-CC.create() 失败: ${error.toString()}")
		}

		// Thrown only after all three attempts have failed; initRenderer catches it.
		throw UTSError("所有 EglBase 创建方式都不可用")
	}

	/**
	 * Applies isRemoteAudioEnabled to every audio track of the stream; returns false only for a
	 * null stream or one with no audio tracks, and true even when some setEnabled calls threw.
	 */
	fun applyRemoteAudioState(stream: MediaStream?): Boolean {
		if (stream == null) {
			debugLog("applyRemoteAudioState", "stream 为空，跳过音频状态设置")
			return false
		}

		if (stream.audioTracks.size <= 0) {
			debugLog("applyRemoteAudioState", "流中没有 audioTracks")
			return false
		}

		// 逐个设置流中所有音频轨的开关状态。
		for (i in 0 until stream.audioTracks.size) {
			try {
				stream.audioTracks[i].setEnabled(this.isRemoteAudioEnabled)
				debugLog("applyRemoteAudioState", "音频轨状态已更新，index = ${i}, enabled = ${this.isRemoteAudioEnabled}")
			} catch (error: Throwable) {
				debugLog("applyRemoteAudioState", "设置音频轨状态失败，index = ${i}, error = ${error.toString()}")
			}
		}

		return true
	}

	/**
	 * The single-track version of applyRemoteAudioState, used for tracks delivered on their own
	 * through bindRemoteTrack.
	 */
	fun applyRemoteAudioTrackState(audioTrack: AudioTrack?): Boolean {
		if (audioTrack == null) {
			debugLog("applyRemoteAudioTrackState", "audioTrack 为空，跳过音频状态设置")
			return false
		}

		try {
			audioTrack.setEnabled(this.isRemoteAudioEnabled);
			debugLog("applyRemoteAudioTrackState", "音频轨状态已更新，enabled = ${this.isRemoteAudioEnabled}");
			return true
		} catch (error: Throwable) {
			debugLog("applyRemoteAudioTrackState", "设置音频轨状态失败: ${error.toString()}")
			return false
		}
	}


	/**
	 * 初始化工厂。负责设置工厂的编码/解码器工厂，并创建 PeerConnectionFactory 实例。
	 * 1. 获取应用上下文。
	 * 2. 构造 InitializationOptions 并初始化工厂。
	 * 3. 使用 Builder 设置视频编码/解码工厂，使用之前创建的 eglBase 上下文。
	 * 4. 最终创建 peerFactory。
	 */
	fun initFactory() {
		// Runs on every construction and uses eglBase, which must have been set by initRenderer
		// just before.
		debugLog("initFactory", "开始初始化 PeerConnectionFactory")

		// 获取应用上下文，供媒体管线初始化使用。
		val context = UTSAndroid.getAppContext()

		// 初始化 PeerConnectionFactory
		debugLog("initFactory", "开始初始化 1")
		val initOptions = PeerConnectionFactory.InitializationOptions.builder(context)
				.setEnableInternalTracer(true)
				.createInitializationOptions()
		debugLog("initFactory", "开始初始化 2")

		// Global one-time setup of the native library; it is called again each time a player is
		// created.
		PeerConnectionFactory.initialize(initOptions)
		debugLog("initFactory", "开始初始化 3")

		// In the standard WebRTC API the two true flags turn on the Intel VP8 encoder and the
		// H.264 High profile.
		this.peerFactory = PeerConnectionFactory.builder()
				.setVideoEncoderFactory(DefaultVideoEncoderFactory(eglBase!!.getEglBaseContext(), true, true))
				.setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBase!!.getEglBaseContext()))
				.createPeerConnectionFactory()

		debugLog("initFactory", "PeerConnectionFactory 初始化完成")
	}

	// ===== 流程方法：start -> createPeerConnection -> createControlDataChannel -> createOffer -> setRemote =====

	/**
	 * 开始视频播放流程。步骤概述：
	 * 1. 检查已销毁状态并尝试清理旧连接。
	 * 2. 更新播放器状态为 CONNECTING。
	 * 3. 调用 createPeerConnection() 创建 native 的 PeerConnection。
	 * 4. 调用 addRecvOnlyTransceivers() 添加仅接收的媒体 transceiver（video（, audio）。
	 * 5. 调用 createControlDataChannel() 创建控制数据通道（例如 ptz-control）。
	 * 6. 调用 createOffer() 创建 Offer 并通过 HTTP 发送给信令服务器。
	 * 7. 任何异常通过 onError() 统一处理。
	 */
	fun start() {
		// Ignored once destroyed and while the state is CONNECTING; during RECONNECTING it goes
		// ahead, which is how the delayed call from reconnect() restarts the connection.
		debugLog("start", "调用 start，当前 state = ${state.toString(10)}")

		// 已销毁不再允许启动。
		if (isDestroyed) {
			debugLog("start", "已 destroy，忽略 start")
			return
		}

		// 避免重复建连接。如果当前正在连接，忽略重复 start 调用。
		if (numberEquals(this.state, PLAYER_STATE_CONNECTING)) {
			debugLog("start", "已经在连接中，忽略重复 start")
			return
		}

		// 标记未被用户停止，允许重连。
		this.isStoppedByUser = false

		// 在启动前先清理 peerconnection，保证本地 native 状态干净。
		this.cleanupPeerConnection()

		// 更新状态为正在连接。
		this.changeState(PLAYER_STATE_CONNECTING)

		// The state is already CONNECTING here, so an exception goes to onError, which reports it
		// and schedules a reconnect.
		try {
			// 创建 native peerConnection。
			createPeerConnection()

			// 添加仅接收 transceiver（视频 / 音频）。
			addRecvOnlyTransceivers()

			// 根据开关决定是否创建本地 DataChannel，
			// 避免在播放纯音视频时提前创建多余的 SCTP 通道。
			if (this.enableDataChannel) {
				// Must run before createOffer so that the SCTP section for the channel appears in
				// the offer.
				createControlDataChannel()
			}

			// 创建 offer，offer 的创建与发送在后续方法中处理。
			createOffer()
		} catch (error: Throwable) {
			// 统一错误回调。
			onError("启动失败: ${error.toString()}")
		}
	}

	/**
	 * 创建 PeerConnection。
	 * 负责配置 ICE servers、RTCConfiguration、SDP semantics（Unified Plan）以及注册 observer。
	 * Observer 的实现类为 PCObserver。
	 */
	fun createPeerConnection() {
		// Builds a Unified Plan configuration with one STUN server; PCObserver gets a reference to
		// this player for its callbacks.
		debugLog("createPeerConnection", "开始创建 PeerConnection")

		// ICE servers，使用 Google 公共 STUN。
		val iceServers = ArrayList<PeerConnection.IceServer>()
		iceServers.add(PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer())
		val config = PeerConnection.RTCConfiguration(iceServers)

		// 使用 Unified Plan 语义，以支持多轨并兼容常见接收场景。
		config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN

		// 构造 observer，在 PCObserver 中处理 candidate / add stream / data channel 等回调。
		val observer = PCObserver(this)

		// 创建 PeerConnection 实例。
		this.peerConnection = this.peerFactory!!.createPeerConnection(config, observer)
		// A null result is turned into an exception so that start() reports it through onError.
		if (this.peerConnection == null) {
			throw UTSError("createPeerConnection 返回空")
		}

		debugLog("createPeerConnection", "PeerConnection 创建成功")
	}

	/**
	 * 添加仅接收的 transceiver。
	 * 在 Unified Plan 下，通常对接收远端媒体的场景使用 transceiver 并设置方向为 RECV_ONLY。
	 * 这些 transceiver 的存在用于在发送 offer 时声明期望接收的媒体类型。
	 */
	fun addRecvOnlyTransceivers() {
		// Always asks for one video stream; audio is added only when enableAudio is true, so with
		// audio off the offer has no audio section at all.
		if (this.peerConnection === null) {
			// 如果 peerConnection 未初始化，直接返回（防止空指针）。
			return
		}

		debugLog("addRecvOnlyTransceivers", "开始添加 recvonly transceiver")

		// 添加视频 recvonly transceiver。
		this.peerConnection!!.addTransceiver(
			MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
			RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY)
		)

		// 仅在启用音频时添加音频 recvonly transceiver。
		if (this.enableAudio) {
			// Reads enableAudio at start time, so a setPlaybackOptions call made after start has
			// no effect until the next start.
			this.peerConnection!!.addTransceiver(
				MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO,
				RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY)
			)
		}

		debugLog("addRecvOnlyTransceivers", "recvonly transceiver 添加完成")
	}

	/**
	 * 创建控制用的 DataChannel，并将其交给 bindDataChannel 处理注册逻辑。
	 * 异常会被捕获并记录日志。
	 */
	fun createControlDataChannel() {
		// Both guards return quietly because start() already handled the flag and a missing
		// connection; any failure is only logged and does not stop start().
		if (!this.enableDataChannel) {
			debugLog("createDataChannel", "当前播放器未启用数据通道")
			return
		}

		if (this.peerConnection === null) {
			debugLog("createDataChannel", "PeerConnection 为空，无法创建数据通道")
			return
		}

		try {
			// DataChannel Init 配置：有序且使用 sctp 协议。
			// ptz-control 是发送给设备的控制通道。
			val dataChannelInit = DataChannel.Init()
			// Ordered delivery is used so that control messages and intercom audio chunks reach
			// the other side in the order they were sent.
			dataChannelInit.ordered = true
			dataChannelInit.protocol = "sctp"

			// 向 native 创建数据通道，常用于本端发控制消息。
			val channel = this.peerConnection!!.createDataChannel("ptz-control", dataChannelInit)
			// A null channel leaves dataChannel unset, so sendDataMessage and startTalk will later
			// report that no channel is available.
			if (channel == null) {
				debugLog("createDataChannel", "createDataChannel 返回空")
				return
			}

			// 将新创建的 channel 绑定到播放器（注册 observer 并保存引用）。
			this.bindDataChannel(channel)

			debugLog("createDataChannel", "本地 DataChannel 已创建: ${channel.label()}")
		} catch (error: Throwable) {
			debugLog("createDataChannel", "DataChannel 创建失败: ${error.toString()}")
		}
	}

	/**
	 * 将 native DataChannel 绑定到播放器逻辑。
	 * 负责在关闭未使用的 DataChannel、保存引用并注册原生 Observer（通过 PlayerDataChannelObserver 转发日志）。
	 */
	fun bindDataChannel(channel: DataChannel) {
		// 如果当前播放器未启用数据通道，则直接关闭传入的通道，避免占用资源。
		if (!this.enableDataChannel) {
			// Handles any channel it is given, local or remote; while data channels are disabled
			// the channel is closed and never stored.
			debugLog("bindDataChannel", "当前播放器未启用数据通道，忽略远端通道: ${channel.label()}")
			try {
				channel.close()
			} catch (e: Throwable) {
				debugLog("bindDataChannel", "关闭未使用 DataChannel 失败: ${e.toString()}")
			}
			return
		}

		// 若已有旧 DataChannel，先注销其 observer，防止重复回调或内存泄漏。
		try {
			// The previous channel is only unregistered here, not closed; it is closed only when
			// cleanupPeerConnection runs.
			this.dataChannel?.unregisterObserver()
		} catch (e: Throwable) {
			debugLog("bindDataChannel", "旧 DataChannel unregisterObserver 失败: ${e.toString()}")
		}

		// 保存引用以便后续发送、关闭或查询状态使用。
		this.dataChannel = channel

		// 注册原生 DataChannel 的回调，使用 PlayerDataChannelObserver 转发事件。
		channel.registerObserver(PlayerDataChannelObserver(this, channel))

		// From this point sendDataMessage and sendBinaryBuffer use this channel, once its state is
		// OPEN.
		debugLog("bindDataChannel", "DataChannel 已绑定: ${channel.label()}")
	}

	/**
	 * 创建 WebRTC Offer。
	 * 使用 MediaConstraints 并调用 peerConnection.createOffer 并传入 OfferObserver，后续在 OfferObserver 成功回调中发送 SDP。
	 */
	fun createOffer() {
		// PeerConnection 必须存在才能创建 Offer。
		if (this.peerConnection === null) {
			// Failing here goes through onError and so schedules a reconnect, just as a failure
			// inside start() does.
			this.onError("PeerConnection 未初始化")
			return
		}

		debugLog("createOffer", "开始创建 Offer")

		// 使用空的 MediaConstraints，实际协商由 transceiver 决定。
		val constraints = MediaConstraints()

		// 创建 Offer，回调由 OfferObserver 处理（成功会触发发送流程）。
		this.peerConnection!!.createOffer(OfferObserver(this), constraints)
	}

	/**
	 * 将本地 SDP（offer）发送到信令服务器（HTTP POST）。
	 * 构造 RequestOptions，使用 TypeToken 获取响应类型信息，最后调用 NetworkManager.request 发起请求，并在 success 中交给 handleOfferResponse 处理返回内容。
	 */
	fun sendOffer(sdp: String) {
		try {
			// The raw SDP text is the body of the POST; the response reaches handleOfferResponse
			// through the success callback, and request-level failures reach onError.
			debugLog("sendOffer", "开始发送 Offer，SDP 长度 = ${sdp.length}")
			debugLog("sendOffer", "HTTP POST -> $sdpUrl")

			// Both values are passed to RequestNetworkListener, which uses them to describe the
			// response type.
			val type = SendOfferRequestToken1().getType()
			val name = SendOfferRequestToken2().getRawType()!!.getName()

			val options = RequestOptions<Any>(
				url = sdpUrl,
				data = sdp,
				// 发送纯文本 SDP 时使用 text/plain + charset=utf-8。
				header = _uO("Content-Type" to "text/plain; charset=utf-8"),
				method = "POST",
				success = fun(ok: RequestSuccess<Any>) {
					// 网络请求成功回调，进一步解析返回内容并设置为远端 SDP。
					this.handleOfferResponse(ok.statusCode, ok.data);
				},
				fail = fun(err: RequestFail) {
					// 请求层失败，统一汇总为 onError
					debugLog("HttpRequest", "onFailure = ${JSON.stringify(err)}");
					this.onError("HTTP请求失败: ${JSON.stringify(err)}")
				}
			)

			// Starts an asynchronous request, so this method returns before any answer arrives.
			NetworkManager.getInstance()
					.request(
							options,
							RequestNetworkListener(
								options,
								type,
								name)
					)
		} catch (error: Throwable) {
			// Catches errors raised while the request is being built or submitted, not failures
			// reported later by the callbacks.
			onError("发送 Offer 失败: ${error.toString()}")
		}
	}

	/**
	 * 处理 SDP 发送的 HTTP 回调。
	 * 校验返回码与响应体，支持解析返回 JSON（包含 sdp 字段)或直接返回 SDP 文本，
	 * 再通过 makeUniqueMsid 对 SDP 做兼容处理后调用 setRemoteDescription。
	 */
	fun handleOfferResponse(statusCode: Number, data: Any?) {
		try {
			// Only 2xx responses are accepted; the body may be JSON with an sdp field or the SDP
			// text itself, and the result is applied as an ANSWER.
			debugLog("HttpRequest", "收到 HTTP 响应，code = ${statusCode.toString(10)}")

			// 非 2xx 视为错误并调用 onError 处理（触发重连/上报）。
			if (statusCode < 200 || statusCode >= 300) {
				// For example a 404 gives "服务器返回错误: 404", which leads to a reconnect; a 204 passes
				// this check but then stops at the empty-body check below.
				this.onError("服务器返回错误: ${statusCode.toString(10)}")
				return
			}

			// 服务器返回内容，可能为 JSON 字符串或直接为 SDP 文本。
			// 将 data 规范化为字符串
			var text = ""

			// A non-string body, such as an already-parsed object, is serialized back to JSON text
			// so that it can be parsed below.
			if (UTSAndroid.`typeof`(data) == "string") {
				text = data as String
			} else if (data !== null) {
				text = JSON.stringify(data)
			}

			debugLog("HttpRequest", "响应文本长度 = ${text.length}")

			// A null body gives empty text and so goes to onError.
			if (text.length == 0) {
				this.onError("响应内容为空")
				return
			}

			// 优先尝试解析为 JSON，只取字符串形式的 sdp 字段。
			var sdp = ""
			try {
				// Plain SDP text starts with "v=" and is not valid JSON, so the constructor throws
				// and the catch below keeps sdp empty.
				val json = JSONObject(text)
				if (json.has("sdp")) {
					sdp = json.getString("sdp")
					debugLog("HttpRequest", "从 JSON 中提取到 sdp，长度 = ${sdp.length}")
				} else {
					debugLog("HttpRequest", "JSON 中没有 sdp 字段")
				}
			} catch (_: Throwable) {
				debugLog("HttpRequest", "响应不是 JSON，按纯文本 SDP 处理")
			}

			// JSON 未提供 sdp 时，回退为直接把响应文本当成 SDP。
			if (sdp.length == 0) {
				debugLog("HttpRequest", "直接使用响应文本作为 SDP")
				// Also covers JSON that has no sdp field, so that JSON text itself is passed on as
				// the SDP.
				sdp = text
			}

			if (sdp.length == 0) {
				this.onError("响应中没有有效的 SDP")
				return
			}

			// 兼容处理 SDP（msid 唯一化）。
			sdp = this.makeUniqueMsid(sdp)

			// 构造 SessionDescription（ANSWER）。
			val desc = SessionDescription(SessionDescription.Type.ANSWER, sdp)

			// 设置远端描述（RemoteDescription）。
			debugLog("HttpRequest", "准备 setRemoteDescription")
			// The connection can be gone when the HTTP reply arrives after stop() or a cleanup,
			// because cleanupPeerConnection sets it to null.
			if (this.peerConnection == null) {
				this.onError("setRemoteDescription 时 peerConnection 已释放");
			} else {
				this.peerConnection!!.setRemoteDescription(
					RemoteSdpObserver(
						this
					),
					desc
				)
			}
		} catch (error: Throwable) {
			// Errors here, including ones thrown by makeUniqueMsid, also lead to a reconnect
			// through onError.
			this.onError("解析/设置远端 SDP 失败: ${error.toString()}")
		}
	}

	/**
	 * 将远端 MediaStream 绑定到渲染器。
	 * 若 renderer 尚未初始化，会把 stream 缓存到 pendingStream，等待稍后 attach 后再绑定。
	 * 绑定视频轨后将播放器状态置为 PLAYING 并重置重连计数。
	 */
	fun bindStream(stream: MediaStream) {
		// Sets the audio state before checking the renderer, so a cached stream already plays or
		// mutes audio as configured.
		debugLog("bindStream", "收到远端流，id = ${stream.id}")

		// Streams that arrive after stop() or destroy() are dropped, so they cannot switch the
		// state back to PLAYING.
		if (isDestroyed || isStoppedByUser) {
			debugLog("bindStream", "当前处于 destroy/stop 状态，忽略流绑定")
			return
		}

		// Stored even when no renderer exists yet, so setRemoteAudioEnabled can reach its audio
		// tracks.
		this.currentRemoteStream = stream
		this.applyRemoteAudioState(stream)

		// renderer 还没 attach 成功时，先缓存远端流，
		// 等主线程里的 renderer init 完成后再补绑定。
		if (this.renderer == null) {
			debugLog("bindStream", "renderer 为空，无法绑定流")
			// Only the latest stream is kept; an earlier cached stream is replaced.
			pendingStream = stream
			return
		}

		// 取出第一路视频绑定到 renderer。
		// 音频轨是否播放由 setRemoteAudioEnabled / applyRemoteAudioState 控制。
		if (stream.videoTracks.isEmpty()) {
			debugLog("bindStream", "流中没有 videoTracks")
			return
		}

		// Only the first video track is shown; any other video tracks are ignored.
		val videoTrack = stream.videoTracks.first<VideoTrack>()
		videoTrack.addSink(this.renderer!!)

		debugLog("bindStream", "视频轨绑定 renderer 成功")

		// 画面正式出来后重置重连计数器并切换状态。
		this.reconnectCount = 0;
		this.isReconnecting = false;

		this.changeState(PLAYER_STATE_PLAYING)
	}

	/**
	 * Handles tracks delivered one at a time: video goes to the renderer, audio gets the current
	 * switch, and other kinds are logged and ignored.
	 */
	fun bindRemoteTrack(track: MediaStreamTrack?) {
		if (track == null) {
			debugLog("bindRemoteTrack", "track 为空");
			return;
		}

		val kind = track.kind();
		debugLog("bindRemoteTrack", "收到远端轨道 kind = ${kind}, id = ${track.id()}");

		if (kind == "video") {
			// Unlike bindStream, this path does not check isDestroyed or isStoppedByUser before
			// switching to PLAYING.
			val videoTrack = track as VideoTrack;
			this.currentRemoteVideoTrack = videoTrack;

			if (this.renderer == null) {
				debugLog("bindRemoteTrack", "renderer 为空，暂时无法绑定 videoTrack");
				return;
			}

			videoTrack.addSink(this.renderer!!);
			debugLog("bindRemoteTrack", "videoTrack 绑定 renderer 成功");

			this.reconnectCount = 0;
			this.isReconnecting = false;
			this.changeState(PLAYER_STATE_PLAYING);
			return;
		}

		if (kind == "audio") {
			// Stored so that later setRemoteAudioEnabled calls can reach this track when no whole
			// stream was bound.
			val audioTrack = track as AudioTrack;
			this.currentRemoteAudioTrack = audioTrack;
			this.applyRemoteAudioTrackState(audioTrack);
			return;
		}

		debugLog("bindRemoteTrack", "忽略未知轨道 kind = ${kind}");
	}

	/**
	 * 处理 SDP 中的 msid，使其在本地解码时保持唯一（兼容某些编解码情况）。
	 * 该方法对原始 SDP 文本进行逐行处理，若同一 a=msid 出现多次则为重复项追加后缀以区分。
	 */
	fun makeUniqueMsid(sdp: String): String {
		// Works line by line: the first time a value follows "a=msid:" it is kept and given the
		// next number, and any later repeat gets "-" plus that number added.
		debugLog("makeUniqueMsid", "处理 SDP 中的 msid，长度 = ${sdp.length}")

		// Splits on CRLF only, so an SDP using bare LF becomes a single line, and only that line
		// can be rewritten.
		val lines = sdp.split("\r\n")
		val msidCount = Map<String, Number>()
		val result = UTSArray<String>()
		// 每个首次出现的 msid 依次分配的序号。
		var index: Number = 1

		for (line in lines) {
			if (line.startsWith("a=msid:")) {
				// 7 is the length of the "a=msid:" prefix, so msid is the rest of the line.
				val msid = line.substring(7)

				if (!msidCount.has(msid)) {
					msidCount.set(msid, index)
					index = index.inc()
					result.push(line);
				} else {
					// Example: two "a=msid:s v" lines and then "a=msid:s a" give "a=msid:s v",
					// "a=msid:s v-1", "a=msid:s a", because "s v" got 1 and "s a" got 2.
					val count = msidCount.get(msid)!!;

					// 重复的 msid 追加该 msid 首次出现时分配的序号作为后缀。
					result.push("a=msid:" + msid + "-" + count.toString(10));
				}
			} else {
				result.push(line);
			}
		}

		// Joins with the same CRLF, so the line count and the order of lines are unchanged.
		return result.join("\r\n");
	}

	/**
	 * 触发重连流程。流程：
	 * - 检查是否已销毁或被用户停止，若是则不重连。
	 * - 若已在重连中则忽略重复请求。
	 * - 递增 reconnectCount 并判断是否超过 reconnectMax：若超过则设置状态为 ERROR 并通过回调报告。
	 * - 否则标记 reconnecting，切换到 RECONNECTING 状态，调用 cleanupPeerConnection() 清理本端 PeerConnection。
	 * - 通过 setTimeout 在 reconnectDelay 后尝试重新调用 start()（实现延时重连）。
	 */
	fun reconnect() {
		// Reached from onError; it tears down the current connection now and calls start() after
		// reconnectDelay milliseconds.
		debugLog("reconnect", "触发重连，当前次数 = ${this.reconnectCount.toString(10)}")

		// 若已显式销毁 则放弃重连。
		if (this.isDestroyed) {
			debugLog("reconnect", "已 destroy，取消重连")
			return
		}

		// 用户主动 stop 不重连。
		if (this.isStoppedByUser) {
			debugLog("reconnect", "用户主动 stop，取消重连")
			return
		}

		// 避免重复并发触发重连操作。
		if (this.isReconnecting) {
			debugLog("reconnect", "已经在重连中，忽略")
			return
		}

		// 递增重连次数并检测是否超过上限。
		this.reconnectCount = this.reconnectCount.inc()
		// With reconnectMax 10, calls 1 to 10 schedule a restart and call 11 moves to ERROR; the
		// counter is not reset here, so a later call also fails until a video bind resets it.
		if (this.reconnectCount > this.reconnectMax) {
			debugLog("reconnect", "超过最大重连次数")
			this.changeState(PLAYER_STATE_ERROR)

			// onError has already passed its own message to this callback, so on the final failure
			// the callback is called twice.
			this.onErrorCallback?.invoke("重连次数超过上限")
			return
		}

		// This flag blocks further reconnect calls until the delayed start, bindStream,
		// bindRemoteTrack or stop clears it.
		this.isReconnecting = true
		this.changeState(PLAYER_STATE_RECONNECTING)

		// 清理旧的 peerconnection 环境，准备重新连接。
		this.cleanupPeerConnection()

		debugLog("reconnect", "将在 ${this.reconnectDelay.toString(10)}ms 后重新 start")

		// 延时后重新启动流程。
		setTimeout(fun() {
			// A stop() during the delay clears isReconnecting but does not cancel this timer;
			// start() then clears isStoppedByUser again.
			if (this.isDestroyed) {
				return;
			}

			this.isReconnecting = false;
			this.start();
		}, this.reconnectDelay);
	}

	/**
	 * 清理 peerconnection 相关资源。步骤：
	 * - 停止对讲录音，中断采集线程。
	 * - 尝试注销 dataChannel 的 observer 并关闭数据通道。
	 * - 尝试关闭 peerConnection 并将引用设为 null。
	 * - 在回调栈退出后 dispose DataChannel 与 PeerConnection。
	 * 注意此处对所有关闭操作均使用 try/catch 隔离异常。
	 */
	fun cleanupPeerConnection() {
		// Stops intercom first, then closes and unlinks the data channel and the connection;
		// native dispose is deferred with old references captured before the fields are cleared.
		debugLog("cleanupPeerConnection", "清理 PeerConnection")
		// These captures are what the deferred dispose uses, because the fields are set to null
		// below.
		val oldChannel = this.dataChannel
		val oldConnection = this.peerConnection

		// 停止对讲录音。
		this.stopTalkInternal();

		// stopTalkInternal runs first so that the talk thread stops sending audio before the
		// channel it uses is closed.
		try {
			this.dataChannel?.unregisterObserver();
		} catch (error: Throwable) {
			debugLog("cleanupPeerConnection", "unregisterObserver error: ${error.toString()}");
		}

		try {
			this.dataChannel?.close();
			debugLog("cleanupPeerConnection", "DataChannel 已关闭");
		} catch (error: Throwable) {
			debugLog("cleanupPeerConnection", "close DataChannel error: ${error.toString()}");
		}

		// Cleared even when close threw, so no later send or startTalk uses the old channel.
		this.dataChannel = null;

		try {
			this.peerConnection?.close();
			debugLog("cleanupPeerConnection", "PeerConnection 已关闭");
		} catch (error: Throwable) {
			debugLog("cleanupPeerConnection", "close error: ${error.toString()}");
		}

		this.peerConnection = null;

		// dispose() may not run inside an observer callback (reconnect() gets here from PCObserver),
		// so the native objects are freed once the stack unwinds.
		setTimeout(fun() {
			try {
				oldChannel?.dispose()
				oldConnection?.dispose()
			} catch (error: Throwable) {
				debugLog("cleanupPeerConnection", "dispose error: ${error.toString()}")
			}
		}, 0)
	}

	// ===== 对外 API =====

	/**
	 * 请求停止播放。
	 * 行为：标记 isStoppedByUser（阻止后续重连），清理 peerconnection，重置 reconnecting 标志，清空缓存的 stream 引用并将状态置为 IDLE。
	 */
	fun stop() {
		// Moves to IDLE and drops all remote media references; start() can be called again
		// afterwards because it clears isStoppedByUser.
		debugLog("stop", "停止播放")

		// 将标记为用户主动停止，后续 reconnect 将被跳过。
		this.isStoppedByUser = true

		// 清理 native 连接并释放相关资源。
		this.cleanupPeerConnection()

		// 重置重连状态与 pending 缓存。
		this.isReconnecting = false
		// Dropping the cached stream stops initRenderer from binding it later, after stop().
		this.pendingStream = null
		this.currentRemoteStream = null
		this.currentRemoteVideoTrack = null
		this.currentRemoteAudioTrack = null

		// 切换到 IDLE 状态以反映没有活动连接。
		this.changeState(PLAYER_STATE_IDLE)
	}

	/**
	 * 控制远端音频播放开关。
	 * 注意：如果在创建播放器时 enableAudio = false，
	 * 说明当前播放器并没有启用音频接收，这里应明确拒绝开启。
	 */
	fun setRemoteAudioEnabled(enabled: Boolean): Boolean {
		// Returns whether a stream or track actually received the new value; the value itself is
		// always stored, so a stream that arrives later picks it up in bindStream.
		if (!this.enableAudio) {
			debugLog("setRemoteAudioEnabled", "当前播放器未启用音频");
			this.isRemoteAudioEnabled = false;
			return false;
		}

		this.isRemoteAudioEnabled = enabled;
		debugLog("setRemoteAudioEnabled", "设置远端声音开关 = ${enabled}");

		// renderer 未就绪时缓存的流也同步应用新状态。
		if (this.pendingStream != null) {
			// The cached stream is also kept in currentRemoteStream, so it is updated again just
			// below.
			this.applyRemoteAudioState(this.pendingStream);
		}

		// 如果当前已经有音频轨，则立即应用。
		if (this.currentRemoteStream != null) {
			// A whole stream takes priority; the single audio track is used only when no stream
			// was bound.
			return this.applyRemoteAudioState(this.currentRemoteStream);
		}

		if (this.currentRemoteAudioTrack != null) {
			return this.applyRemoteAudioTrackState(this.currentRemoteAudioTrack);
		}

		debugLog("setRemoteAudioEnabled", "当前还没有可用远端流");
		return false;
	}

	/**
	 * Sends the text only when the channel exists and is OPEN; returns the result of send, or
	 * false on any failure.
	 */
	fun sendDataMessage(payload: String): Boolean {
		val channel = this.dataChannel;
		if (channel == null) {
			debugLog("sendDataMessage", "dataChannel 为空");
			return false;
		}

		val state = channel.state();
		// Android WebRTC 侧 DataChannel 状态是 OPEN；这里直接按枚举比较。
		if (state != DataChannel.State.OPEN) {
			debugLog("sendDataMessage", "dataChannel 未打开，state = ${state}");
			return false;
		}

		try {
			// false marks a text (UTF-8) message, unlike sendBinaryBuffer, which sends binary.
			val sent = channel.send(
				DataChannel.Buffer(
					ByteBuffer.wrap(payload.toByteArray(Charsets.UTF_8)),
					false
				)
			);
			debugLog("sendDataMessage", "发送消息: ${payload}, sent = ${sent}");
			return sent;
		} catch (error: Throwable) {
			debugLog("sendDataMessage", "发送消息失败: ${error.toString()}");
			return false;
		}
	}

	/**
	 * Sends a fixed text command with the given number through sendDataMessage, so it returns
	 * false whenever the channel is not open.
	 */
	fun ptzDirectionControl(command: Number): Boolean {
		return sendDataMessage("decoder_control.cgi?command=${command.toString(10)}&onestep=0&");
	}

	/**
	 * Like ptzDirectionControl, this is a plain text message and gives no reply from the device.
	 */
	fun changeResolution(value: Number): Boolean {
		return sendDataMessage("camera_control.cgi?param=16&value=${value.toString(10)}&");
	}

	/**
	 * Used by the intercom loop for encoded audio chunks; the buffer is sent from its current
	 * position to its limit.
	 */
	fun sendBinaryBuffer(buffer: ByteBuffer): Boolean {
		val channel = this.dataChannel;
		if (channel == null) {
			debugLog("sendBinaryBuffer", "dataChannel 为空");
			return false;
		}

		val state = channel.state();
		if (state != DataChannel.State.OPEN) {
			debugLog("sendBinaryBuffer", "dataChannel 未打开，state = ${state}");
			return false;
		}

		try {
			val sent = channel.send(
				DataChannel.Buffer(buffer, true)
			);
			debugLog("sendBinaryBuffer", "发送二进制消息，bytes = ${buffer.remaining()}, sent = ${sent}");
			return sent;
		} catch (error: Throwable) {
			debugLog("sendBinaryBuffer", "发送二进制消息失败: ${error.toString()}");
			return false;
		}
	}

	/**
	 * Reports failures by throwing UTSError, not by returning false: already talking, channel not
	 * open, no RECORD_AUDIO permission, or no working recorder.
	 */
	fun startTalk(sampleRate: Number): Boolean {
		debugLog("startTalk", "sampleRate = ${sampleRate.toString(10)}, isIntercomEnabled = ${this.isIntercomEnabled}");

		if (this.isIntercomEnabled) {
			throw UTSError("开始对讲中，请勿重复操作");
		}

		// Intercom audio is sent only through the data channel, so it cannot start before the
		// channel is OPEN.
		if (this.dataChannel == null || this.dataChannel!!.state() != DataChannel.State.OPEN) {
			throw UTSError("数据通道未连接，无法开始对讲");
		}

		val context = UTSAndroid.getAppContext()!!;
		val hasPermission = context.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) ==
				android.content.pm.PackageManager.PERMISSION_GRANTED;
		debugLog("startTalk", "RECORD_AUDIO permission = ${hasPermission}");

		if (!hasPermission) {
			throw UTSError("没有麦克风权限");
		}

		// Any value other than 16000 falls back to 8000; for example 44100 gives 8000.
		val targetSampleRate = if (numberEquals(sampleRate, 16000)) 16000 else 8000;
		val talkCaptureCandidates = this.buildTalkCaptureSampleRates(targetSampleRate);
		var readBufferSize = TALK_MIN_BUFFER_SIZE;
		var selectedCaptureSampleRate = targetSampleRate;
		var audioRecord: AudioRecord? = null;

		// For each rate in order, the sources VOICE_COMMUNICATION, MIC and DEFAULT are tried; the
		// first recorder that initializes ends both loops.
		for (candidateSampleRate in talkCaptureCandidates) {
			val minBufferSize = AudioRecord.getMinBufferSize(
				candidateSampleRate,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT
			);
			debugLog("startTalk", "candidateSampleRate = ${candidateSampleRate}, minBufferSize = ${minBufferSize}");

			// A value of zero or less means the device does not support this rate with mono PCM16,
			// so the rate is skipped.
			if (minBufferSize <= 0) {
				continue;
			}

			// The read size is at least TALK_MIN_BUFFER_SIZE, and more when the device needs more.
			readBufferSize = if (minBufferSize > TALK_MIN_BUFFER_SIZE) minBufferSize else TALK_MIN_BUFFER_SIZE;
			audioRecord = this.tryCreateAudioRecord(
				MediaRecorder.AudioSource.VOICE_COMMUNICATION,
				"VOICE_COMMUNICATION",
				candidateSampleRate,
				readBufferSize
			);
			if (audioRecord == null) {
				audioRecord = this.tryCreateAudioRecord(
					MediaRecorder.AudioSource.MIC,
					"MIC",
					candidateSampleRate,
					readBufferSize
				);
			}

			if (audioRecord == null) {
				audioRecord = this.tryCreateAudioRecord(
					MediaRecorder.AudioSource.DEFAULT,
					"DEFAULT",
					candidateSampleRate,
					readBufferSize
				);
			}

			if (audioRecord == null) {
				continue;
			}

			// readBufferSize still holds the value for this same rate, so the two stay matched.
			selectedCaptureSampleRate = candidateSampleRate;
			break;
		}

		if (audioRecord == null) {
			throw UTSError("录音器初始化失败，请确认麦克风权限和设备录音能力");
		}

		val recorder = this.requireAudioRecord(audioRecord!!)
		try {
			recorder.startRecording()
			// A recorder can be created yet fail to start, for example when the microphone is
			// busy; that is treated as a failure and rolled back below.
			if (recorder.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
				throw UTSError("录音器未进入录音状态");
			}

			// Fields are set, isIntercomEnabled above all, before the thread starts, because the
			// loop exits at once while that flag is false.
			this.talkAudioRecord = recorder;
			this.talkSampleRate = targetSampleRate;
			this.talkCaptureSampleRate = selectedCaptureSampleRate;
			this.isIntercomEnabled = true;

			// Reading blocks, so it runs on its own thread rather than on the caller's thread.
			this.talkThread = Thread({
				this.readTalkAudioLoop(recorder, readBufferSize, targetSampleRate, selectedCaptureSampleRate);
			});
			this.talkThread!!.start();

			debugLog("startTalk", "开始对讲成功, targetSampleRate = ${targetSampleRate}, captureSampleRate = ${selectedCaptureSampleRate}");
			return true;
		} catch (error: Throwable) {
			// Rollback: the recorder is released and the fields are cleared, so a later startTalk
			// call can try again.
			try {
				recorder.stop();
			} catch (e: Throwable) {
				debugLog("startTalk", "启动失败后 stop 录音器异常: ${e.toString()}");
			}
			recorder.release();
			this.talkAudioRecord = null;
			this.talkThread = null;
			this.isIntercomEnabled = false;
			throw UTSError("开始对讲失败: ${error.toString()}");
		}
	}

	/**
	 * Candidates are the target rate followed by rates above it; each later rate is a whole
	 * multiple of the target, so the loop can downsample by dropping samples.
	 */
	fun buildTalkCaptureSampleRates(targetSampleRate: Int): UTSArray<Int> {
		if (targetSampleRate == 16000) {
			return _uA(16000, 32000, 48000);
		}

		return _uA(8000, 16000, 32000, 48000);
	}

	/**
	 * Throws when no talk is active; cleanupPeerConnection uses stopTalkInternal instead, which
	 * never throws.
	 */
	fun stopTalk(): Boolean {
		if (!this.isIntercomEnabled) {
			throw UTSError("停止对讲中，请勿重复操作");
		}

		this.stopTalkInternal();
		debugLog("stopTalk", "停止对讲成功");
		return true;
	}

	/**
	 * Clears the fields first and then interrupts, stops and releases, each step guarded on its
	 * own; it does nothing when no talk is active.
	 */
	fun stopTalkInternal() {
		val recorder = this.talkAudioRecord;
		val thread = this.talkThread;

		// The loop checks this flag after each read, so it stops sending even if the read returns
		// data first.
		this.isIntercomEnabled = false;
		this.talkAudioRecord = null;
		this.talkThread = null;

		if (thread != null) {
			try {
				thread.interrupt();
			} catch (error: Throwable) {
				debugLog("stopTalk", "interrupt thread error: ${error.toString()}");
			}
		}

		if (recorder != null) {
			try {
				recorder.stop();
			} catch (error: Throwable) {
				debugLog("stopTalk", "stop recorder error: ${error.toString()}");
			}

			try {
				recorder.release();
			} catch (error: Throwable) {
				debugLog("stopTalk", "release recorder error: ${error.toString()}");
			}
		}
	}

	/**
	 * Returns a recorder only when it reaches STATE_INITIALIZED; otherwise it releases it and
	 * returns null, so the caller can try the next source or rate.
	 */
	fun tryCreateAudioRecord(
		audioSource: Int,
		audioSourceName: String,
		sampleRate: Int,
		bufferSize: Int
	): AudioRecord? {
		var audioRecord: AudioRecord? = null;
		try {
			audioRecord = AudioRecord(
				audioSource,
				sampleRate,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				bufferSize
			);

			val state = audioRecord.getState();
			debugLog(
				"startTalk",
				"尝试初始化录音器, source = ${audioSourceName}, sampleRate = ${sampleRate}, bufferSize = ${bufferSize}, state = ${state}"
			);
			if (state == AudioRecord.STATE_INITIALIZED) {
				return audioRecord;
			}

			audioRecord.release();
			return null;
		} catch (error: Throwable) {
			debugLog("startTalk", "初始化录音器异常, source = ${audioSourceName}, error = ${error.toString()}");
			return null;
		}
	}

	/**
	 * Turns the nullable recorder into a non-null one or throws, so the code after it has a
	 * definite AudioRecord.
	 */
	fun requireAudioRecord(recorder: AudioRecord?): AudioRecord {
		if (recorder == null) {
			throw UTSError("录音器为空");
		}

		return recorder;
	}

	/**
	 * Reads PCM16 mono bytes, keeps one sample out of every downsampleFactor, encodes each kept
	 * sample to one G.711 a-law byte, and sends a chunk each time TALK_CHUNK_SIZE bytes are full.
	 */
	fun readTalkAudioLoop(
		recorder: AudioRecord,
		readBufferSize: Int,
		targetSampleRate: Int,
		captureSampleRate: Int
	) {
		debugLog(
			"talkLoop",
			"开始采集对讲音频，bufferSize = ${readBufferSize}, targetSampleRate = ${targetSampleRate}, captureSampleRate = ${captureSampleRate}"
		);

		// A direct buffer is used for the ByteBuffer form of AudioRecord.read.
		val audioBuffer = ByteBuffer.allocateDirect(readBufferSize);
		val encodedChunkBuffer = ByteBuffer.allocate(TALK_CHUNK_SIZE);
		var failCount = 0;
		// 采集率是目标采样率的整数倍时按整数倍抽样下采样，否则不抽样。
		val downsampleFactor = if (captureSampleRate > targetSampleRate && captureSampleRate % targetSampleRate == 0) {
			captureSampleRate / targetSampleRate
		} else {
			1
		};
		// Example: captured at 48000 for a target of 8000, the factor is 6, so samples 0, 6, 12
		// and so on are encoded and the others are skipped.
		var downsampleOffset = 0;

		// Runs until stopTalkInternal clears the flag or the thread is interrupted.
		while (this.isIntercomEnabled && !Thread.currentThread().isInterrupted) {
			try {
				audioBuffer.clear();
				val readCount = recorder.read(audioBuffer, readBufferSize, AudioRecord.READ_BLOCKING);
				if (!this.isIntercomEnabled) {
					break;
				}

				if (readCount <= 0) {
					// These two error codes are not logged; any other value of zero or less is
					// logged, and in every case the loop tries to read again.
					if (readCount != AudioRecord.ERROR_INVALID_OPERATION && readCount != AudioRecord.ERROR_BAD_VALUE) {
						debugLog("talkLoop", "录音 read 返回: ${readCount}");
					}
					continue;
				}

				// 采集到的 PCM16 先转成 G.711 a-law，再按 TALK_CHUNK_SIZE 分包发送给设备端。
				audioBuffer.position(0);
				audioBuffer.limit(readCount);
				// Two bytes make one little-endian sample; an odd trailing byte is dropped.
				while (audioBuffer.remaining() >= 2 && this.isIntercomEnabled) {
					var lo = audioBuffer.get().toInt() and 0xFF;
					var hi = audioBuffer.get().toInt();
					// 高字节也要按无符号 0~255 看待，然后 hi shl 8 才能得到正确的
					// signed PCM16 小端值，再交给 G.711 a-law 编码函数处理。
					val hiUnsigned = hi and 0xFF;
					var sample = lo or (hiUnsigned shl 8);
					// Example: lo 0x18 and hi 0xFC give 0xFC18 = 64536, and subtracting 65536
					// gives -1000.
					if (sample > 32767) {
						sample -= 65536;
					}

					if (downsampleOffset == 0) {
						encodedChunkBuffer.put(this.linearToALaw(sample).toByte());
						if (!encodedChunkBuffer.hasRemaining()) {
							// Only the first ten failed sends are counted and logged; the chunk is
							// dropped in either case and capture continues.
							if (!this.flushTalkChunk(encodedChunkBuffer) && failCount < 10) {
								failCount += 1;
								debugLog("talkLoop", "发送对讲音频失败，failCount = ${failCount.toString(10)}");
							}
						}
					}

					downsampleOffset = downsampleOffset + 1;
					if (downsampleOffset >= downsampleFactor) {
						downsampleOffset = 0;
					}
				}
			} catch (error: Throwable) {
				if (this.isIntercomEnabled) {
					debugLog("talkLoop", "采集对讲音频异常: ${error.toString()}");
				}
				// Any exception ends the loop; the recorder is still released by stopTalkInternal.
				break;
			}
		}

		debugLog("talkLoop", "结束采集对讲音频");
	}

	/**
	 * Copies the filled bytes into a new buffer and resets the chunk buffer, so the loop can go on
	 * filling it while the copy is sent.
	 */
	fun flushTalkChunk(encodedChunkBuffer: ByteBuffer): Boolean {
		encodedChunkBuffer.flip();

		val sendBuffer = ByteBuffer.allocate(encodedChunkBuffer.remaining());
		sendBuffer.put(encodedChunkBuffer);
		sendBuffer.flip();
		// After clear() the chunk buffer starts again from position 0 with the full capacity.
		encodedChunkBuffer.clear();

		return this.sendBinaryBuffer(sendBuffer);
	}

	/**
	 * 本地 PCM16 -> G.711 a-law 编码。
	 */
	fun linearToALaw(sampleValue: Int): Int {
		// Follows the standard G.711 a-law steps: sign, segment, four bits of mantissa, then an
		// XOR with 0x55 over the even bits.
		var pcm = sampleValue;
		// Gives 0x80 for samples of 0 or more and 0 for negative ones; negative samples are
		// negated and capped at 32767.
		val sign = (pcm.inv() shr 8) and 0x80;
		if (sign == 0) {
			pcm = -pcm;
			if (pcm > 32767) {
				pcm = 32767;
			}
		}

		val aLawCode: Int;
		// - pcm >= 256：`((segment << 4) | ((pcm >> (segment + 3)) & 0x0F))`
		// - pcm < 256：`pcm >> 4`
		if (pcm >= 256) {
			// Example: 1000 stops at segment 2, since 512 is its highest set bit, so the code is
			// (31 & 15) | 32 = 0x2F; with sign 0x80 and the XOR with 0x55 the result is 0xFA
			// (250).
			var segment = 7;
			var mask = 16384;
			while ((pcm and mask) == 0 && segment > 0) {
				segment -= 1;
				mask = mask shr 1;
			}

			aLawCode = ((pcm shr (segment + 3)) and 0x0F) or (segment shl 4)
		} else {
			aLawCode = (pcm shr 4);
		}

		// The mask keeps the result in 0..255 so it fits the byte that the talk loop writes.
		return (aLawCode xor sign xor 0x55) and 0xFF;
	}

	/**
	 * 截图并保存到相册。
	 * 使用 PixelCopy 对渲染器的 Surface 进行 1:1 像素回读：
	 * 在专用 HandlerThread 上接收 PixelCopy 回调，等待完成后在当前线程把 Bitmap 保存到系统相册（调用 saveBitmapToGallery），并返回保存的 Uri 字符串。
	 */
	fun captureAndSaveToGallery(): String {
		// Copies exactly the renderer's current pixel size, so the image is the on-screen view,
		// scaling and letterboxing included; it blocks the caller for up to two seconds.
		if (this.renderer == null) {
			throw UTSError("渲染器未初始化，无法截图");
		}

		val width = this.renderer!!.width;
		val height = this.renderer!!.height;

		if (width <= 0 || height <= 0) {
			throw UTSError("播放器尺寸无效，无法截图");
		}

		// The bitmap must have the same size as the view for a one-to-one copy.
		val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		val handlerThread = HandlerThread("webrtc-pixel-copy");
		// 创建 PixelCopy 的专用线程，并在该线程 request 回调中返回复制结果。
		handlerThread.start();

		val latch = CountDownLatch(1);
		// 捕获 PixelCopy 回调的结果码，供后续判断是否成功。
		var resultCodeValue = -1;

		try {
			// The callback runs on the helper thread, and countDown makes resultCodeValue visible
			// to this thread after await.
			PixelCopy.request(
				this.renderer as SurfaceView,
				bitmap,
				{ result ->
					resultCodeValue = result;
					latch.countDown();
				},
				Handler(handlerThread.getLooper())
			);

			// 在超时时间内等待回调完成，避免卡住调用线程。
			if (!latch.await(2L, TimeUnit.SECONDS)) {
				// After a timeout the copy may still finish later; the helper thread is stopped in
				// the finally block either way.
				throw UTSError("截图超时");
			}

			if (resultCodeValue != PixelCopy.SUCCESS) {
				throw UTSError("PixelCopy 失败，code = ${resultCodeValue.toString()}");
			}

			// 将 Bitmap 保存到系统相册并返回保存结果的 Uri / 路径。
			val savedUri = this.saveBitmapToGallery(
				bitmap,
				"webrtc_${this.playerTagId}_${Date.now().toString(10)}.png"
			);

			debugLog("capture", "截图已保存到相册: ${savedUri}");
			return savedUri;
		} finally {
			// Runs on success, timeout or error, so no helper thread is left running.
			handlerThread.quitSafely();
		}
	}

	/**
	 * 将 Bitmap 保存到系统相册（通过 MediaStore）：
	 * - 构造 ContentValues 填写显示名称、MIME 类型和相对路径（Android Q 及以上）。
	 * - 使用 ContentResolver.insert 获取 Uri，并通过 openOutputStream 写入位图数据。
	 * - 完成后若为 pending 文件则清除 pending 标志，最后返回 Uri 字符串供调用方使用。
	 */
	fun saveBitmapToGallery(bitmap: Bitmap, fileName: String): String {
		// Writes a PNG through MediaStore and returns the content Uri as a string.
		val resolver = UTSAndroid.getAppContext()!!.getContentResolver();
		val values = ContentValues();

		// 设置文件名与 MIME 类型，便于在系统相册中查看。
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

		// From Android Q the image goes under Pictures/webrtc-uni and stays hidden (pending) until
		// it has been written.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/webrtc-uni");
			values.put(MediaStore.Images.Media.IS_PENDING, 1);
		}

		// A null Uri from insert is turned into an exception, so the write below always has a
		// target.
		val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
				?: throw UTSError("创建相册文件失败");

		// 根据 Uri 打开输出流并把 Bitmap 写入。
		resolver.openOutputStream(uri).use { outputStream ->
			if (outputStream == null) {
				throw UTSError("打开相册输出流失败");
			}

			// use closes the stream even when compress fails or one of these throws.
			val written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();

			if (!written) {
				throw UTSError("写入截图失败");
			}
		}

		// Clears the pending flag so the finished file shows up in the gallery.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// pending 标记需要在写入完成后清除，表示文件已经可用。
			val doneValues = ContentValues();
			doneValues.put(MediaStore.Images.Media.IS_PENDING, 0);
			resolver.update(uri, doneValues, null, null);
		}

		return uri.toString();
	}

	/**
	 * 彻底销毁播放器实例。
	 * 步骤：
	 * - 设置 isDestroyed 并执行 stop() 清理网络与 native 连接。
	 * - 捕获 renderer、eglBase、frameLayout 的引用并将播放器内引用置 null，防止后续误用。
	 */
	fun destroy() {
		// After this the player cannot start again; the native connection, factory, renderer and
		// EGL objects are released in the order set below.
		debugLog("destroy", "销毁播放器")

		// Set before stop() so that any callback arriving during teardown sees the player as
		// destroyed.
		this.isDestroyed = true
		this.stop()

		// Queued after the dispose that stop() queued, so the factory outlives its connections.
		val factory = this.peerFactory
		this.peerFactory = null
		setTimeout(fun() {
			try {
				factory?.dispose()
				debugLog("destroy", "peerFactory 已释放")
			} catch (error: Throwable) {
				debugLog("destroy", "dispose peerFactory error: ${error.toString()}")
			}
		}, 0)

		// 清空外部引用，避免后续继续访问已释放对象。
		val currentRenderer = this.renderer
		// The locals keep the objects for the deferred release, while the cleared fields stop
		// other methods from using them.
		val currentEglBase = this.eglBase
		val currentFrameLayout = this.frameLayout

		this.renderer = null
		this.eglBase = null
		this.frameLayout = null
		this.pendingStream = null
		this.currentRemoteStream = null

		// SurfaceViewRenderer / EglBase 的释放和视图移除，
		// 有 frameLayout 时统一放回主线程执行。
		val runRelease = fun() {
			// Each release step is guarded on its own, so a failing renderer release still lets
			// the EglBase be released and the views removed.
			try {
				currentRenderer?.release()
				debugLog("destroy", "renderer 已释放")
			} catch (error: Throwable) {
				debugLog("destroy", "release renderer error: ${error.toString()}")
			}

			try {
				currentEglBase?.release()
				debugLog("destroy", "eglBase 已释放")
			} catch (error: Throwable) {
				debugLog("destroy", "release eglBase error: ${error.toString()}")
			}

			try {
				currentFrameLayout?.removeAllViews()
				debugLog("destroy", "frameLayout 已移除子视图")
			} catch (error: Throwable) {
				debugLog("destroy", "removeAllViews error: ${error.toString()}")
			}
		}

		val layout = currentFrameLayout
		// Posting to the layout runs the release on the view's thread, after any renderer creation
		// that initRenderer already posted.
		if (layout != null) {
			layout.post(Runnable {
				runRelease()
			})
		} else {
			runRelease()
		}
	}

	/**
	 * 切换播放器内部状态并触发状态回调。
	 * 将新的状态保存到 state 并调用 onStateChanged 回调（若注册）。
	 * 日志会记录旧状态与新状态，方便调试状态机。
	 */
	fun changeState(newState: Number) {
		// Does not skip repeats: setting the same state again still calls onStateChanged.
		debugLog("changeState", "${this.state.toString(10)} -> ${newState.toString(10)}");

		// 更新内部状态并通知外部关心的观察者。
		this.state = newState;

		// 将状态传给用户注册的回调（UTS 层），如果存在的话。
		this.onStateChanged?.invoke(newState);
	}

	/**
	 * 统一错误处理入口。
	 * 记录错误消息，如果当前未 destroy 且未被用户 stop，则尝试触发重连流程。
	 * 如果注册了 onErrorCallback 则通过回调通知上层。
	 */
	fun onError(msg: String) {
		// Reports the error and then lets reconnect decide whether to retry or to give up; after
		// stop() or destroy() errors are only logged.
		debugLog("onError", msg);

		// 如果已销毁或主动 stop，不尝试重连或上报，直接记录并返回。
		if (this.isDestroyed || this.isStoppedByUser) {
			debugLog("onError", "当前处于 destroy/stop 状态，忽略错误");
			return;
		}

		// 通知上层错误回调，方便用户层展示或记录。
		this.onErrorCallback?.invoke(msg);

		// 触发调整重连流程（会包含重连次数控制与延时重连逻辑）。
		this.reconnect();
	}
}
