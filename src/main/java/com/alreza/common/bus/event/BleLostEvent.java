package com.alreza.common.bus.event;

import com.alreza.common.db.model.BleLostModel;

/** A tag saved (1), removed (2) or renamed (3) on its screens; delivered to the BleStatusEvent subscribers too. */
public class BleLostEvent extends BleStatusEvent {
    public BleLostEvent(int type, BleLostModel model) {
        super(type, model, model == null ? null : model.mac, model == null ? null : model.name);
    }

    public BleLostEvent(int type, String mac, String name) {
        super(type, null, mac, name);
    }
}
