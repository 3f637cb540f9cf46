/*
 * Shows the online service layout inside the base activity's container with its title, reached
 * through the /main/me/service route.
 */
package com.alreza.main.ui.me.setting;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.main.R;

/**
 * 在线客服 Activity
 */
@Route(path = "/main/me/service")

public class ServiceActivity extends BaseMeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two-argument inflate attaches the layout to container because the root is non-null.
        getLayoutInflater().inflate(R.layout.activity_service, container);
        titleView.setText(R.string.ctrl_online_service_);
    }

    @Override
    public void onFunctionClick() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
