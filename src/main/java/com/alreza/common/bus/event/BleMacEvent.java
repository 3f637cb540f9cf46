package com.alreza.common.bus.event;

import java.util.Set;

/** The addresses of the tags that the last scan found. */
public class BleMacEvent {
    public final Set<String> macs;

    public BleMacEvent(Set<String> macs) {
        this.macs = macs;
    }
}
