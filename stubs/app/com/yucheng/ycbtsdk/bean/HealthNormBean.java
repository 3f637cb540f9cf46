// Stand-in for the Yucheng band SDK (com.yucheng.ycbtsdk): health indexes worked out from an ECG wave (AITools).
package com.yucheng.ycbtsdk.bean;

public class HealthNormBean {
    /** -1 when there is no wave to work them out from. */
    public int flag = -1;
    public float heavyLoad;
    public float pressure;
    public float body;
    public float hrvNorm;
    public float sympatheticParasympathetic;
    public int respiratoryRate;
}
