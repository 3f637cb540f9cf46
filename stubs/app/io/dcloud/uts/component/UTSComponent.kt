// Stand-in for the UTS runtime's native component base (io.dcloud.uts.component.UTSComponent): the runtime
// creates the component's view (NVLoad), applies the page's attributes through the @WXComponentProp setters,
// puts the view into the parent container, calls NVLoaded, and delivers $emit events to the page's handlers.
package io.dcloud.uts.component

import android.app.Activity
import android.content.Context
import android.view.View
import com.taobao.weex.ui.component.WXComponentProp
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.UTSAndroid

abstract class UTSComponent<T : View>(
    val instance: UniSDKInstance,
    val parent: AbsVContainer<*>,
    val componentData: AbsComponentData<*>
) {
    val `$androidContext`: Context? = instance.getContext()
    val `$props` = LinkedHashMap<String, Any?>()
    var hostView: T? = null
        private set

    init {
        val context = instance.getContext()
        if (context is Activity) {
            UTSAndroid.setUniActivity(context)
        }
    }

    abstract fun NVLoad(): T

    open fun NVLoaded() {}

    open fun NVMeasure(size: UTSSize): UTSSize {
        return size
    }

    /** The runtime's part: builds the view, applies the attributes and attaches it to the parent. */
    fun createView(): T {
        val view = NVLoad()
        hostView = view
        for ((name, value) in componentData.getAttrs()) {
            for (method in javaClass.methods) {
                val prop = method.getAnnotation(WXComponentProp::class.java)
                if (prop != null && prop.name == name) {
                    method.invoke(this, value)
                }
            }
        }
        parent.getHostView()?.addView(view)
        NVLoaded()
        return view
    }

    fun `$emit`(event: String, detail: Any?) {
        componentData.getEvents()[event]?.onEvent(detail)
    }

    fun `$componentWatchDispatch`(name: String, value: Any?) {
        `$props`[name] = value
    }
}
