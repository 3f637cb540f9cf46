package com.alreza.device.ui.function;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.group.ImageController;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.permission.PermissionRequester;
import com.alreza.common.utils.FileUtils;
import com.alreza.common.utils.GalleryUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.LoadingView;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.device.R;
import com.alreza.device.api.DeviceApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

@Route(path = "/device/camera")
public class DeviceCameraActivity extends BaseMeActivity {
    private String captureId;
    private DeviceApi deviceApi;
    private boolean openedFromSource = true;
    /**
     * Message 100 is the loading timeout scheduled by showLoading; it hides the spinner if no
     * capture result arrives in time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                hideLoading();
            }
        }
    };
    private Animation showAnimation;
    private String deviceId;
    private SlideSwitchView slideSwitchView;
    private int cameraMode;
    private TextView clockTipView;
    private ImageView tempCameraView;
    private ImageButton takeButton;
    private ImageView picView;
    private LoadingView loadingView;
    private LinearLayout loadingLayout;
    private TextView tipView;
    private ImageView cancelView;
    private ImageView saveView;
    private ImageView cameraView;
    private int timeoutSeconds;
    private Bitmap capturedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_watch_camera, container, true);
        deviceId = getIntent().getStringExtra("deviceID");
        captureId = getIntent().getStringExtra("imageID");
        // TO is in seconds and defaults to 20; CC is 1 when the device camera switch is on.
        timeoutSeconds = getIntent().getIntExtra("TO", 20);
        cameraMode = getIntent().getIntExtra("CC", 0);
        openedFromSource = getIntent().getBooleanExtra("From", true);
        // Without a device id nothing can be requested, so the activity closes before any view or
        // listener is set up.
        if (TextUtils.isEmpty(deviceId)) {
            finish();
            return;
        }
        cameraView = findViewById(R.id.iv_camera);
        tempCameraView = findViewById(R.id.iv_temp_camera);
        picView = findViewById(R.id.iv_pic);
        takeButton = findViewById(R.id.btn_tack);
        loadingLayout = findViewById(R.id.ll_loading);
        loadingView = findViewById(R.id.lv_loading);
        tipView = findViewById(R.id.tv_tip);
        clockTipView = findViewById(R.id.tv_clock_tip);
        cancelView = findViewById(R.id.iv_cancel);
        saveView = findViewById(R.id.tv_save);
        slideSwitchView = findViewById(R.id.slideSwitch);
        takeButton.setOnClickListener((v) -> {
            onTakeClick(v);
        });
        picView.setOnClickListener((v) -> {
            onAlbumClick(v);
        });
        cancelView.setOnClickListener((v) -> {
            onCancelClick(v);
        });
        findViewById(R.id.iv_close).setOnClickListener((v) -> {
            onCloseClick(v);
        });
        findViewById(R.id.iv_faq).setOnClickListener((v) -> {
            onFaqClick(v);
        });
        findViewById(R.id.tv_save).setOnClickListener((v) -> {
            onSaveClick(v);
        });

        deviceApi = DeviceApi.getInstance(this);
        titleView.setText(getString(R.string.ctrl_device_camera));
        // When opened from the source, a capture starts at once. Otherwise an existing capture is
        // shown by its id, and device info is fetched before the switch and its tip are shown
        // again.
        if (openedFromSource) {
            takeButton.setVisibility(View.VISIBLE);
            saveView.setVisibility(View.GONE);
        } else {
            takeButton.setVisibility(View.GONE);
            saveView.setVisibility(View.VISIBLE);
            clockTipView.setVisibility(View.GONE);
            slideSwitchView.setVisibility(View.GONE);
            loadDeviceInfo(deviceId);
            loadCaptureImage();
        }
        // The initial state is set before the listener is attached, so it does not send a switch
        // request.
        slideSwitchView.setChecked(cameraMode == 1);
        slideSwitchView.setOnCheckedChangeWidgetListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCameraEnabled(isChecked);
            }
        });
        initAnimation();
        initOther();
        if (openedFromSource) {
            requestCapture();
        }
    }

    private void onTakeClick(View v) {
        requestCapture();
    }

    private void onAlbumClick(View v) {
        openAlbum();
    }

    private void onCancelClick(View v) {
        clearPreviews();
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void onFaqClick(View v) {
        tipView.setVisibility(View.VISIBLE);
    }

    private void onSaveClick(View v) {
        saveAndAnimate();
    }

    private void loadCaptureImage() {
        ImageController.with(this).loadBitmap(AppRecord.IMAGE_URL + captureId, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Stored before the null check, so a failed load leaves capturedBitmap null and
                // saveBitmap does nothing.
                capturedBitmap = resource;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resource == null) {
                            hideLoading();
                            ToastUtils.showShort(DeviceCameraActivity.this, getString(R.string.tip_net_image_err));
                        } else {
                            if (cameraView == null) {
                                return;
                            }
                            cameraView.setImageBitmap(resource);
                            tempCameraView.setImageBitmap(resource);
                            // Outside the source flow, showLoading was never called and the save
                            // button is already visible, so only the previews are updated.
                            if (!openedFromSource) {
                                return;
                            }
                            hideLoading();
                            cancelView.setVisibility(View.VISIBLE);
                            saveView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.showShort(DeviceCameraActivity.this, getString(R.string.tip_net_image_err));
                    }
                });
            }
        });
    }

    void requestCapture() {
        // The loading timeout and the capture request use the same delay: 0 seconds falls back to
        // 20000 ms, any other value is converted from seconds, so 15 becomes 15000 ms.
        showLoading(timeoutSeconds == 0 ? 20000 : timeoutSeconds * 1000);
        deviceApi.remoteCapture(deviceId, timeoutSeconds != 0 ? timeoutSeconds * 1000 : 20000, new ResponseCallback() {
            @Override
            public void onResult(Exception e, AsyncHttpResponse response, int status, Object data, String msg, String code) {
                handleJsonResponse(e, response, status, (JSONObject) data, msg, code);
            }

            public void handleJsonResponse(Exception e, AsyncHttpResponse response, int status, JSONObject body, String msg, String code) {
                // Loading stays visible only on success with a non-empty CapID, because
                // loadCaptureImage hides it once the image arrives; every other outcome falls
                // through to hide it and show the camera error.
                if (status == 0) {
                    MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_REMOTE_CAMERA_SUS");
                    // This replaces any capture id passed in the intent, so later image loads use
                    // the new capture.
                    captureId = body.optString("CapID");
                    if (!TextUtils.isEmpty(captureId)) {
                        loadCaptureImage();
                        return;
                    }
                }
                hideLoading();
                ToastUtils.showShort(DeviceCameraActivity.this, getString(R.string.tip_device_camera_err));
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String err, String info, String code) {
                hideLoading();
                ToastUtils.showShort(DeviceCameraActivity.this, err);
            }
        });
    }

    @Override
    public void onFunctionClick() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void setCameraEnabled(boolean enabled) {
        showProgress(true);
        deviceApi.setCameraSwitch(deviceId, enabled ? 1 : 0, new ResponseCallback() {
            @Override
            public void onResult(Exception e, AsyncHttpResponse response, int status, Object data, String msg, String code) {
                handleJsonResponse(e, response, status, (JSONObject) data, msg, code);
            }

            public void handleJsonResponse(Exception e, AsyncHttpResponse response, int status, JSONObject body, String msg, String code) {
                showProgress(false);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String err, String info, String code) {
                showProgress(false);
                // On failure the switch returns to the state it had before the tap.
                slideSwitchView.setChecked(!enabled);
                ToastUtils.showShort(DeviceCameraActivity.this, err);
            }
        });
    }

    private void loadDeviceInfo(String deviceId) {
        showProgress(true);
        SimpleFuture simpleFuture = deviceApi.getDeviceInfo(deviceId, new ResponseCallback() {
            @Override
            public void onResult(Exception e, AsyncHttpResponse response, int status, Object data, String msg, String code) {
                handleModelResponse(e, response, status, (DeviceModel) data, msg, code);
            }

            public void handleModelResponse(Exception e, AsyncHttpResponse response, int status, DeviceModel model, String msg, String code) {
                showProgress(false);
                if (status == 0 && model != null) {
                    cameraMode = model.getCC();
                    slideSwitchView.setChecked(cameraMode == 1);
                    clockTipView.setVisibility(View.VISIBLE);
                    slideSwitchView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String err, String info, String code) {
                showProgress(false);
                ToastUtils.showLong(DeviceCameraActivity.this, err);
            }
        });
        // The future is kept in pendingRequests from the base activity so it is tracked with the
        // other requests.
        pendingRequests.add(simpleFuture);
    }

    private void initOther() {
    }

    private void showLoading(int delay) {
        handler.sendEmptyMessageDelayed(100, delay);
        loadingView.start();
        loadingLayout.setVisibility(View.VISIBLE);
        // The take button stays disabled while loading, so a second capture cannot start until
        // this one ends or times out.
        takeButton.setEnabled(false);
    }

    private void hideLoading() {
        // Views are bound only after the device id check in onCreate, so callbacks arriving after
        // an early finish would otherwise hit null views.
        if(loadingLayout == null){
            return;
        }
        // This cancels the pending timeout so a later capture's delayed message is not cut short
        // by an earlier one.
        handler.removeMessages(100);
        loadingView.stop();
        loadingLayout.setVisibility(View.GONE);
        takeButton.setEnabled(true);
    }

    /**
     * This clears both previews and hides cancel and save for a retake; capturedBitmap is left as
     * it was.
     */
    void clearPreviews() {
        cancelView.setVisibility(View.GONE);
        saveView.setVisibility(View.GONE);
        cameraView.setImageBitmap(null);
        tempCameraView.setImageBitmap(null);
    }

