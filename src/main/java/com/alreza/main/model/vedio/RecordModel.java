/*
 * Serializable bean for one record, carrying OID, Name and WID strings, int Act, Vedio, Waste and
 * Min values and a long Time; every setter stores its argument as given and every getter returns
 * it unchanged.
 */
package com.alreza.main.model.vedio;

import java.io.Serializable;

public class RecordModel implements Serializable {

    /**
     * Fields and their accessors share the same capitalised names, so renaming a field means
     * renaming its getter and setter with it.
     */
    private String OID;
    private String Name;
    private String WID;
    private int Act;
    private int Vedio;
    private long Time;
    /**
     * Waste and Min are plain ints with no range check, so zero or negative values pass through
     * untouched.
     */
    private int Waste;
    private int Min;

    public String getOID() {
        return OID;
    }

    public void setOID(String OID) {
        this.OID = OID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getWID() {
        return WID;
    }

    public void setWID(String WID) {
        this.WID = WID;
    }

    public int getAct() {
        return Act;
    }

    public void setAct(int Act) {
        this.Act = Act;
    }

    public int getVedio() {
        return Vedio;
    }

    public void setVedio(int Vedio) {
        this.Vedio = Vedio;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long Time) {
        this.Time = Time;
    }

    public int getWaste() {
        return Waste;
    }

    public void setWaste(int Waste) {
        this.Waste = Waste;
    }

    public int getMin() {
        return Min;
    }

    public void setMin(int Min) {
        this.Min = Min;
    }
}
