/*
 * Runs a timed guard session with the duration and password passed in from CreateGuardActivity.
 * Setup restores both values and asks the server to start the guard. Only a success code makes
 * startRecognition begin continuous listening, the once-per-second countdown and a dim-screen wake
 * lock, and the screen closes when the countdown ends. Recognized speech is scanned for keywords;
 * a hit sends an urgent-help message silently, at most once per minute, while a long press on SOS
 * sends one with visible progress. A map shows the user's avatar marker and moves it when
 * commonHelper reports state 2. Because every key press is swallowed, leaving early requires the
 * password and a successful cancel call, and onDestroy resets the values the session changed.
 */
package com.alreza.main.ui.function.guard;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.speech.VoiceRecognitionService;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.group.ImageController;
import com.alreza.common.group.MessageController;
import com.alreza.common.group.listener.StateListener;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.BitmapUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.base.BaseApplication;
import com.alreza.main.R;
import com.alreza.main.manager.share.ShareRecordManager;
import com.alreza.main.api.PriceService;
import com.alreza.main.base.BaseMainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import sun.mappal.HybridMapView;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.Marker.HybridMarker;

public class GuardActivity extends BaseMainActivity {
    /**
     * Stays null until the first startRecognition call, which uses it as a one-time flag for the
     * session's setup steps.
     */
    private Intent recognizerIntent = null;
    /**
     * Gate for keyword-triggered SOS: it is cleared when one is sent and set again by
     * SPEECH_FINISHED 60 seconds later.
     */
    private boolean speechAllowed = true;
    /**
     * Matched as case-sensitive substrings of the combined recognition text in onResults.
     */
    private String[] keywords = new String[]{"救命", "help", "抢劫", "非礼", "别碰我"};

    /**
     * Minutes taken from saved state or the intent; 0 means neither held a value, and setup then
     * closes the screen.
     */
    private int time;
    private String password;
    /**
     * Seconds left, set to time * 60 in setup and decremented by each TIME message.
     */
    private int remainingSeconds;

    TextView timeText;
    HybridMapView mapView;
    private sun.mappal.models.map.HybridMap map;

    private sun.mappal.models.overlay.HybridLocationOverlayOptions locationOverlay;
    private HybridMarker marker;

    private SpeechRecognizer speechRecognizer;
    private PriceService guardApi;

    private ImageController avatarLoader;
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 400 is the request code used by openLocationSettings; on return the user is warned again
        // only if location is still off.
        if (requestCode == 400) {
            if (!AppUtils.isLocationEnabled(BaseApplication.getAppContext())) {
                ToastUtils.showToast(this, getString(R.string.tip_gps_not_open));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_gurad, container, true);
        MobclickAgent.onEvent(this, "V6_ACTION_SECURITY_GUARD_SUS");
        setup(savedInstanceState);
    }

    /**
     * The first call sets up the session once: recordDuration goes to 0, commonHelper switches to
     * mode 4, the countdown starts and the wake lock is acquired, and onDestroy reverses each
     * step. Later calls come from the recognition listener and only restart listening with the
     * same intent.
     */
    void startRecognition() {
        if (recognizerIntent == null) {
            recognizerIntent = new Intent();
            prepareRecognizerIntent(recognizerIntent);
            ShareRecordManager.recordDuration = 0;
            commonHelper.setMode(4);
            // An immediate TIME message, so the first decrement is shown at once; the handler then
            // reposts it every second.
            handler.sendEmptyMessage(TIME);
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "voiceLock");
            wakeLock.acquire();
        }

