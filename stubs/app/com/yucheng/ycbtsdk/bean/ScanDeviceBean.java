// Stand-in for the Yucheng band SDK (com.yucheng.ycbtsdk): a band found while scanning.
package com.yucheng.ycbtsdk.bean;

import android.bluetooth.BluetoothDevice;

public class ScanDeviceBean {
    public BluetoothDevice device;
    private final String deviceName;

    public ScanDeviceBean(BluetoothDevice device, String deviceName) {
        this.device = device;
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return device.getAddress();
    }

    public String getDeviceName() {
        return deviceName;
    }
}
