/*
 * Runs a one-to-one Juphoon cloud audio or video call, with one object acting as the SDK callback
 * for client, call, media channel, media device and network events. initialize must run first. It
 * creates the client and, only when its state reads 1, logs in and builds the media device, media
 * channel, call and push objects that later methods reach through nullable fields. CreateJoinRoom
 * then dials otherId in active mode, or in passive mode just starts audio while onCallItemAdd
 * answers incoming items. onCallItemUpdate draws video through addVideo, ControlHandling toggles
 * devices, and uninitialize tears everything down, with UI results leaving as numeric codes
 * through pageCallback.
 */
package uts.sdk.modules.juphoonPlugin

import android.content.Context
import android.view.Gravity
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.juphoon.cloud.JCCall
import com.juphoon.cloud.JCCallCallback
import com.juphoon.cloud.JCCallItem
import com.juphoon.cloud.JCClient
import com.juphoon.cloud.JCClientCallback
import com.juphoon.cloud.JCMediaChannel
import com.juphoon.cloud.JCMediaChannelCallback
import com.juphoon.cloud.JCMediaChannelParticipant
import com.juphoon.cloud.JCMediaChannelQueryInfo
import com.juphoon.cloud.JCMediaDevice
import com.juphoon.cloud.JCMediaDeviceCallback
import com.juphoon.cloud.JCMediaDeviceVideoCanvas
import com.juphoon.cloud.JCNetCallback
import com.juphoon.cloud.JCPush
import com.juphoon.cloud.MediaConfig
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals

/**
 * The instance is passed as the callback to each SDK create call, so SDK events for the client,
 * device, media channel and call are delivered to these handlers.
 */
open class MyJCCaller : JCClientCallback, JCCallCallback, JCMediaChannelCallback, JCMediaDeviceCallback, JCNetCallback {

	private var client :JCClient? = null

	private var context: Context = UTSAndroid.getAppContext() as Context

	private var mCall: JCCall? = null


	/**
	 * Also acts as a guard: onCallItemUpdate calls addVideo only while this is null, so one popup
	 * is built per call.
	 */
	private var mCallRemoteCanvas: JCMediaDeviceVideoCanvas? = null

	private var mMediaDevice : JCMediaDevice? = null

	private var push: JCPush? = null

	private var mediaChannel: JCMediaChannel? = null

	/**
	 * Set by onCallItemAdd, addVideo, onCallEnd and uninitialize; ControlHandling's mic and
	 * speaker branches do nothing while it is null.
	 */
	private var mcallItem: JCCallItem? = null

	private var init = false

	private var isAnswer = false

	/**
	 * Reset to true for each new call item, changed by ControlHandling, and reapplied on every
	 * onCallItemUpdate so updates keep the user's last choice.
	 */
	private var speakerOn = true

