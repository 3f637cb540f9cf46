package com.alreza.common.base;

import android.os.Bundle;

/** A screen under the app's title bar whose content is a layout of its own, set up once it is shown. */
public abstract class BaseMeRootActivity extends BaseMeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(getContentLayoutId(), container, true);
        initViews();
    }

    /** The content's layout. */
    public abstract int getContentLayoutId();

    public abstract void initViews();

    @Override
    public void onFunctionClick() {
    }
}
