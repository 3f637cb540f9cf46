/*
 * Builds an intent carrying friendId and pedo under the extras that FootPrintActivity.onCreate
 * reads, flagged as a new task so it can start from any context.
 */
package com.alreza.device.ui.function.footprint;

import android.content.Context;
import android.content.Intent;

class FootPrintIntent extends Intent {
    final String friendId;
    final int pedo;
    FootPrintIntent(Context context, Class<?> cls, String friendId, int pedo) {
        super(context, cls);
        this.friendId = friendId;
        this.pedo = pedo;
        putExtra("friendId", this.friendId);
        putExtra("pedo",this.pedo);
        setFlags(FLAG_ACTIVITY_NEW_TASK);
    }
}