	fun initialize(): Boolean {
		isAnswer = false
		try {
			val createParam = JCClient.CreateParam(context);
			// appKey, userId and token are force-unwrapped, so a null one throws here or below and
			// initialize returns false from the catch.
			client = JCClient.create(context, appKey!!, this, createParam)
			// 状态 1 表示客户端已初始化
			init = (client?.getState() ?: -1) == 1
			if (init) {
				val jcParam = client?.loginParam
				client?.login(userId!!, token!!, jcParam)

				// Creation follows a chain: the device needs the client, and the media channel and
				// call both need the device.
				mMediaDevice = JCMediaDevice.create(client, this)
				mediaChannel = JCMediaChannel.create(client, mMediaDevice, this);

				mCall = JCCall.create(client!!, mMediaDevice!!, this)
				// Limits the call object to one call at a time.
				mCall!!.maxCallNum = 1

				push = JCPush.create(client)
			}else{
				console.error("客户端初始化失败")
			}
			return init;
		}
		catch (e: Throwable) {
			console.error("初始化失败:", e)
			return false;
		}
	}
	fun CreateJoinRoom(){
		val mediaConfig  = MediaConfig.generateByMode(3)
		// The generated media config is applied to the call object before any dial or answer, so
		// the next call uses it.
		mCall?.updateMediaConfig(mediaConfig)
		mMediaDevice!!.audioParam.audioInputDevice = "DEFAULT"
		isAnswer = true
		if(numberEquals(proactiveType, 1)){//主动模式
			//创建房间,call会议
			val param = JCCall.CallParam("", channelId!!)
			// The flag is true for any videoType except 1; audio starts only when the SDK accepts
			// the dial.
			if(mCall?.call(otherId!!, !numberEquals(videoType, 1), param) as Boolean){
				mMediaDevice!!.startAudio()
			}
		}else{//被动模式
			// Nothing is dialed here; the incoming item is answered in onCallItemAdd.
			mMediaDevice!!.startAudio()
		}
	}
	fun onCallEnd(){
		//如果是活动的话，都可以进行挂断操作呃
		val callItem = mCall?.getActiveCallItem()
		mcallItem = callItem
		if (callItem != null) {
			mCall?.term(callItem, 0, "主动挂断")
		}
	}
	fun uninitialize(): Boolean {

		//挂断通话
		if(mCall != null && mcallItem != null){
			val callItem = mCall?.getActiveCallItem()
			mcallItem = callItem
			if(callItem != null){
				if(mCall?.term(callItem, 0, "主动挂断") as Boolean) {
					JCCall.destroy();
					mCall = null;
					mcallItem = null
				}
			}else{
				JCCall.destroy();
				mCall = null;
			}
		}

		if (mMediaDevice != null) {
			if (mMediaDevice != null) {
				mMediaDevice!!.stopAudio()
			}
			// The camera is stopped only in video mode, videoType 2.
			if (numberEquals(videoType, 2)) {
				if (mMediaDevice != null) {
					mMediaDevice!!.stopCamera()
				}
			}
			JCMediaDevice.destroy()
			mMediaDevice = null
		}
		if(client != null){
			client!!.logout()
			JCClient.destroy()
			client = null
		}
		if (popupWindowBox != null && numberEquals(videoType, 2)) {
			// View work is posted to the UI thread; child views are removed from the popup's
			// FrameLayout before it is dismissed and popupWindowBox is cleared.
			UTSAndroid.getUniActivity()?.runOnUiThread(fun() {
				if (mCallRemoteCanvas != null) {
					if (mMediaDevice != null) {
						mMediaDevice!!.stopVideo(mCallRemoteCanvas!!)
					}
					mCallRemoteCanvas = null
				}
				if (popupWindowBox != null) {
					val parent = popupWindowBox?.contentView as FrameLayout
					console.log(parent)
					parent.removeAllViews()
					popupWindowBox?.dismiss()
					popupWindowBox = null;
				}
			})
		}
		return true
	}

