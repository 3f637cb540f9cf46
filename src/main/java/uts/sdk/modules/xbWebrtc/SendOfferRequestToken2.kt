package uts.sdk.modules.xbWebrtc

import io.dcloud.uts.gson.reflect.TypeToken

// sendOffer 请求使用的响应原始类型名称。
class SendOfferRequestToken2 : TypeToken<Any>()
