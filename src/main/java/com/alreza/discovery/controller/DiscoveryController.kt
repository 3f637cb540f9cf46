package com.alreza.discovery.controller

import android.content.Context
import com.alreza.common.api.client.ApiClient
import com.alreza.common.network.http.ResponseCallback
import com.alreza.main.model.discovery.DiscoveryGuidesInfo
import com.alreza.main.model.discovery.DiscoveryNoticesInfo
import com.alreza.main.model.discovery.DiscoveryRollsInfo
import com.alreza.main.model.mall.MallListModels

/**
 * The discovery tab's controller: the notices, guides, rolling entries and mall list at the API server. The tree names
 * only its one instance (DiscoveryControllerInstanceRef).
 */
class DiscoveryController private constructor(context: Context) {
    private val api: ApiClient = ApiClient.getInstance(context.applicationContext)

    /** A page of notices, newest first; an empty or null cursor asks for the first page. */
    fun requestNotices(lastTime: String?, callback: ResponseCallback<DiscoveryNoticesInfo>) {
        api.post("discovery/notices", DiscoveryNoticesInfo::class.java, callback, "LastTime", lastTime)
    }

    fun requestGuides(callback: ResponseCallback<DiscoveryGuidesInfo>) {
        api.post("discovery/guides", DiscoveryGuidesInfo::class.java, callback)
    }

    fun requestRolls(callback: ResponseCallback<DiscoveryRollsInfo>) {
        api.post("discovery/rolls", DiscoveryRollsInfo::class.java, callback)
    }

    /** A page of the mall's list, newest first. */
    fun requestMallList(lastTime: String?, callback: ResponseCallback<MallListModels>) {
        api.post("mall/list", MallListModels::class.java, callback, "LastTime", lastTime)
    }

    companion object {
        var mInstance: DiscoveryController? = null

        @Synchronized
        fun getInstance(context: Context): DiscoveryController {
            if (mInstance == null) {
                mInstance = DiscoveryController(context)
            }
            return mInstance!!
        }
    }
}
