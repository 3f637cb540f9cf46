/*
 * Runs a camera scan screen that decodes barcodes from a live preview, or from an image picked
 * from the gallery, and returns the decoded text to the caller. onResume checks the camera
 * permission, and startScanning either opens the camera at once or waits for surfaceCreated.
 * initCamera then maps the on-screen crop frame into preview coordinates and creates the decode
 * handler. handleResult gives feedback and finishes the activity with the text and a QR-or-other
 * code. onPause stops the handler and closes the camera, so every resume rebuilds both.
 */
package com.alreza.common.zxing;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.R;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.device.DeviceAdder;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.PathUtils;
import com.alreza.common.zxing.camera.CameraManager;
import com.alreza.common.zxing.decode.BitmapLuminanceSource;
import com.alreza.common.zxing.decode.CaptureActivityHandler;
import com.alreza.common.zxing.decode.FormatLists;
import com.alreza.common.zxing.decode.ScanTimer;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import pub.devrel.easypermissions.EasyPermissions;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, EasyPermissions.PermissionCallbacks {

    /**
     * Created by initCamera once the camera opens; onPause stops it and sets it to null, so the
     * next initCamera builds a fresh one.
     */
    private CaptureActivityHandler handler;
    /**
     * QR, one-dimensional and Data Matrix formats for the live decoder; gallery decoding in
     * decodeFile uses its own narrower list.
     */
    private Vector<BarcodeFormat> formats;
    private String characterSet;
    /**
     * Set by the surface callbacks; startScanning reads it to choose between opening the camera
     * now and waiting for surfaceCreated.
     */
    private boolean hasSurface;
    private ScanTimer timer;
    private MediaPlayer beepPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private TextView lightButton;
    private TextView scanHint;
    /**
     * The crop rectangle in preview-resolution pixels, filled in by initCamera and exposed through
     * the getters; all four stay 0 until the camera has opened.
     */
    private int cropLeft = 0;
    private int cropTop = 0;
    private int cropWidth = 0;
    private int cropHeight = 0;
    private RelativeLayout container = null;
    private RelativeLayout cropLayout = null;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * true while the light is off, so the next tap turns it on.
     */
    boolean torchOff = true;
    /**
     * Stays null unless fromType is 1 or 2; it is passed as-is to the analytics page start and end
     * calls.
     */
    private String pageName;

    public int getCropLeft() {
        return cropLeft;
    }

    public void setCropLeft(int cropLeft) {
        this.cropLeft = cropLeft;
    }

    public int getCropTop() {
        return cropTop;
    }

    public void setCropTop(int cropTop) {
        this.cropTop = cropTop;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_qr_scan_v2);

        // Must run before any CameraManager.get() call in the click, resume and pause paths.
        CameraManager.init(getApplicationContext());

        hasSurface = false;
        timer = new ScanTimer(this);

        container = (RelativeLayout) findViewById(R.id.captureContainter);
        cropLayout = (RelativeLayout) findViewById(R.id.captureCropLayout);
        surfaceView = (SurfaceView) findViewById(R.id.capturePreview);
        scanHint = (TextView) findViewById(R.id.tv_scan);
        surfaceHolder = surfaceView.getHolder();

        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.ctrl_scan));
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if ("GZXJ".equals(AppRecord.appCode)) {
            findViewById(R.id.tv_tip).setVisibility(View.GONE);
            findViewById(R.id.tv_by_id).setVisibility(View.GONE);
        }
        TextView tv_function = ((TextView) findViewById(R.id.tv_function));
        tv_function.setText(R.string.ctrl_album);
        tv_function.setVisibility(View.VISIBLE);
        tv_function.setOnClickListener(CaptureActivity.this::onAlbumClick);

        // The group id and fromType are read once here and captured by the add-by-id click
        // listener.
        String gID = getIntent().getStringExtra("GID");
        /*1从主页扫描过来，2进入分组或设备详情页扫描过来，默认传0*/
        int fromType = getIntent().getIntExtra("fromType", 0);
        if (fromType == 1) {
            pageName = "ACTION_HOME_ADDDEV_CODE_CAMERA";
        } else if (fromType == 2) {
            pageName = "ACTION_GROUP_AND_DEVICE_ADDDEV_CODE_CAMERA";
        }
        findViewById(R.id.tv_by_id).setOnClickListener(view -> onAddByIdClick(gID, fromType, view));
        lightButton = (TextView) findViewById(R.id.tvLight);
        lightButton.setOnClickListener(CaptureActivity.this::onLightClick);
        Intent i = getIntent();
        if (i != null) {
            int flag = i.getIntExtra("flag", 0);
            // 0 keeps the layout's hint; 2 shows the add-member hint, and any other nonzero value
            // shows the add-group hint.
            if (flag != 0)
                scanHint.setText(getString(flag == 2 ? R.string.ctrl_scan_add_member : R.string.ctrl_scan_add_group));
        }

        ImageView scanLine = ((ImageView) findViewById(R.id.captureScanLine));
        // Moves the scan line from the parent's top down to 80% of the parent's height in 1.5 s,
        // then back, for as long as the view lives.
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.8f);
        mAnimation.setDuration(1500);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        scanLine.setAnimation(mAnimation);

        formats = new Vector<BarcodeFormat>();
        formats.addAll(FormatLists.QR_CODE_FORMATS);
        formats.addAll(FormatLists.ONE_D_FORMATS);
        formats.addAll(FormatLists.DATA_MATRIX_FORMATS);
        // Passed to CaptureActivityHandler; null leaves the character set to that handler.
        characterSet = null;
        MobclickAgent.onEvent(this, "V6_ACTION_SCAN");
    }

    private void onAlbumClick(View v) {
        clickGallery(v);
    }

    /**
     * Hands the group id and origin to the id-entry flow and closes the scanner, so no result is
     * set for the caller.
     */
    private void onAddByIdClick(String gID, int fromType, View v) {
        MobclickAgent.onEvent(this, "V6_ACTION_ADD_SCAN_CLICK_ID");
        DeviceAdder.addById(gID, fromType);
        finish();
    }

    private void onLightClick(View v) {
        clickLight(v);
    }

    /**
     * Each tap flips torchOff and the button label together, so the label always names the action
     * the next tap will perform.
     */
    public void clickLight(View view) {
        if (torchOff) {
            torchOff = false;
            CameraManager.get().openLight();
            lightButton.setText(R.string.ctrl_group_turn_off_lights);
        } else {
            torchOff = true;
            CameraManager.get().offLight();
            lightButton.setText(R.string.ctrl_group_turn_lights);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    //从相册选择图片
    public void clickGallery(View view) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 113 must match the check in onActivityResult, or picked images are ignored.
        startActivityForResult(intent, 113);
    }

    /**
     * 从bitmap获取二维码result
     */
    protected Result decodeFile(File imgFile) {
        if (imgFile == null)
            return null;

        Result rawResult = null;
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
        List<BarcodeFormat> list = new Vector<BarcodeFormat>();
        if (list.isEmpty()) {
            list = new Vector<BarcodeFormat>();
            list.addAll(FormatLists.QR_CODE_FORMATS);
            list.addAll(FormatLists.DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, list);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        multiFormatReader.setHints(hints);

        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            LuminanceSource source = new BitmapLuminanceSource(bitmap);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            rawResult = multiFormatReader.decodeWithState(binaryBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return rawResult;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the camera also restarts after the permission dialog or the
        // gallery picker returns.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            startScanning();
        } else {
            showPermissionDialog();
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it: OK asks the system for the camera
     * permission with request code 202, and Cancel closes the scanner.
     */
    private void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.common_tip_permission_dialog_tip)
                .setMessage(getString(R.string.common_tip_permission_dialog_camera, AppUtils.getAppName(this)))
                .setPositiveButton(getString(R.string.ctrl_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EasyPermissions.requestPermissions(CaptureActivity.this, getString(R.string.tip_permission_camera),
                                202, Manifest.permission.CAMERA);
                    }
                }).setNegativeButton(getString(R.string.ctrl_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setCancelable(false).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied on
        // this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Starts scanning as soon as the permission arrives, without waiting for the next resume.
        startScanning();
        initCamera(surfaceHolder);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * With a live surface the camera opens at once; otherwise this activity registers as the
     * surface callback and surfaceCreated opens it. The beep is turned on only in normal ringer
     * mode, so silent and vibrate modes scan without sound.
     */
    private void startScanning() {
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops decoding synchronously before the camera driver is closed, so the handler never
        // works on a closed camera.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.shutdown();
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 113 && resultCode == RESULT_OK) {
            // Resolves the picked content URI to a file path. A file that is missing or has no
            // code is ignored, and the scanner stays open.
            File file = new File(PathUtils.getPath(this, data.getData()));
            if (file.exists()) {
                Result result = decodeFile(file);
                if (result != null) {
                    handleResult(result);
                }
            }
        }
    }

    /**
     * Gives sound and vibration feedback, then returns the text with code 0 for QR_CODE and 1 for
     * any other format, and finishes.
     */
    public void handleResult(Result result) {
        timer.onActivity();
        playBeepAndVibrate();
        // 对结果进行处理
        Intent intent = new Intent();
        intent.putExtra("result", result.getText());
        // 二维码：0，条形码：1
        intent.putExtra("code", result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? 0 : 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // The screen resolution's x and y are swapped into width and height. Each crop value
            // is scaled by preview size over container size. For example, with point (1280, 720)
            // the width is 720; a container 1080 wide and a crop frame at left 270 give x = 270 *
            // 720 / 1080 = 180.
            CameraManager.get().openDriver(surfaceHolder);
            Point point = CameraManager.get().getScreenResolution();
            int width = point.y;
            int height = point.x;

            int x = cropLayout.getLeft() * width / container.getWidth();
            int y = cropLayout.getTop() * height / container.getHeight();

            int cropWidth = cropLayout.getWidth() * width / container.getWidth();
            int cropHeight = cropLayout.getHeight() * height / container.getHeight();

            setCropLeft(x);
            setCropTop(y);
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);

        } catch (IOException ioe) {
            // On any failure to open the camera, this returns before creating the handler, so no
            // live decoding runs until a later call succeeds.
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Keeps an existing handler, so repeated calls do not start a second decode loop.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, formats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard makes sure only the first creation after a destroy opens the camera here.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next startScanning waits for a new surface instead of opening the
        // camera on a dead one.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Returns null before the camera has opened and after onPause.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private void initBeepSound() {
        // The player is built only once. If any setup step throws, it is left null, and
        // playBeepAndVibrate then skips the sound.
        if (playBeep && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
            try {
                AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(0.5f, 0.5f);
                beepPlayer.prepare();
            } catch (Exception e) {
                beepPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        // vibrate is set to true by startScanning, so each handled result vibrates for 200 ms.
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }
}
