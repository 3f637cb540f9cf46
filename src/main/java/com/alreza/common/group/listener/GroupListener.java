package com.alreza.common.group.listener;

/** Told by {@link com.alreza.common.group.account.AccountHelper} when the account's bind information has been asked for. */
public interface GroupListener {
    /** The bind information is fresh (DataManager's bound flags). */
    void onBindInfoUpdated();

    void onProgress(int progress);

    /** The server could not be asked. */
    void onFailed();

    void initProgressDialog();
}
