package com.alreza.main.api.share;

/** Registered with ShareRecordManager while the share screen is open. */
public interface ShareListener {
}
