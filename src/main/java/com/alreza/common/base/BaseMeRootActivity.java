package com.alreza.common.base;

import android.os.Bundle;

/** A screen under the app's title bar whose content is a layout of its own, set up once it is shown. */
public abstract class BaseMeRootActivity extends BaseMeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(initProgressDialog(), container, true);
        setupStatusBar();
    }

    /** The content's layout. */
    public abstract int initProgressDialog();

    public abstract void setupStatusBar();

    @Override
    public void onFunctionClick() {
    }
}
