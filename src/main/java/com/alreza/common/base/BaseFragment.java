package com.alreza.common.base;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** A tab or page of a screen of type T; the screen hands it the results of the activities it started. */
public class BaseFragment<T extends FragmentActivity> extends Fragment {

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
