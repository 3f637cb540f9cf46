package com.alreza.main.ui.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.device.DeviceAdder;
import com.alreza.common.sp.UserGuideSp;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;
import com.alreza.main.api.device.DeviceService;

/**
 * Guide screen for one of four device features, chosen by the int extra "fromType": 1 listen, 2
 * share location, 3 remote camera, 4 video. Any other value, including a missing extra (read as
 * 0), closes the screen at once.
 */
@Route(path = "/main/fun/guide")
public class FunctionGuideActivity extends BaseMeActivity {
    private LinearLayout notRemindLayout;
    private CheckBox notRemindCheckBox;
    private int fromType;
    private LinearLayout starLayout;
    private ImageView contentImage, desc1Image, desc2Image;
    private TextView nameText, titleDescText, contentDescText, desc1Text, desc11Text, desc2Text, desc22Text, endTipText, endDescText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_main_fun_guide, container);

        initViews();
    }

    private void initViews() {
        // Reads the launch extra and binds every view before the switch fills them. Each case sets
        // the same twelve views, so a new feature case must set all of them or it keeps the
        // layout's defaults.
        fromType = getIntent().getIntExtra("fromType", 0);
        notRemindCheckBox = findViewById(R.id.cb_not_remind);
        notRemindLayout = findViewById(R.id.ll_not_remind);
        starLayout = findViewById(R.id.ll_star);
        notRemindLayout.setOnClickListener(this::onNotRemindClick);

        contentImage = findViewById(R.id.iv_img);
        desc1Image = findViewById(R.id.iv_desc_1);
        desc2Image = findViewById(R.id.iv_desc_2);
        nameText = findViewById(R.id.tv_name);
        titleDescText = findViewById(R.id.tv_title_desc);
        contentDescText = findViewById(R.id.tv_content_desc);
        desc1Text = findViewById(R.id.tv_desc_1);
        desc11Text = findViewById(R.id.tv_desc_11);
        desc2Text = findViewById(R.id.tv_desc_2);
        desc22Text = findViewById(R.id.tv_desc_22);
        endTipText = findViewById(R.id.tv_end_tip);
        endDescText = findViewById(R.id.tv_end_desc);

        // The "know" button gets a listener only inside a case. The default branch leaves it
        // unwired and finishes.
        switch (fromType) {
            case 1:
                titleView.setText(R.string.ctrl_device_listen);
                contentImage.setImageResource(R.drawable.icon_fun_voice_listen);
                desc1Image.setImageResource(R.drawable.main_icon_fun_guide_voice_1);
                desc2Image.setImageResource(R.drawable.main_icon_fun_guide_voice_2);
                nameText.setText(R.string.ctrl_device_listen);
                titleDescText.setText(R.string.main_tip_fun_guide_voice_desc);
                contentDescText.setText(R.string.main_tip_fun_guide_voice_desc1);
                desc1Text.setText(R.string.main_tip_fun_guide_voice_desc2);
                desc11Text.setText(R.string.main_tip_fun_guide_voice_desc3);
                desc2Text.setText(R.string.main_tip_fun_guide_voice_desc4);
                desc22Text.setText(R.string.main_tip_fun_guide_voice_desc5);
                endTipText.setText(R.string.main_tip_fun_guide_voice_desc6);
                endDescText.setText(R.string.main_tip_fun_guide_voice_desc7);

                findViewById(R.id.tv_know).setOnClickListener(this::onListenKnowClick);
                break;
            case 2:
                titleView.setText(R.string.ctrl_share_location);
                // Only the share-location guide hides the star row. The other three cases show it.
                starLayout.setVisibility(View.GONE);
                contentImage.setImageResource(R.drawable.icon_me_share_loc);
                desc1Image.setImageResource(R.drawable.main_icon_fun_guide_share_loc_1);
                desc2Image.setImageResource(R.drawable.main_icon_fun_guide_share_loc_2);
                nameText.setText(R.string.ctrl_share_location);
                titleDescText.setText(R.string.main_tip_fun_guide_share_loc_desc);
                contentDescText.setText(R.string.main_tip_fun_guide_share_loc_desc1);
                desc1Text.setText(R.string.main_tip_fun_guide_share_loc_desc2);
                desc11Text.setText(R.string.main_tip_fun_guide_share_loc_desc3);
                desc2Text.setText(R.string.main_tip_fun_guide_share_loc_desc4);
                desc22Text.setText(R.string.main_tip_fun_guide_share_loc_desc5);
                endTipText.setText(R.string.main_tip_fun_guide_share_loc_desc6);
                endDescText.setText(R.string.main_tip_fun_guide_share_loc_desc7);

                findViewById(R.id.tv_know).setOnClickListener(this::onShareLocKnowClick);
                break;
            case 3:
                titleView.setText(R.string.ctrl_one_key_take_picture);
                contentImage.setImageResource(R.drawable.icon_fun_remote_camera);
                desc1Image.setImageResource(R.drawable.main_icon_fun_guide_camera_1);
                desc2Image.setImageResource(R.drawable.main_icon_fun_guide_camera_2);
                nameText.setText(R.string.ctrl_one_key_take_picture);
                titleDescText.setText(R.string.main_tip_fun_guide_camera_desc);
                contentDescText.setText(R.string.main_tip_fun_guide_camera_desc1);
                desc1Text.setText(R.string.main_tip_fun_guide_camera_desc2);
                desc11Text.setText(R.string.main_tip_fun_guide_camera_desc3);
                desc2Text.setText(R.string.main_tip_fun_guide_camera_desc4);
                desc22Text.setText(R.string.main_tip_fun_guide_camera_desc5);
                endTipText.setText(R.string.main_tip_fun_guide_camera_desc6);
                endDescText.setText(R.string.main_tip_fun_guide_camera_desc7);

                findViewById(R.id.tv_know).setOnClickListener(this::onCameraKnowClick);
                break;
            case 4:
                // Only the video guide reports an analytics event when the screen opens.
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "V6_ACTION_VIDEO_LISTENER_GUIDE");
                titleView.setText(R.string.ctrl_remote_video_see);
                contentImage.setImageResource(R.drawable.main_icon_fun_video_listen);
                desc1Image.setImageResource(R.drawable.main_icon_fun_guide_video_1);
                desc2Image.setImageResource(R.drawable.main_icon_fun_guide_video_2);
                nameText.setText(R.string.ctrl_remote_video_see);
                titleDescText.setText(R.string.main_tip_fun_guide_video_desc);
                contentDescText.setText(R.string.main_tip_fun_guide_video_desc1);
                desc1Text.setText(R.string.main_tip_fun_guide_video_desc2);
                desc11Text.setText(R.string.main_tip_fun_guide_video_desc3);
                desc2Text.setText(R.string.main_tip_fun_guide_video_desc4);
                desc22Text.setText(R.string.main_tip_fun_guide_video_desc5);
                endTipText.setText(R.string.main_tip_fun_guide_video_desc6);
                endDescText.setText(R.string.main_tip_fun_guide_video_desc7);

                findViewById(R.id.tv_know).setOnClickListener(this::onVideoKnowClick);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * The whole row toggles the box, so a tap anywhere in it behaves like a tap on the box itself.
     */
    private void onNotRemindClick(View v) {
        notRemindCheckBox.setChecked(!notRemindCheckBox.isChecked());
    }

    /**
     * Unlike the other handlers, this one does not call finish(). sendListen closes the screen
     * from its callback, after the request completes either way.
     */
    private void onListenKnowClick(View v) {
        sendListen(getIntent().getStringExtra("userId"));

        // The "don't remind" flag is stored as soon as the request is sent, whatever the result.
        // Leaving the box unchecked never clears a flag saved earlier.
        if (notRemindCheckBox.isChecked()) {
            UserGuideSp.getInstance().setListenGuide(1);
        }
    }

    private void onShareLocKnowClick(View v) {
        DeviceAdder.startShareLocation();

        if (notRemindCheckBox.isChecked()) {
            UserGuideSp.getInstance().setShareLocationGuide(1);
        }

        finish();
    }

    private void onCameraKnowClick(View v) {
        Intent intent = getIntent();
        // Extras are forwarded with fallbacks: "CC" 0, "TO" 20, "From" true when the caller did
        // not set them.
        DeviceAdder.startRemoteCamera(intent.getStringExtra("deviceID"), intent.getStringExtra("imageID"), intent.getIntExtra("CC", 0),
                intent.getIntExtra("TO", 20), intent.getBooleanExtra("From", true));

        if (notRemindCheckBox.isChecked()) {
            UserGuideSp.getInstance().setCameraGuide(1);
        }

        finish();
    }

    private void onVideoKnowClick(View v) {
        DeviceAdder.startVideoListen();

        if (notRemindCheckBox.isChecked()) {
            UserGuideSp.getInstance().setVideoGuide(1);
        }

        finish();
    }

    /**
     * 设备发送监听
     *
     * @param userId 设备用户id
     */
    private void sendListen(final String userId) {
        // The progress indicator stays up until one of the callbacks hides it. Both paths then
        // finish the screen, so the user sees exactly one toast.
        showProgress(true);
        DeviceService.getInstance(this).startListen(userId, new ResponseCallback() {
            @Override
            public void onSuccess(Exception exception, AsyncHttpResponse response, int resultCode, Object json, String errCode, String message) {
                onResult(exception, response, resultCode, (String) json, errCode, message);
            }

            public void onResult(Exception exception, AsyncHttpResponse response, int resultCode, String json, String errCode, String message) {
                showProgress(false);
                // A result code of 0 counts as sent. Any other code shows the generic error string
                // instead of the server message.
                if (resultCode == 0) {
                    ToastUtils.showShort(FunctionGuideActivity.this, getString(R.string.tip_listen_send));
                } else {
                    ToastUtils.showShort(FunctionGuideActivity.this, getString(R.string.tip_listen_err));
                }
                finish();
            }

            @Override
            public void onFailure(Exception exception, AsyncHttpResponse response, int resultCode, String message, String errCode, String json) {
                showProgress(false);
                // On failure the server's message is shown, using the long toast rather than the
                // short one.
                ToastUtils.showLong(FunctionGuideActivity.this, message);
                finish();
            }
        });
    }

    @Override
    public void onFunctionClick() {
    }
}
