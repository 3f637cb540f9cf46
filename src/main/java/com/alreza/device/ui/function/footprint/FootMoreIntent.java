/*
 * Builds an intent that starts the given activity with stepList under the "step" extra that
 * FootMoreActivity reads, flagged as a new task.
 */
package com.alreza.device.ui.function.footprint;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

class FootMoreIntent extends Intent {
    final ArrayList stepList;
    FootMoreIntent(Context context, Class<?> cls, ArrayList stepList) {
        super(context, cls);
        this.stepList = stepList;
        putIntegerArrayListExtra("step", (ArrayList<Integer>) stepList);
        setFlags(FLAG_ACTIVITY_NEW_TASK);
    }
}
