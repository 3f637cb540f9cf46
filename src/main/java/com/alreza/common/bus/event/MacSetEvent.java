package com.alreza.common.bus.event;

import java.util.Set;

/** The addresses the last scan found, as a tag's screen takes them; delivered to the BleMacEvent subscribers too. */
public class MacSetEvent extends BleMacEvent {
    public MacSetEvent(Set<String> macs) {
        super(macs);
    }
}
