package com.alreza.common.bus.event;

/** A picture changed (EventBus); type 2: the user's own avatar, now imgID. */
public class ImageChangeEvent {
    public final int type;
    public final String imgID;

    public ImageChangeEvent(int type, String imgID) {
        this.type = type;
        this.imgID = imgID;
    }
}
