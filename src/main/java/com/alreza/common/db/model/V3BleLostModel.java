package com.alreza.common.db.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;

/** A BLE tag of the third version's list: its address, name, user and whether it is connected. */
@Entity
public class V3BleLostModel implements Serializable {
    @Id
    public long id;
    public String mac;
    public String name;
    public String user;
    public boolean connec;

    public boolean getConnec() {
        return connec;
    }
}
