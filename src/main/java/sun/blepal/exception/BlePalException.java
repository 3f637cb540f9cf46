/*
 * A checked exception for BLE failures that can carry the BluetoothDevice involved;
 * setBluetoothDevice returns this, so it can be chained onto construction.
 */
package sun.blepal.exception;

import android.bluetooth.BluetoothDevice;

public class BlePalException extends Exception{

    private BluetoothDevice bluetoothDevice;

    public BlePalException(String msg) {
        super(msg);
    }

    public BlePalException setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
        return this;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
}
