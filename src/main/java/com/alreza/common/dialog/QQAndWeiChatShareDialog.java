package com.alreza.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alreza.common.R;
import com.alreza.common.utils.ShareUtils;
import com.alreza.common.utils.BaseUiQQListener;
import com.alreza.common.utils.ToastUtils;

import org.json.JSONObject;

/** Shows a code's picture and shares it to a WeChat chat, WeChat's timeline or QQ. */
public class QQAndWeiChatShareDialog {
    private final Activity activity;
    private final Dialog dialog;
    private Bitmap bitmap;

    public QQAndWeiChatShareDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_share_qr);
        dialog.findViewById(R.id.tv_share_wechat).setOnClickListener(v -> share(0));
        dialog.findViewById(R.id.tv_share_timeline).setOnClickListener(v -> share(1));
        dialog.findViewById(R.id.tv_share_qq).setOnClickListener(v -> share(2));
        dialog.findViewById(R.id.tv_share_cancel).setOnClickListener(v -> dialog.dismiss());
    }

    public void setQrBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        ((ImageView) dialog.findViewById(R.id.iv_share_qr)).setImageBitmap(bitmap);
    }

    public void setShareBitmap(Bitmap bitmap) {
        setQrBitmap(bitmap);
    }

    public void show() {
        dialog.show();
    }

    private void share(int to) {
        dialog.dismiss();
        if (to == 2) {
            ShareUtils.shareToQQ(activity, bitmap, true, new BaseUiQQListener() {
                @Override
                public void onSuccess(JSONObject response) {
                }

                @Override
                public void onFailure(String error) {
                    ToastUtils.show(activity, error);
                }
            });
        } else {
            ShareUtils.shareToWeChat(activity, bitmap, to == 1);
        }
    }
}