	/**
	 * Builds a popup as wide as the window with the remote video filling it and a 480x640 local
	 * preview in the top-right corner with 40 px margins, all on the UI thread.
	 */
	fun addVideo(item: JCCallItem) {
		//设置原生信息
		val activity = UTSAndroid.getUniActivity()
		if (activity != null) {
			activity.runOnUiThread(fun() {
				popupWindowBox = null;
				val parent = FrameLayout(activity);
				var videoWidth: Int? = UTSAndroid.getUniActivity()?.window?.decorView?.width;
				// Height is the decor view height minus 800 px, e.g. a 2400 px tall window gives a
				// 1600 px video area.
				var videoHeight: Int = UTSAndroid.getUniActivity()?.window?.decorView?.height!! - 800;
				//通话界面
				parent.layoutParams = FrameLayout.LayoutParams(videoWidth!!, videoHeight)
				//实例化画布
				mCallRemoteCanvas = item.startOtherVideo(0)
				val mediaRenderLayout = mCallRemoteCanvas?.videoView
				parent.addView(mediaRenderLayout, FrameLayout.LayoutParams(videoWidth, videoHeight))

				// Refreshes the tracked item so mic and speaker controls act on the call now
				// showing video.
				mcallItem = mCall?.getActiveCallItem()
				//获取本地摄像头数据
				mMediaDevice?.startCamera()
				//显示本地画布
				val selfCanvas = item.startSelfVideo(1)
				// 显示本地摄像头画面
				var selfVideoView: SurfaceView? = null
				if (selfCanvas != null) {
					selfVideoView = selfCanvas.videoView as SurfaceView
				}
				var mSelfWidth: Int = 480;
				var mSelfHight: Int = 640;
				val layoutParamsSelf = FrameLayout.LayoutParams(mSelfWidth, mSelfHight)
				layoutParamsSelf.gravity = Gravity.TOP or Gravity.RIGHT
				layoutParamsSelf.topMargin = 40
				layoutParamsSelf.rightMargin = 40
				parent.addView(selfVideoView, layoutParamsSelf);
				// The popup is created focusable, then made non-focusable and not closable by
				// outside touches before it is shown at the top of the root view.
				popupWindowBox = PopupWindow(parent, videoWidth, videoHeight, true)
				if (popupWindowBox == null) {
					console.log("弹框初始化失败");
					return;
				}
				popupWindowBox!!.isOutsideTouchable = false
				popupWindowBox!!.isFocusable = false
				popupWindowBox!!.showAtLocation(activity.getWindow().getDecorView().getRootView(), Gravity.TOP, 0, 0);
			})
		}
	}
	/**
	 * str picks the device; res "stop" mutes the mic or turns the speaker off, any other value
	 * turns it on. Codes sent: mic 11 on stop, 12 otherwise; speaker 21 on stop, 22 otherwise.
	 * camera switches without a call item or callback.
	 */
	fun ControlHandling(str : String, res : String){
		if(str == "mic" && mcallItem != null){
			val state = res == "stop"
			mCall!!.muteMicrophone(mcallItem!!, state)
			if(state){
				pageCallback.invoke(11, true)
			}else{
				pageCallback.invoke(12, true)
			}
		}else if(str == "speaker" && mcallItem != null){
			speakerOn = res != "stop"
			mMediaDevice?.enableSpeaker(speakerOn)
			if(res == "stop"){
				pageCallback.invoke(21, true)
			}else{
				pageCallback.invoke(22, true)
			}
		}else if(str == "camera"){
			mMediaDevice?.switchCamera()
		}
	}



	override fun onLogin(result: Boolean, reason: Int) {
		// Only a successful login is reported, as code 1; a failed login sends nothing to the
		// page.
		if (result) {
			pageCallback.invoke(1, true)
		}
	}


	override fun onLogout(reason: Int) {
		console.log("登出原因码:", reason)
	}


	override fun onServerMessageReceive(type : String, params : String, message: String){
		console.log("收到服务器消息")
		console.log("类型:", type)
		console.log("参数:", params)
		console.log("内容:", message)
	}

	override fun onClientStateChange(state: Int, oldState: Int) {

	}

	override fun onOnlineMessageSendResult(statusCode: Int, isSuccess: Boolean) {
		console.log("在线消息发送结果：状态码=", statusCode, ", 是否成功=", isSuccess)
	}

	override fun onOnlineMessageReceive(userId: String, content: String){
		console.log("收到在线消息:", userId)
		console.log("收到在线消息1:", content)
	}


	override fun onCallItemAdd(item: JCCallItem) {
		// 通话项添加，处理通话添加逻辑
		mcallItem = item;
		speakerOn = true

		// 方向 0 为呼入
		if (item.direction == 0 && numberEquals(proactiveType, 2)) {
			mCall?.answer(item, !numberEquals(videoType, 1));
		}
	}



	open fun onCallStateChange(call: Any, oldState: Any, newState: Any) {
		console.log("yy",call);
		console.log("yy1",oldState);
		console.log("yy2",newState);
		console.log("通话状态变更:");
	}


	override fun onMessageReceive(type: String, content: String, callItem: JCCallItem) {
		console.log("收到通话消息:", type, "内容:", content, "ITEM", callItem);
	}


	override fun onAudioError(error: Boolean) {

	}

	open fun onAudioRouteChange(newRoute: Int) {
		console.log("音频路由发生变化:", newRoute);
	}

	override fun onAudioOutputTypeChange(audioRouteType: Int) {

	}

	override fun onAudioResume() {

	}


	override fun onCameraUpdate() {

	}

	open fun onVideoRender(frame: Any, renderType: Int, tag: String) {
		console.log("视频渲染帧:", frame, "类型:", renderType, "标签:", tag);
	}

	open fun onPreVideoRender(frame: Any, renderType: Int, tag: String) {
		console.log("预览视频渲染帧:", frame, "类型:", renderType, "标签:", tag);
	}


