/*
 * Shows one of two QR code pages, chosen by the "type" extra. Type 0 sets the WeChat title, tip
 * and image, and any other value sets the QQ ones. The save button writes the displayed image to
 * FileUtils.getSaveDir() under the current title text, then shows a success toast.
 */
package com.alreza.main.ui.me.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.utils.FileUtils;
import com.alreza.common.utils.ImageSaver;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;

/**
 * 微信公众号,QQ二维码界面
 */
public class V2ServiceActivity extends BaseMeActivity {

    private ImageView iconView;
    private TextView tipText;
    private TextView saveButton;
    private int pageType;//0表示微信，其他表示QQ

    /**
     * The extra key "type" must match the one read in initViews.
     */
    public static void launch(Activity activity, int pageType) {
        activity.startActivity(new Intent(activity, V2ServiceActivity.class).putExtra("type", pageType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_v2_service, container, true);
        initViews();
    }

    @Override
    public void onFunctionClick() {
    }

    private void initViews() {
        // A missing extra defaults to 0, which shows the WeChat page.
        pageType = getIntent().getIntExtra("type", 0);
        iconView = (ImageView) findViewById(R.id.iv_img);
        tipText = (TextView) findViewById(R.id.tv_tip);
        saveButton = (TextView) findViewById(R.id.tv_save);

        if (pageType == 0) {
            titleView.setText(R.string.main_tip_add_lable_help_wechat);
            tipText.setText(R.string.main_tip_service_chat_tip);
            saveButton.setText(R.string.main_tip_service_save_chat_qr);
            iconView.setImageResource(R.drawable.icon_weichat_service);
        } else {
            titleView.setText(R.string.main_tip_service_qq_title);
            tipText.setText(R.string.main_tip_service_qq_tip);
            // Both pages use the same save-button label; only the title, tip and image differ.
            saveButton.setText(R.string.main_tip_service_save_chat_qr);
            iconView.setImageResource(R.drawable.icon_qq_qr);
        }
        saveButton.setOnClickListener(this::onSaveClick);
    }

    private void onSaveClick(View v) {
        // The title text is the file name, so the two pages save under different names.
        ImageSaver.saveImage(this, iconView, FileUtils.getSaveDir(), titleView.getText().toString());
        ToastUtils.show(this, R.string.tip_image_save_sus);
    }
}
