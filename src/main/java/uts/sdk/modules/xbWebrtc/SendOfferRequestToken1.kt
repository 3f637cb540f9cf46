package uts.sdk.modules.xbWebrtc

import io.dcloud.uts.gson.reflect.TypeToken

// sendOffer 请求使用的响应类型信息。
class SendOfferRequestToken1 : TypeToken<Any>()
