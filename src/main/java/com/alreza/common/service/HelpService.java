/*
 * A bound service that only logs when it is bound and destroyed. Each bind returns a new, empty
 * LocalBinder, so clients get a connection but no methods to call.
 */
package com.alreza.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alreza.common.utils.LogUtils;

public class HelpService extends Service {

    @Override
    public IBinder onBind(Intent i) {
        LogUtils.debug("HelpService", "HelpService: onBind()");
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug("HelpService", "HelpService: onDestroy()");
    }

    public class LocalBinder extends Binder {
    }
}
