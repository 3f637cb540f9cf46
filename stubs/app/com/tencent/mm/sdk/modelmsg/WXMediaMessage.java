// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the content of a share.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public String title;
    public String description;
    public String webpageUrl;
    public Bitmap thumb;
}
