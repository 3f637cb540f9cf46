/*
 * Shows a countdown before the emergency-help detail screen, with a button to skip the wait. When
 * the countdown reports a negative time, or the send button is pressed, the screen opens
 * UrgentDetailActivity and finishes. The screen also finishes whenever it is paused, clearing the
 * countdown listener first. LocateService stays bound for the lifetime of the activity.
 */
package com.alreza.main.ui.function.sos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.service.LocateService;
import com.alreza.main.R;
import com.alreza.main.ui.widget.CountdownView;

@Route(path = "/main/sos")
public class UrgentHelpActivity extends BaseActivity {

    private CountdownView countdownView;
    private Button  timeButton;
    private Button  sendButton;
    LocateService locateService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urgent_help);

        bindService(new Intent(this, LocateService.class), locateConnection, Context.BIND_AUTO_CREATE);
        setupStatusBar();
        timeButton = (Button) findViewById(R.id.bt_time);
        sendButton = (Button) findViewById(R.id.bt_send);
        countdownView = (CountdownView) findViewById(R.id.countdown);
        TextView tv1 = (TextView)findViewById(R.id.line1_2);
        tv1.setText(Html.fromHtml(getString(R.string.tip_urgent_hele_line1_1)));
        // The countdown starts with 10 before its listener is attached.
        countdownView.startCountdown(10);
        countdownView.setCountDownListener(new CountdownView.CountdownListener() {
            @Override
            public void onCountdownEnd(int time) {
                // Only a negative time triggers the hand-off. The activity finishes before it
                // starts the detail screen.
                if (time < 0) {
                    countdownView.cancelAnimation();
                    finish();
                    startActivity(new Intent(UrgentHelpActivity.this, UrgentDetailActivity.class));
                }
            }
        });
        ((TextView)findViewById(R.id.tv_title_center)).setText(R.string.ctrl_urgent_hele_title);
        findViewById(R.id.bt_send).setOnClickListener(this::onSendClick);
        findViewById(R.id.ib_back).setOnClickListener(this::onBackClick);
    }

    private void onSendClick(View view) {
        sendNow();
    }
    private void onBackClick(View v) {
        finish();
    }
    private ServiceConnection locateConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            locateService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                locateService = ((LocateService.LocationBinder) service).getService();
            } catch (Exception e) {
                Log.e("UrgentHelpActivity", "bind LocatePutBinder error", e);
            }

        }
    };
    @Override
    protected void onPause() {
        // Detaching the listener before cancelling means this pause cannot also start the detail
        // screen.
        countdownView.setCountDownListener(null);
        countdownView.cancelAnimation();
        super.onPause();
        // Ends the page tracking begun in onResume, under the same page name.
        MobclickAgent.onPageEnd("ACTION_HOME_SOS");
        // Any pause ends this screen, including the one caused by opening the detail screen. The
        // countdown never resumes.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_HOME_SOS");
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate.
        unbindService(locateConnection);
        super.onDestroy();
    }


    /**
     * Skips the remaining countdown. The onPause triggered by leaving this screen clears the
     * countdown listener.
     */
    void sendNow() {
        startActivity(new Intent(UrgentHelpActivity.this, UrgentDetailActivity.class));
        finish();
    }
    private void setupStatusBar() {}
}
