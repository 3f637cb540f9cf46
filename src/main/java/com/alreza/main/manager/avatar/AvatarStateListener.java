package com.alreza.main.manager.avatar;

/** Told when the user's avatar changes: state 1 uploading, 2 uploaded (url: the new picture's address). */
public interface AvatarStateListener {
    void onStateChanged(int state, String url);
}
