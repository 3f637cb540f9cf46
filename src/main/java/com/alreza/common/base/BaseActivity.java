package com.alreza.common.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.alreza.common.R;
import com.alreza.common.manager.DataManager;
import com.alreza.common.preference.UserPreference;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.ProgressingDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/** What every screen of the app shares: the user's stored data, toasts and a progress dialog. */
public abstract class BaseActivity extends FragmentActivity {

    protected UserPreference mUserPreference;
    protected DataManager dataManager;
    /** The signed-in user (the same store as {@link #mUserPreference}). */
    protected UserPreference currentUser;
    /** Requests this screen started; cancelled when it is destroyed. */
    protected final List<Future<?>> pendingRequests = new ArrayList<>();
    private ProgressingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserPreference = UserPreference.getInstance(this);
        dataManager = DataManager.getInstance(this);
        currentUser = mUserPreference;
    }

    /** Colours the status bar. */
    protected void applyStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    public void showToast(String text) {
        ToastUtils.show(this, text);
    }

    public void showToastResId(int resId) {
        ToastUtils.show(this, resId);
    }

    public void showProgress(boolean show) {
        updateProgress(true, show, getString(R.string.tip_loading));
    }

    public void showProgress(boolean cancelable, boolean show, String message) {
        updateProgress(cancelable, show, message);
    }

    public void showProgressWithMessage(boolean show, String message) {
        updateProgress(true, show, message);
    }

    private DialogInterface.OnKeyListener progressKeyListener;

    /** Told of the keys pressed while the progress dialog shows (Back cancels what it waits for). */
    public void setProgressKeyListener(DialogInterface.OnKeyListener listener) {
        progressKeyListener = listener;
    }

    /** Shows or hides the progress dialog with the given message; a cancelable one goes with Back. */
    public void updateProgress(boolean cancelable, boolean show, String message) {
        if (isFinishing()) {
            return;
        }
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressingDialog(this, message);
                loadingDialog.setOnKeyListener(progressKeyListener);
            }
            loadingDialog.setMessage(message);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.show();
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showProgressWithResId(boolean show, int resId) {
        updateProgress(true, show, getString(resId));
    }

    /** Hides the keyboard that the view brought up. */
    public void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Focuses the view and brings up the keyboard for it. */
    public void toggleInputMethod(View view) {
        setInputFocus(view, true);
    }

    /** Focuses the view and, when asked, brings up the keyboard for it. */
    public void setInputFocus(View view, boolean showKeyboard) {
        view.requestFocus();
        if (showKeyboard) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    protected void onDestroy() {
        for (Future<?> request : pendingRequests) {
            request.cancel(true);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
