/*
 * Hosts the player as a uni-app native component. NVLoad creates an empty FrameLayout and tags it
 * with a generated id. About 100 ms after NVLoaded, the component emits a playerCallback event
 * carrying that id and the current slotKey, which arrives through the slotKey prop setter.
 */
package uts.sdk.modules.xbWebrtc

import android.widget.FrameLayout

import com.taobao.weex.ui.component.WXComponentProp

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.setTimeout
import io.dcloud.uts.times
import io.dcloud.uts.toString
import io.dcloud.uts.component.UTSComponent
import io.dcloud.uts.component.UTSSize

open class WebrtcPlayerViewComponent : UTSComponent<FrameLayout> {
    constructor(instance: UniSDKInstance, parent: AbsVContainer<*>, componentData: AbsComponentData<*>) : super(instance, parent, componentData) {
    }
    private var playerView: FrameLayout? = null
    private var viewTag: String? = null
    var slotKey: String = ""
    override fun NVLoad(): FrameLayout {
        playerView = FrameLayout(this.`$androidContext`!!)
        this.viewTag = this.buildPlayerTag()
        playerView!!.setTag(this.viewTag)
        return playerView!!
    }
    override fun NVLoaded(): Unit {
        // Because the map is built inside the timer, it holds slotKey as it is when the timer
        // fires. viewTag is read as non-null because NVLoad assigned it before this runs.
        setTimeout(fun(){
            val map = Map<String, Any?>()
            map.set("playerId", this.viewTag!!)
            map.set("slotKey", this.slotKey)
            this.`$emit`("playerCallback", map)
        }
        , 100)
    }
    open fun buildPlayerTag(): String {
        val buf = UTSArray<Char>()
        val chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()
        val timestamp = Date().valueOf().toString(10)
        // Math.random() * 36 truncates to an index from 0 to 35, so each of the six picks lands in
        // chars. The result looks like player-A3K9Z0 followed by the decimal millisecond
        // timestamp.
        for(_i in 0 until 6){
            buf.add(chars[(io.dcloud.uts.Math.random() * 36).toInt()])
        }
        return "player-" + buf.joinToString("") + timestamp
    }
    @WXComponentProp(name = "slotKey")
    open fun componentSetSlotKey(value: String) {
        this.slotKey = value
        // Notifies any watchers of slotKey after the field is updated.
        this.`$componentWatchDispatch`("slotKey", value)
    }
    override fun NVMeasure(size: UTSSize): UTSSize {
        return size
    }
}