        speechRecognizer.startListening(recognizerIntent);
        logMessage("点击了“开始”");
    }

    void cancelRecognition() {
        // Stops the current recognition so that startRecognition can start a fresh one.
        speechRecognizer.cancel();
        logMessage("点击了“取消”");
    }

    private void prepareRecognizerIntent(Intent intent) {

    }

    /**
     * The recognizer and both listeners are created before requestGuard, so its success path can
     * start listening on objects that already exist.
     */
    private void setup(Bundle savedInstanceState) {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this, new ComponentName(this,
                VoiceRecognitionService.class));
        speechRecognizer.setRecognitionListener(recognitionListener);
        guardApi = PriceService.getInstance(this);
        avatarLoader = ImageController.getInstance(this);
        commonHelper.addListener(stateListener);

        // Saved state is read first, and the intent is used when either value is missing there.
        if (savedInstanceState != null) {
            time = savedInstanceState.getInt("TIME");
            password = savedInstanceState.getString("PWD");
        }

        if (time == 0 || TextUtils.isEmpty(password)) {
            time = getIntent().getIntExtra("TIME", 0);
            password = getIntent().getStringExtra("PWD");
        }

        if (time == 0 || TextUtils.isEmpty(password)) {
            finish();
        }

        timeText = findViewById(R.id.tv_time);
        mapView = findViewById(R.id.hy_map);

        // The back arrow is hidden, so ending early goes through the OK button's password dialog.
        backLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_ok).setOnClickListener(
                view -> onOkClicked(view)
        );
        findViewById(R.id.tv_sos).setOnLongClickListener(
                view -> onSosLongClicked(view)
        );

        // For example, time 30 gives 1800 seconds, shown as "30:00".
        remainingSeconds = time * 60;
        titleView.setText(R.string.tip_guard);
        timeText.setText(formatTime(remainingSeconds));

        // Countdown and listening wait for this response. They start in startRecognition only on
        // statusCode 0.
        requestGuard(time);
        mapView.setOnHybridMapReadyCallback(mapReadyCallback);
        // The map is ready asynchronously; mapReadyCallback then stores it and places the avatar
        // marker.
        mapView.createMap(savedInstanceState, sun.mappal.HybridMapFactory.getMapType());

        // This only prompts the user and does not hold up the session.
        checkLocationEnabled();
    }

    private void onOkClicked(View view) {
        showCancelDialog();
    }

    private boolean onSosLongClicked(View view) {
        sendSos(true);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    /**
     * Returns early until the map is ready. Both load callbacks fall back to the bundled default
     * avatar, so a marker is placed even when the avatar cannot be loaded.
     */
    private void loadAvatar() {
        if (map == null) {
            return;
        }
        map.getUiSettings().setZoomControlsEnabled(false).setLogoOffset(-200, -100);
        avatarLoader.load(dataManager.getAvatarUrl(), new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable placeholder) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_avatar);
                placeMarker(createMarkerIcon(bitmap));
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource == null) {
                    resource = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_avatar);
                }
                placeMarker(createMarkerIcon(resource));
            }
        });
    }

    /**
     * Until this runs, map is null, so loadAvatar returns without doing anything.
     */
    HybridMapView.MapReadyCallback mapReadyCallback = new HybridMapView.MapReadyCallback() {
        @Override
        public void onHybridMapReady(sun.mappal.models.map.HybridMap hybridMap) {
            map = hybridMap;
            loadAvatar();
        }
    };

    /**
     * With a marker present, this moves it and the red location circle to the latest coordinates.
     * The camera pans at the current zoom only when the point has left the visible area. Without a
     * marker, it calls loadAvatar, which places a marker at the current coordinates.
     */
    private void updateLocation() {
        if (marker != null) {
            HybridLatLng position = new HybridLatLng(dataManager.getLatitude(), dataManager.getLongitude());
            marker.setPosition(position);

            if (locationOverlay == null) {
                // Built once and reused; later calls change only its position.
                locationOverlay = sun.mappal.HybridMapFactory.newLocationOverlayOptions().radius(9.0f).stroke(false).visible(true).fillColor(getResources()
                        .getColor(R.color.red));
            }

            locationOverlay.position(position);
            map.setLocationOverlay(locationOverlay);

            if (!map.isInVisibleRegion(position)) {
                map.animateCamera(sun.mappal.HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(position, map.getCameraZoom()));
            }
        } else {
            loadAvatar();
        }
    }

    /**
     * The camera is animated to zoom 18 around the new marker, whereas updateLocation keeps the
     * current zoom.
     */
    private void placeMarker(sun.mappal.models.descriptor.HybridBitmapDescriptor markerIcon) {
        HybridLatLng latLng = new HybridLatLng(dataManager.getLatitude(), dataManager.getLongitude());
        sun.mappal.models.marker.HybridMarkerOptions markerOptions = sun.mappal.HybridMapFactory.newMarkerOptions();
        markerOptions.anchor(0.5f, 0.91282f);
        markerOptions.draggable(false);
        markerOptions.position(latLng);
        markerOptions.icon(markerIcon);
        marker = map.addMarker(markerOptions);
        map.animateCamera(sun.mappal.HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(latLng, 18.0f));
    }

    /**
     * BitmapUtils.mergeBitmap merges the avatar onto the green marker background, and the result
     * becomes a map icon descriptor.
     */
    private sun.mappal.models.descriptor.HybridBitmapDescriptor createMarkerIcon(Bitmap bitmap) {
        return sun.mappal.HybridMapFactory.getBitmapDescriptorFactory().fromBitmap(BitmapUtils.mergeBitmap(bitmap,
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_bg_green2),
                0.049169f, 0.95129f, 0.025972f, 0.97443f));
    }

    /**
     * Only statusCode 0 starts the session. Any other code, or an error, shows a toast and
     * finishes. A screen that is already finishing or destroyed starts nothing.
     */
    private void requestGuard(final int time) {
        guardApi.startGuard(time, new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(Exception e, AsyncHttpResponse source, int statusCode, JSONObject jsonObject, String msgId, String description) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (statusCode == 0) {
                    startRecognition();
                } else {
                    ToastUtils.showToast(GuardActivity.this, R.string.tip_listen_err);
                    finish();
                }
            }

            @Override
            public void onError(Exception e, AsyncHttpResponse source, int statusCode, String value, String msgId, String description) {
                ToastUtils.showToast(GuardActivity.this, value);
                finish();
            }
        });
    }

    /**
     * alert is true for the SOS long press, which shows a progress indicator and a result toast.
     * It is false for the keyword path, which shows only the opening toast and ignores the reply.
     */
    private void sendSos(final boolean alert) {
        ToastUtils.showToast(this, getString(R.string.tip_guard_sos_send));
        if (alert) {
            showProgress(true);
        }
        MessageController.getInstance(this).sendUrgentHelp(new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(Exception e, AsyncHttpResponse source, int statusCode, JSONObject jsonObject, String msgId, String description) {
                if (alert) {
                    showProgress(false);
                    if (statusCode == 0) {
                        ToastUtils.showToast(GuardActivity.this, R.string.tip_ctrl_ok);
                    } else {
                        ToastUtils.showToast(GuardActivity.this, R.string.tip_ctrl_no);
                    }
                }
            }

            @Override
            public void onError(Exception e, AsyncHttpResponse source, int statusCode, String value, String msgId, String description) {
                if (alert) {
                    showProgress(false);
                    ToastUtils.showToast(GuardActivity.this, value);
                }
            }
        });
    }

    private void logMessage(String msg) {
        LogUtils.d("GuardActivity", msg);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // setup reads these first and falls back to the intent when either is missing.
        outState.putInt("TIME", time);
        outState.putString("PWD", password);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only statusCode 0 closes the screen; any other code or an error shows a toast and leaves the
     * session running.
     */
    private void sendCancel() {
        guardApi.cancelGuard(new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(Exception e, AsyncHttpResponse source, int statusCode, JSONObject jsonObject, String msgId, String description) {
                if (statusCode == 0) {
                    finish();
                } else {
                    ToastUtils.showToast(GuardActivity.this, R.string.tip_ctrl_no);
                }
            }

            @Override
            public void onError(Exception e, AsyncHttpResponse source, int statusCode, String value, String msgId, String description) {
                ToastUtils.showToast(GuardActivity.this, value);
            }
        });
    }

    /**
     * The entered text must equal the session password exactly. A mismatch keeps the dialog open
     * for another try, and Cancel just closes it while the session keeps running.
     */
    private void showCancelDialog() {
        PasswordDialog dialog = new PasswordDialog(this);
        dialog.setTitle(getString(R.string.tip_guard_cancle))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setListener(new PasswordDialog.PasswordListener() {
                    @Override
                    public void onConfirm(PasswordDialog dialog, int type, String pwd) {
                        if (pwd.equals(password)) {
                            dialog.dismiss();
                            sendCancel();
                        } else {
                            ToastUtils.showToast(GuardActivity.this, getString(R.string.tip_guard_pwd_not_right));
                        }
                    }

                    @Override
                    public void onCancel(PasswordDialog dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

    @Override
    protected void onDestroy() {
        // The wake lock exists only if startRecognition ran, which happens only after the server
        // accepted the session.
        if (wakeLock!=null){
            wakeLock.release();
        }
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        // Sets recordDuration to 118000 and the mode to 1, after startRecognition had set 0 and 4.
        ShareRecordManager.recordDuration = 118000;
        commonHelper.setMode(1);
        commonHelper.removeListener(stateListener);
        // Pending countdown, finish and SOS messages are removed so none of them runs after the
        // screen is destroyed.
        handler.removeMessages(TIME);
        handler.removeMessages(FINISH);
        handler.removeMessages(SPEECH);
        super.onDestroy();
    }

    /**
     * Prompts only when location is off; OK opens the system settings, and onActivityResult checks
     * again on return.
     */
    private void checkLocationEnabled() {
        if (!AppUtils.isLocationEnabled(this)) {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitle(getString(R.string.tips));
            builder.setMessage(getString(R.string.tip_gps_not_open_t));
            builder.setPositiveButton(getString(R.string.ctrl_ok)).setNegativeButton(getString(R.string.ctrl_cancel))
                    .setClickListener(new DialogBuilder.DialogClickListener() {
                @Override
                public void onPositiveClick(DialogBuilder dialog) {
                    dialog.dismiss();
                    openLocationSettings();
                }

                @Override
                public void onNegativeClick(DialogBuilder dialog) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 400);
    }

    /**
     * Pads minutes and seconds to two digits, so 125 gives "02:05". Minutes of 100 or more keep
     * all their digits, so 10800 gives "180:00".
     */
    private String formatTime(int remainingSeconds) {
        StringBuilder builder = new StringBuilder();
        int min = remainingSeconds / 60;
        int sec = remainingSeconds % 60;
        if (min < 10) {
            builder.append("0");
        }
        builder.append(min).append(":");
        if (sec < 10) {
            builder.append("0");
        }
        builder.append(sec);
        return builder.toString();
    }

    private static final int FINISH = 101;
    private static final int SPEECH = 102;
    private static final int LOCATION = 200;
    private static final int TIME = 100;
    private String lastRecognizedText = "";
    /**
     * Created on the main thread while the activity is built, so its messages run there and can
     * touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH:
                    handler.removeMessages(TIME);
                    finish();
                    break;
                case TIME:
                    // The zero check comes before the decrement. Starting from 1800, the first
                    // tick shows 29:59, 00:00 appears 1799 seconds later, and the next tick posts
                    // FINISH.
                    if (remainingSeconds == 0) {
                        handler.sendEmptyMessage(FINISH);
                    } else if (timeText != null) {
                        timeText.setText(formatTime(--remainingSeconds));
                        handler.sendEmptyMessageDelayed(TIME, 1000);
                    }
                    break;
                case SPEECH: {
                    // Several keyword hits in one result queue several SPEECH messages. Removing
                    // the pending ones and checking speechAllowed lets at most one SOS go out per
                    // 60-second window.
                    handler.removeMessages(SPEECH);
                    if (speechAllowed) {
                        speechAllowed = false;
                        handler.sendEmptyMessageDelayed(SPEECH_FINISHED, 60 * 1000);
                        sendSos(false);
                    }
                    break;
                }
                case SPEECH_FINISHED: {
                    speechAllowed = true;
                    break;
                }
                case LOCATION:
                    updateLocation();
                    break;
            }
        }
    };

    private final static int SPEECH_FINISHED = 103;
    /**
     * State 2 is forwarded as a LOCATION message so updateLocation runs on the handler's thread.
     */
    private StateListener stateListener = new StateListener() {

        @Override
        public void onStateChanged(int state) {
            if (2 == state) {
                handler.sendEmptyMessage(LOCATION);
            }
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onStart() {
        }
    };


    /**
     * Only the timeout and no-match errors restart listening; after any other error nothing here
     * restarts it, so listening stays stopped.
     */
    private RecognitionListener recognitionListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
            logMessage("准备就绪，可以开始说话");
        }

        @Override
        public void onBeginningOfSpeech() {
            logMessage("检测到用户的已经开始说话");
        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {
            logMessage("检测到用户的已经停止说话,开识别中。。。");
        }

        @Override
        public void onError(int error) {
            StringBuilder sb = new StringBuilder();
            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO:
                    sb.append("音频问题");
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    sb.append("没有语音输入");
                    startRecognition();
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    sb.append("其它客户端错误");
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    sb.append("权限不足");
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    sb.append("网络问题");
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    sb.append("没有匹配的识别结果");
                    startRecognition();
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    sb.append("连接超时");
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    sb.append("引擎忙");
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    sb.append("服务端错误");
                    break;
            }
            sb.append(":" + error);
            logMessage("识别失败：" + sb.toString());
        }

        // Example: "hel" followed by "p me" combines to "help me" and matches "help". Each
        // matching keyword posts its own SPEECH message, and then listening is cancelled and
        // restarted for the next phrase.
        @Override
        public void onResults(Bundle results) {
            if (results == null) {
                return;
            }
            ArrayList<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            logMessage("识别成功：" + Arrays.toString(nbest.toArray(new String[nbest.size()])));
            String json_res = results.getString("origin_result");
            try {
                logMessage("origin_result=\n" + new JSONObject(json_res).toString(4));
            } catch (Exception e) {
                logMessage("origin_result=[warning: bad json]\n" + json_res);
            }
            // The previous result is prepended so keywords split across two results are still found
            String strEnd = lastRecognizedText + nbest.get(0);

            logMessage(strEnd);
            // Only the current best result is kept, so the matching window covers exactly two
            // consecutive results.
            lastRecognizedText = nbest.get(0);
            for (String keyword : keywords) {
                if (strEnd.contains(keyword)) {
                    handler.sendEmptyMessage(SPEECH);
                }
            }
            cancelRecognition();
            startRecognition();
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            ArrayList<String> nbest = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (nbest.size() > 0) {
                logMessage("~临时识别结果：" + Arrays.toString(nbest.toArray(new String[0])));
                logMessage(nbest.get(0));
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            switch (eventType) {
                // engine switch event
                case 12:
                    int type = params.getInt("engine_type");
                    logMessage("*引擎切换至" + (type == 0 ? "在线" : "离线"));
                    break;
                // error event
                case 11: {
                    // String concatenation turns a missing reason into the text "null".
                    String reason = params.get("reason") + "";
                    logMessage("EVENT_ERROR, " + reason);
                    break;
                }
            }
        }
    };

    @Override
    public void onFunctionClick() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key press, Back included. The session can then end only
        // through the password dialog, a failed start or the countdown.
        return true;
    }
}
