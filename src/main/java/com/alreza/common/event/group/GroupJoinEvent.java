package com.alreza.common.event.group;

/** Posted on the EventBus when a member or device joined the group gid; the add screens close on it. */
public class GroupJoinEvent {
    private final String gid;
    private final String uid;

    public GroupJoinEvent(String gid, String uid) {
        this.gid = gid;
        this.uid = uid;
    }

    public String getGid() {
        return gid;
    }

    public String getUid() {
        return uid;
    }
}