	override fun onRenderStart(canvas: JCMediaDeviceVideoCanvas) {

	}

	override fun onRenderReceived(canvas: JCMediaDeviceVideoCanvas) {

	}

	override fun onVideoError(canvas: JCMediaDeviceVideoCanvas) {

	}

	override fun onNetChange(newNetType: Int, oldNetType: Int) {

	}

	open fun onFirstRemoteVideoFrame() {
		console.log("收到第一个远端视频帧")
	}

	open fun onFirstLocalVideoFrame() {
		console.log("本地摄像头采集到第一个视频帧")
	}

	override fun onNeedKeyFrame() {

	}

	override fun onMissedCallItem(item: JCCallItem) {
		console.log(item)
	}
	override fun onCallItemRemove(item: JCCallItem, reason: Int, description: String) {
		// 通话释放回调
		pageCallback.invoke(3, true)
		if (item.getState() == 4) {
			if (numberEquals(videoType, 2)) {
				item.stopOtherVideo();
				item.stopSelfVideo();
			}
		}
	}

	//当前通话用户是状态
	override fun onCallItemUpdate(item: JCCallItem, changeParam: JCCallItem.ChangeParam){
		// 状态 3 为通话中
		if (item.getState() == 3) {
			// Code 2 is sent only on the dialing side, proactiveType 1, each time an update finds
			// the item in state 3.
			if (numberEquals(proactiveType, 1)) {
				pageCallback.invoke(2, true)
			}
		}
		//查看视频通话模式以及绘制本地和远端画面
		if (numberEquals(videoType, 2)) {//开启视频
			if (item.getState() == 3) {//在通话中
				// This callback fires repeatedly, so the popup is built only once the remote side
				// uploads video and no remote canvas exists yet.
				if (item.uploadVideoStreamOther) {
					if (mCallRemoteCanvas == null) {//不存在画板,绘制视频通讯画面
						addVideo(item)
					}
				}
			}
		}
		// 免提保持用户最后的选择（新通话默认开启）
		mMediaDevice?.enableSpeaker(speakerOn)
	}

	// 收到dtmf（双音多频）值回调接口
	override fun onDtmfReceived(item: JCCallItem, value: Int) {
		console.log(11111111111)
	}
	// 收到早期媒体回调接口
	override fun onEarlyMediaReceived(item: JCCallItem) {
		console.log(11111111111)
	}
	override fun onSipRingInfoReceived(item: JCCallItem, callSipType: String) {
		console.log(11111111111)
	}


	override fun onMediaChannelStateChange(state: Int, oldState: Int) {
		console.log(11111111111)
	}
	override fun onMediaChannelPropertyChange(propChangeParam: JCMediaChannel.PropChangeParam) {
		console.log(11111111111)
	}
	override fun onJoin(result: Boolean, reason: Int, channelId: String) {
		console.log(11111111111)
	}
	override fun onLeave(reason: Int, channelId: String) {
		console.log(11111111111)
	}
	override fun onStop(result: Boolean, reason: Int) {
		console.log(11111111111)
	}
	override fun onQuery(operationId: Int, result: Boolean, reason: Int, queryInfo: JCMediaChannelQueryInfo) {
		console.log(11111111111)
	}
	override fun onParticipantJoin(participant: JCMediaChannelParticipant) {
		console.log(11111111111)
	}
	/**
	 * 媒体频道参与者离开回调
	 */
	override fun onParticipantLeft(participant: JCMediaChannelParticipant) {
		console.log(11111111111)
	}
	/**
	 * 媒体频道参与者属性变更回调
	 */
	override fun onParticipantUpdate(participant: JCMediaChannelParticipant, changeParam: JCMediaChannelParticipant.ChangeParam) {
		console.log(11111111111)
	}
	/**
	 * 收到消息
	 * type:消息类型
	 * content:消息内容
	 * fromUserId：发送者
	 */
	override fun onMessageReceive(type: String, content: String, fromUserId: String) {
		console.log(11111111111)
	}
	override fun onInviteSipUserResult(operationId: Int, result: Boolean, reason: Int) {
		console.log(11111111111)
	}




	override fun onParticipantVolumeChange(jcMediaChannelParticipant: JCMediaChannelParticipant) {

	}


}
