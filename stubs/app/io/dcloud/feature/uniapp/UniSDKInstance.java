// Stand-in for the uni-app runtime's SDK instance that hosts native components (io.dcloud.feature.uniapp).
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance extends AbsSDKInstance {

    public UniSDKInstance(Context context) {
        super(context);
    }
}
