// Stand-in for the uni network module's request types (uts.sdk.modules.DCloudUniNetwork): the options of a
// uni.request call and what its success and fail callbacks receive.
package uts.sdk.modules.DCloudUniNetwork

open class RequestOptions<T>(
    var url: String,
    var data: Any? = null,
    var header: Any? = null,
    var method: String? = "GET",
    var success: ((RequestSuccess<T>) -> Unit)? = null,
    var fail: ((RequestFail) -> Unit)? = null
)

open class RequestSuccess<T>(var data: T?, var statusCode: Number, var header: Any?)

open class RequestFail(var errCode: Number, var errMsg: String)
