/*
 * Holds one scan result: the device, its RSSI, and the advertisement data parsed by AdDataParser
 * from the raw scan record at construction. It can be passed through a Parcel. writeToParcel and
 * the Parcel constructor must use the same field order: device, then ad data, then rssi.
 */
package sun.blepal.model;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import sun.blepal.parser.AdDataParser;

public class BleDevice implements Parcelable {
  private BluetoothDevice bluetoothDevice;
  private int rssi;
  /**
   * Parsed once in the constructor; the raw scanRecord bytes are not kept.
   */
  private SparseArray<byte[]> adData;

  public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
    this.bluetoothDevice = device;
    this.rssi = rssi;
    adData = AdDataParser.parse(scanRecord);
  }

  public BluetoothDevice getDevice() {
    return bluetoothDevice;
  }

  public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
    this.bluetoothDevice = bluetoothDevice;
  }

  public SparseArray<byte[]> getAdData() {
    return adData;
  }

  public void setAdData(SparseArray<byte[]> adData) {
    this.adData = adData;
  }

  public int getRssi() {
    return rssi;
  }

  public void setRssi(int rssi) {
    this.rssi = rssi;
  }

  /**
   * getAddress and getName call through bluetoothDevice, so they require it to be set first,
   * either by a constructor or by setBluetoothDevice.
   */
  public String getAddress(){
    return bluetoothDevice.getAddress();
  }

  public String getName(){
    return bluetoothDevice.getName();
  }


  @Override public int describeContents() {
    return 0;
  }

  /**
   * The write order here must match the read order in BleDevice(Parcel); swapping any two writes
   * would misread every later field.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.bluetoothDevice, flags);
    dest.writeSparseArray(this.adData);
    dest.writeInt(this.rssi);
  }

  /**
   * Leaves bluetoothDevice and adData null and rssi 0 until the setters are called.
   */
  public BleDevice() {
  }

  protected BleDevice(Parcel in) {
    this.bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
    // Reads the entries back with the class loader for byte arrays, mirroring writeSparseArray
    // above.
    this.adData = in.readSparseArray(byte[].class.getClassLoader());
    this.rssi = in.readInt();
  }

  public static final Parcelable.Creator<BleDevice> CREATOR = new Parcelable.Creator<BleDevice>() {
    @Override public BleDevice createFromParcel(Parcel source) {
      return new BleDevice(source);
    }

    @Override public BleDevice[] newArray(int size) {
      return new BleDevice[size];
    }
  };
}
