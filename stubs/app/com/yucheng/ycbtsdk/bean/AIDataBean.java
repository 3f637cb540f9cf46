// Stand-in for the Yucheng band SDK (com.yucheng.ycbtsdk): the diagnosis of an ECG wave (AITools).
package com.yucheng.ycbtsdk.bean;

public class AIDataBean {
    public short heart;
    /** 1 a normal rhythm, 14 a wave with too few beats to read. */
    public int qrstype;
    public boolean is_atrial_fibrillation;
}
