/*
 * Exposes a small call module that keeps its settings in top-level variables and sends call
 * control to one shared MyJCCaller instance. initCreate must run first: it records the key, token
 * and ids, builds the caller and returns its initialize result. invitationCall, callEnd and
 * onUninitialize then act on that same instance. The permission check wraps the system request in
 * a promise that resolves to a boolean and never rejects. Each ByJs function is a thin entry point
 * that forwards to its plain counterpart.
 */
package uts.sdk.modules.juphoonPlugin

import android.Manifest
import android.widget.PopupWindow
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSPromise
import io.dcloud.uts._uA
import io.dcloud.uts.console
import io.dcloud.uts.toDeferred
import kotlinx.coroutines.Deferred

var appKey: String = "";
var token: String = "";
var channelId: String = "";
var userId: String = "";
var otherId: String = "";

/**
 * Both stay at 1 until invitationCall overwrites them.
 */
var videoType : Number = 1;
var proactiveType : Number = 1;

var My_JCCaller: MyJCCaller? = null
var popupWindowBox: PopupWindow? = null;


/**
 * With isVideo true it asks for microphone and camera, otherwise microphone only. It resolves true
 * only when every requested permission is granted, and the denial callback resolves false.
 */
fun checkAndRequestPermissions(isVideo: Boolean = false): UTSPromise<Boolean> {
	console.log("进来了");
	var permissions = _uA(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA
    ) as UTSArray<String>;
	var audioPermissions = _uA(
        Manifest.permission.RECORD_AUDIO
    ) as UTSArray<String>;
	
	
	return UTSPromise { resolve, reject ->
        UTSAndroid.requestSystemPermission(UTSAndroid.getUniActivity()!!, if(isVideo) permissions else audioPermissions, fun(allRight: Boolean, grantedList: UTSArray<String>) {
            if (allRight) {
                resolve(true);
            } else {
                resolve(false);
            }
        }, fun(doNotAskAgain: Boolean, grantedList: UTSArray<String>) {
            resolve(false);
        }, true);
    };
};

/**
 * It starts as a no-op, so calls made before registration do nothing. Each registration replaces
 * the previous callback.
 */
var pageCallback: (data: Number, status: Boolean) -> Unit = fun(_: Number, _: Boolean) {};

fun onPageCallbacks(fn: (data: Number, status: Boolean) -> Unit) {
    pageCallback = fn;
};

fun invitationCall(p1: Number, p2: Number) {
	videoType = p1;
	proactiveType =p2;
	// The !! throws if initCreate has not run yet or onUninitialize has cleared the caller.
	My_JCCaller!!.CreateJoinRoom(); 
};


/**
 * Clears the shared caller after uninitializing it. It returns true when no caller exists or when
 * uninitialize yields null.
 */
fun onUninitialize(): Boolean {
	if (My_JCCaller != null){
		var res = My_JCCaller?.uninitialize();
		My_JCCaller = null;
		return res ?: true;
	};
	return true;
};

fun callEnd(str: String?, res: String?) {
    // If either argument is null, the call is ended. Only when both are present are they passed to
    // ControlHandling.
    if (str == null || res == null) {
		if(My_JCCaller != null){
			My_JCCaller?.onCallEnd();  
		}
    }else {
      My_JCCaller?.ControlHandling(str, res);
    }
    
};

fun initCreate(p1: String,p2: String,p3: String,p4: String,p5: String, p6: Number): Boolean {
	appKey = p1;
	token = p2;
	channelId = p3;
	userId = p4;
	otherId = p5;
	
	My_JCCaller = MyJCCaller();
	return My_JCCaller!!.initialize();
};

fun getSystemInfo(p1: Number,p2: Number,p3: Number) {
	console.log(p1);
	console.log(p2);
	console.log(p3);
};

/**
 * Turns the promise into a Deferred for JS callers.
 */
suspend fun checkAndRequestPermissionsByJs(isVideo: Boolean = false): Deferred<Boolean> {
    return checkAndRequestPermissions(isVideo).toDeferred();
};

fun onPageCallbacksByJs(fn: UTSCallback) {
    // Wrap the JS callback once and reuse the cached wrapper on later calls
    if (fn.fnJS == null) {
        fn.fnJS = fun(data: Number, status: Boolean) {
            fn(data, status);
        };
    }
    onPageCallbacks(fn.fnJS as (data: Number, status: Boolean) -> Unit);
};

fun invitationCallByJs(p1: Number, p2: Number) {
    invitationCall(p1, p2);
};

fun onUninitializeByJs(): Boolean {
    return onUninitialize();
};

fun callEndByJs(str: String?, res: String?) {
    callEnd(str, res);
};

fun initCreateByJs(p1: String,p2: String,p3: String,p4: String,p5: String, p6: Number): Boolean {
    return initCreate(p1, p2, p3, p4, p5, p6);
};

fun getSystemInfoByJs(p1: Number,p2: Number,p3: Number) {
    getSystemInfo(p1, p2, p3);
};
