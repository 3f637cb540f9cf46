package com.alreza.common.bus.event;

import com.alreza.common.db.model.BleLostModel;

/**
 * A change of the BLE anti-lost tags: 1 a tag saved (model), 2 a tag removed (mac), 3 a tag renamed (mac, name),
 * 4 scanning turned off, 5 scanning turned on.
 */
public class BleStatusEvent {
    public final int type;
    public final BleLostModel model;
    public final String mac;
    public final String name;

    public BleStatusEvent(int type) {
        this(type, null, null, null);
    }

    protected BleStatusEvent(int type, BleLostModel model, String mac, String name) {
        this.type = type;
        this.model = model;
        this.mac = mac;
        this.name = name;
    }
}
