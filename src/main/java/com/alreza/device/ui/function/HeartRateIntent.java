/*
 * Intent for the given activity class that carries the device id under "deviceID", the key
 * HeartRateActivity reads.
 */
package com.alreza.device.ui.function;

import android.content.Context;
import android.content.Intent;

class HeartRateIntent extends Intent {
    final String deviceId;

    HeartRateIntent(Context packageContext, Class<?> cls, String deviceId) {
        super(packageContext, cls);
        this.deviceId = deviceId;
        putExtra("deviceID", this.deviceId);
    }

}
