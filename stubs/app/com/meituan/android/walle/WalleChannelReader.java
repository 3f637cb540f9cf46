// Stand-in for Walle's channel reader (com.meituan.android.walle), which no registry here serves. It reads the
// channel written into the installed APK's signing block; an APK built here carries none, so the answer is null.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static String getChannel(Context context) {
        return null;
    }
}
