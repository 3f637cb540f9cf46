/*
 * Walks through five permission requests on a timer, animating progress, and then opens the main
 * screen. onCreate posts step 1 after 500 ms. Each step handler requests one permission and calls
 * sendStep. sendStep posts an immediate progress update (what 0) and the next step 500 ms later.
 * After step 5 it posts what 6, which opens the main activity and finishes, about 3 seconds after
 * start. All state changes run on messageHandler's thread, so the steps never overlap.
 */
package com.alreza.main.ui.me.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alreza.common.utils.PermissionUtils;
import com.alreza.common.widget.WaterWaveSurfaceView;
import com.alreza.main.R;
import com.alreza.main.base.BaseMainActivity;

public class PermissionGuideActivity extends BaseMainActivity {

    ProgressBar progressBar;

    TextView progressText;

    TextView permissionText;

    WaterWaveSurfaceView waterWaveView;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, PermissionGuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_permission_guide, container, true);
        initViews();
        // Starts the chain; the initial water level 0.7 and the contact label match what a
        // progress update for step 0 would show.
        this.messageHandler.sendEmptyMessageDelayed(1, 500);
        this.waterWaveView.setmWaterLevel(0.7F);
        this.waterWaveView.startWave();
        this.permissionText.setText(R.string.ctrl_tip_permission_check_contact);
    }
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressText = (TextView) findViewById(R.id.tv_progress);
        permissionText = (TextView) findViewById(R.id.tv_permission);
        waterWaveView = (WaterWaveSurfaceView) findViewById(R.id.waterWave);
    }

    @Override
    public void onFunctionClick() {
    }

    // what 1..5 run one check each, 0 updates the progress display, 6 ends the guide
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int permissionTextId;
            switch (msg.what) {
                case 6:
                    PermissionGuideActivity.this.openMainActivity(PermissionGuideActivity.this);
                    PermissionGuideActivity.this.finish();
                    break;
                case 0:
                    // Example: step 3 gives progress 60, text "85" and water level 0.85. Step 5
                    // gives progress 100, text "95" and water level 0.95.
                    int i = (Integer) msg.obj;
                    PermissionGuideActivity.this.progressBar.setProgress(i * 20);
                    PermissionGuideActivity.this.progressText.setText("" + ((i * 5) + 70));
                    PermissionGuideActivity.this.waterWaveView.setmWaterLevel((((float) i) * 0.05F) + 0.7F);
                    permissionTextId = 0;
                    // The label shown is for the next check, hence the +1. After step 5 the index
                    // is 6, which hits the default case.
                    switch (((Integer) msg.obj).intValue() + 1) {
                        case 1:
                            permissionTextId = R.string.ctrl_tip_permission_check_contact;
                            break;
                        case 2:
                            permissionTextId = R.string.ctrl_tip_permission_check_camera;
                            break;
                        case 3:
                            permissionTextId = R.string.ctrl_tip_permission_check_call_log;
                            break;
                        case 4:
                            permissionTextId = R.string.ctrl_tip_permission_check_screen;
                            break;
                        case 5:
                            permissionTextId = R.string.ctrl_tip_permission_check_audio;
                            break;
                        default:
                            break;
                    }
                    // A 0 id means there is no next check, so the last label stays on screen.
                    if (permissionTextId > 0) {
                        PermissionGuideActivity.this.permissionText.setText(permissionTextId);
                        break;
                    }
                    break;
                case 1:
                    PermissionUtils.requestContact(PermissionGuideActivity.this);
                    PermissionGuideActivity.this.sendStep(1);
                    break;
                case 2:
                    PermissionUtils.requestCamera();
                    PermissionGuideActivity.this.sendStep(2);
                    break;
                case 3:
                    PermissionUtils.requestCallLog(PermissionGuideActivity.this);
                    PermissionGuideActivity.this.sendStep(3);
                    break;
                case 4:
                    PermissionUtils.requestScreen(PermissionGuideActivity.this);
                    PermissionGuideActivity.this.sendStep(4);
                    break;
                case 5:
                    PermissionUtils.requestAudio();
                    PermissionGuideActivity.this.sendStep(5);
                    break;
            }
        }
    };

    /**
     * Posts the progress update right away and the following step 500 ms later. Step 5 therefore
     * schedules what 6, which ends the guide.
     */
    private void sendStep(int step) {
        Message message = this.messageHandler.obtainMessage();
        message.what = 0;
        message.obj = step;
        this.messageHandler.sendMessage(message);
        this.messageHandler.sendEmptyMessageDelayed(step + 1, 500);
    }

    @Override
    protected void onDestroy() {
        // The view may be null if onCreate did not reach initViews; stopping the wave ends its
        // animation with the activity.
        if (this.waterWaveView != null) {
            this.waterWaveView.stopWave();
        }
        super.onDestroy();
    }
}
