package com.alreza.common.group.listener;

/** Told by {@link com.alreza.common.group.account.AccountHelper} when the phone's locating changes; state 2: a new position is kept. */
public interface StateListener {
    void onStateChanged(int state);

    void onStop();

    void onStart();
}
