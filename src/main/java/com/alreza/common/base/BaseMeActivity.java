/*
 * Gives subclasses a screen with a shared header bar (back control, centered title, unread badge,
 * function icon and function text) and an empty container for their own content. onCreate runs
 * preInit, inflates the layout and binds every header view. Clicks then go through onClick: back
 * finishes the activity, and either function control calls the abstract onFunctionClick.
 */
package com.alreza.common.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreza.common.R;

public abstract class BaseMeActivity extends BaseActivity implements View.OnClickListener {

    protected RelativeLayout headLayout;
    protected View splitView;
    protected LinearLayout backLayout;
    protected TextView titleView;
    protected TextView unreadView;
    protected ImageButton functionButton;
    protected TextView functionView;
    /**
     * Subclasses inflate their own layout into this container. It is bound only once
     * super.onCreate has run.
     */
    protected RelativeLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preInit runs before setContentView, so an override must not touch any of the view
        // fields: they are all still null here.
        preInit();
        setContentView(R.layout.activity_base_me);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        splitView = findViewById(R.id.view_split);
        backLayout = (LinearLayout) findViewById(R.id.ib_back);
        functionButton = (ImageButton) findViewById(R.id.ib_function);
        titleView = (TextView) findViewById(R.id.tv_title_center);
        unreadView = (TextView) findViewById(R.id.tv_unread);
        functionView = (TextView) findViewById(R.id.tv_function);
        container = (RelativeLayout) findViewById(R.id.rl_container);

        backLayout.setOnClickListener(this);
        functionButton.setOnClickListener(this);
        functionView.setOnClickListener(this);
    }

    protected void preInit() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {
            finish();
        } else if (id == R.id.ib_function || id == R.id.tv_function) {
            onFunctionClick();
        }
    }

    public abstract void onFunctionClick();
}