    void saveAndAnimate() {
        tempCameraView.startAnimation(showAnimation);
        // Compression and file writing run off the UI thread; the animation plays at the same
        // time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveBitmap(capturedBitmap);
            }
        }).start();
    }

    /**
     * 保存动画效果
     */
    private void initAnimation() {
        showAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.tempview_show);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The overlay is shown when the animation starts and is left visible, because the
                // end callback does nothing.
                tempCameraView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Any exception while writing is reported as a storage permission problem, and permission 1 is
     * then requested. A failure to add the file to the gallery is ignored, because the file is
     * already written.
     */
    public void saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        String fileName = FileUtils.createFileName(".jpg");
        String path = FileUtils.getImageDir() + File.separator + fileName;
        File file = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG quality is 100, so the whole encoded image is buffered in memory before it is
            // written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showLong(DeviceCameraActivity.this, getString(R.string.tip_sd_permission));
                    PermissionRequester.request(1);
                }
            });
            return;
        }
        try {
            GalleryUtils.addToGallery(this, file.getAbsolutePath(), false);
        } catch (Exception e) {
        }
    }

    public void openAlbum() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // ACTION_GET_CONTENT throws when no app handles images, and the catch turns that into
            // the album toast.
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort(this, getString(R.string.tip_device_camera_album));
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the delayed timeout keeps it from touching views after the activity is gone.
        handler.removeMessages(100);
        super.onDestroy();
    }
}
