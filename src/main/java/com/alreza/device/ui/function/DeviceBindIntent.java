/*
 * Intent aimed at the given class that carries gid and the device model under the "gid" and
 * "deviceModel" extras DeviceBindActivity reads, and also keeps both in fields.
 */
package com.alreza.device.ui.function;

import android.content.Context;
import android.content.Intent;

import com.alreza.common.model.device.DeviceModel;

class DeviceBindIntent extends Intent {

    final String gid;
    final DeviceModel deviceModel;

    DeviceBindIntent(final Context context, final Class clazz, final String gid, final DeviceModel otherDeviceModel) {
        super(context, clazz);
        this.gid = gid;
        this.deviceModel = otherDeviceModel;
        putExtra("gid", this.gid);
        putExtra("deviceModel", this.deviceModel);
    }
}
