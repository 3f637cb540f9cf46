package com.alreza.main.ui.function.imageloc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;
import com.alreza.main.controller.ShareController;
import com.alreza.main.model.imageLoc.ImageLocModel;

/**
 * An uploaded picture (FileID) for image location: "share" asks for its share and hands its page to the system's
 * share sheet; where the page is opened comes back as an image-location message.
 */
public class ImageLocActivity extends BaseActivity {

    public static void start(Activity activity, String imagePath, String fileId) {
        activity.startActivity(new Intent(activity, ImageLocActivity.class).putExtra("path", imagePath).putExtra("FileID", fileId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_loc);
        ((ImageView) findViewById(R.id.iv_img)).setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.bt_share).setOnClickListener(v -> share(getIntent().getStringExtra("FileID")));
    }

    private void share(String fileId) {
        showProgress(true);
        ShareController.getInstance(this).requestImageShare(fileId, new ResponseCallback<ImageLocModel>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, ImageLocModel share, String msgId, String msg) {
                showProgress(false);
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, share.getTitle())
                        .putExtra(Intent.EXTRA_TEXT, share.getContent() + " " + share.getUrl());
                startActivity(Intent.createChooser(send, share.getTitle()));
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String raw) {
                showProgress(false);
                ToastUtils.show(ImageLocActivity.this, errorMsg);
            }
        });
    }
}
