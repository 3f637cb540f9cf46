/*
 * Intent carrying "deviceID" plus a "type" extra, which HeartRateActivity reads: 0 or absent
 * selects heart rate, 1 selects temperature.
 */
package com.alreza.device.ui.function;

import android.content.Context;
import android.content.Intent;

class HeartRateTypeIntent extends Intent {
    final String deviceId;
    final int type;

    HeartRateTypeIntent(Context packageContext, Class<?> cls, String deviceId, int type) {
        super(packageContext, cls);
        this.deviceId = deviceId;
        this.type = type;
        putExtra("deviceID", this.deviceId);
        putExtra("type", this.type);
    }

}
