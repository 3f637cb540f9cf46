package com.alreza.main.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alreza.xiaojian.ui.login.SplashActivity;

/**
 * The start with an ad before the splash. The ad service is a plain stand-in with no ads to show, so it goes
 * on to the splash at once.
 */
public class SplashAdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
