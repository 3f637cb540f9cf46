package com.alreza.common.db.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;

/** One answer a band sent (its response type, when, and its bytes), kept by the band's address. */
@Entity
public class V3BleBandData implements Serializable {
    @Id
    public long id;
    public String mac;
    public int resp;
    public long date;
    public byte[] data;
}
