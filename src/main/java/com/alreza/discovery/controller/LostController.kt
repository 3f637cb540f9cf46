package com.alreza.discovery.controller

import android.content.Context
import android.util.Base64
import com.alreza.common.api.client.ApiClient
import com.alreza.common.network.http.ResponseCallback
import com.alreza.discovery.model.LostListModel
import org.json.JSONObject

/** The lost-person notices at the API server: a page of the list, publishing one, uploading its pictures. */
class LostController private constructor(context: Context) {
    private val context: Context = context.applicationContext

    /** One page of notices, newest first; an empty or null cursor asks for the first page. */
    fun requestLostList(lastTime: String?, callback: ResponseCallback<LostListModel>) {
        ApiClient.getInstance(context).post("lost/list", LostListModel::class.java, callback, "LastTime", lastTime)
    }

    /** Publishes a notice; img holds the uploaded pictures' ids, comma-separated. */
    fun publishLost(content: String?, img: String, name: String?, sex: Int, birthday: String?, lAddr: String?,
                    lTime: String?, contact: String?, phone: String?, callback: ResponseCallback<JSONObject>) {
        ApiClient.getInstance(context).post("lost/publish", JSONObject::class.java, callback, "Content", content, "Img", img,
                "Name", name, "Sex", sex, "Birthday", birthday, "LAddr", lAddr, "LTime", lTime, "Contact", contact, "Phone", phone)
    }

    /** Uploads a picture; the answer's "ImgID" names it in a notice. */
    fun uploadImage(bytes: ByteArray, callback: ResponseCallback<JSONObject>) {
        ApiClient.getInstance(context).post("lost/uploadImage", JSONObject::class.java, callback,
                "Img", Base64.encodeToString(bytes, Base64.NO_WRAP))
    }

    companion object {
        var mInstance: LostController? = null

        @Synchronized
        fun getInstance(context: Context): LostController {
            if (mInstance == null) {
                mInstance = LostController(context)
            }
            return mInstance!!
        }
    }
}
