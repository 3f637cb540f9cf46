/*
 * A DrawerLayout that takes every touch from its children while interceptAll is set.
 * setDispatch(true) sets it at once, but setDispatch(false) clears it only after 200 ms, so a
 * setDispatch(true) within that window is overwritten.
 */
package com.alreza.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class CustomDrawerLayout extends DrawerLayout {
    private boolean interceptAll = false;

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptAll) return true;
        return super.onInterceptTouchEvent(ev);
    }

    public void setDispatch(final boolean dispatch) {
        if (!dispatch) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyDispatch(dispatch);
                }
            }, 200);
        } else {
            this.interceptAll = dispatch;
        }
    }

    private void applyDispatch(boolean dispatch) {
        this.interceptAll = dispatch;
    }

}
