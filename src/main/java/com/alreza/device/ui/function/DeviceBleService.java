/*
 * Runs a Bluetooth LE anti-loss monitor. It keeps a list of tracked MAC addresses, loaded from
 * DeviceDao and extended by clients, scans for them, opens a GATT connection to each one it sees,
 * and polls signal strength. Commands arrive as Messages on messageHandler, from a bound client
 * through the Messenger returned by onBind or from BleLostReceiver broadcasts. A disconnect or a
 * weak signal opens SOSDialog as a lost alert, and repeats for the same MAC are held back for 30
 * seconds. A new connection is reported to the client as message 2 and a requested stop as message
 * 3. The service starts itself again on destroy while any MAC is still tracked.
 */
package com.alreza.device.ui.function;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alreza.common.db.dao.DeviceDao;
import com.alreza.common.dialog.SOSDialog;
import com.alreza.common.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@Route(path = "/device/bleLost")
public class DeviceBleService extends Service {

    private static final String TAG = DeviceBleService.class.getSimpleName();
    private Messenger serviceMessenger;
    private Messenger clientMessenger;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * GATT handles of devices that reached STATE_CONNECTED, one per MAC; a Vector, whose single
     * calls are synchronized, since both Bluetooth callbacks and the handler use it.
     */
    private List<BluetoothGatt> connectedGatts = new Vector<>();
    /**
     * Tracked MACs: the DAO's list at start, grown by message 100 and shrunk through
     * forgetLostMac.
     */
    private List<String> lostMacs = new ArrayList<>();
    private DeviceDao deviceDao;
    private BleLostReceiver lostReceiver;
    /**
     * Time and MAC of the last lost alert, which onDeviceLost uses to hold back repeats.
     */
    private long lastLostTime;
    private String lastLostMac;
    /**
     * Set with pendingMac by message 101, so the next disconnect of that MAC counts as a requested
     * stop rather than a loss.
     */
    private boolean pendingDisconnect = false;
    private String pendingMac;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Heartbeat that requests RSSI from every live link; the reading arrives in
                // onReadRemoteRssi. It reschedules after 1 s while any link is up, after 10 s if
                // only dead entries remain, and not at all when the list is empty. hasMessages
                // keeps at most one copy pending, even though each new connection also posts
                // message 4.
                case 4://检测连接的MAC地址是否丢失
                    boolean needCheckAgain = false;
                    boolean needScanAgain = false;
                    for (int i = 0; i < connectedGatts.size(); i++) {
                        BluetoothGatt bluetoothGatt = connectedGatts.get(i);
                        if (bluetoothGatt != null && isDeviceConnected(bluetoothGatt.getDevice())) {
                            bluetoothGatt.readRemoteRssi();
                            needCheckAgain = true;
                        } else
                            needScanAgain = true;
                    }
                    if (!messageHandler.hasMessages(4)) {
                        if (needCheckAgain)
                            messageHandler.sendEmptyMessageDelayed(4, 1000L);
                        else if (needScanAgain) {
                            messageHandler.sendEmptyMessageDelayed(4, 10000L);
                        }
                    }
                    if (needScanAgain)
                        startScan();
                    break;
                // Adds a MAC unless it is already listed and keeps the sender's replyTo for later
                // replies, then rescans so the new MAC can be found.
                case 100://增加被监听的Mac地址
                    if (msg.replyTo != null)
                        clientMessenger = msg.replyTo;
                    boolean hasAdd = false;
                    for (String lm : lostMacs) {
                        if (lm.equals(msg.obj))
                            hasAdd = true;
                    }
                    if (!hasAdd)
                        lostMacs.add((String) msg.obj);
                    startScan();
                    break;
                // Clears the database, turns Bluetooth off, drops all MACs and GATTs, then stops;
                // lostMacs is usually empty by then, so onDestroy does not restart.
                case 103://重置蓝牙
                    deviceDao.clearAll();
                    resetBluetooth();
                    stopSelf();
                    break;
                case 101://停止跟踪
                    if (msg.replyTo != null)
                        clientMessenger = msg.replyTo;
                    pendingMac = (String) msg.obj;
                    pendingDisconnect = true;
                    disconnectByAddress(pendingMac);
                    break;
            }
        }
    };

    private ArrayList<BluetoothDevice> scannedDevices = new ArrayList<>();
    /**
     * Handles each address once per scan window, since startScan clears scannedDevices; an address
     * in lostMacs gets a GATT connection.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Hex dump for logging only, e.g. bytes 2 and 255 become " 0x2 0xff".
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < scanRecord.length; i++) {
                sb.append(" 0x").append(Integer.toHexString(scanRecord[i] & 0xFF));
            }
            LogUtils.d("Data", "data-->" + sb.toString());
            LogUtils.d("MAC", "" + device.getAddress());
            for (BluetoothDevice dev : scannedDevices) {
                if (dev.getAddress().equals(device.getAddress()))
                    return;
            }
            scannedDevices.add(device);
            for (int i = 0; i < lostMacs.size(); i++) {
                if (lostMacs.get(i).equals(device.getAddress()))
                    connectDevice(device.getAddress());
            }
        }
    };

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // On connect: mark it in the database, start the heartbeat, store the handle and send
            // message 2 with the MAC to the client.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                deviceDao.markConnected(gatt.getDevice().getAddress());
                messageHandler.sendEmptyMessage(4);
                addGatt(gatt);
                if (clientMessenger != null)
                    try {
                        Message message = Message.obtain();
                        message.what = 2;
                        message.obj = gatt.getDevice().getAddress();
                        clientMessenger.send(message);
                    } catch (Exception e) {
                        LogUtils.d(TAG, e.toString());
                    }
                LogUtils.d(TAG, gatt.getDevice().getName() + "连接成功");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect of the MAC from message 101 ends tracking, while any other
                // disconnect is treated as a loss. A closed handle not removed by
                // disconnectByAddress stays in connectedGatts, where the heartbeat sees it as down
                // and rescans.
                if (pendingDisconnect && gatt.getDevice().getAddress().equals(pendingMac)) {
                    stopTracking(pendingMac);
                } else
                    onDeviceLost(gatt.getDevice());
                pendingDisconnect = false;
                pendingMac = "";
                gatt.close();


            }

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            LogUtils.d(TAG, gatt.getDevice().getName() + rssi);
            // Readings below -60 dBm, e.g. -75, count as lost, but -60 or stronger does not; with
            // the 1 s heartbeat, onDeviceLost's 30 s window limits the alerts.
            if (rssi < -60)
                onDeviceLost(gatt.getDevice());
        }
    };


    /**
     * With no tracked MACs the service stays idle until message 100 calls startScan, which then
     * sets up the adapter.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            stopSelf();
        deviceDao = DeviceDao.getInstance();
        lostMacs.clear();
        lostMacs.addAll(deviceDao.getTrackedMacs());
        if (lostReceiver == null)
            lostReceiver = new BleLostReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("ACTION_BLE_LOST");
        filter.addAction("ACTION_BLE_STOP");
        // From API 33 the receiver is registered as not exported; earlier versions guard it with a
        // package-scoped permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(lostReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(lostReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        if (lostMacs == null || lostMacs.size() == 0) {
            return;
        }
        initBluetooth();
    }

    private void initBluetooth() {
        // Without LE support the adapter stays null, so each later startScan repeats this check
        // and toast.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this.getApplicationContext(), "请注意，您的手机不支持BLE", Toast.LENGTH_SHORT).show();
            return;
        }
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        startScan();
    }

    /**
     * Each call starts a fresh LE scan that a delayed runnable stops after 8 s. A null adapter is
     * handed to initBluetooth, which calls back here, and a disabled one is switched on first.
     */
    private void startScan() {
        if (bluetoothAdapter == null) {
            initBluetooth();
            return;
        }
        if (!bluetoothAdapter.isEnabled())
            bluetoothAdapter.enable();
        if (bluetoothAdapter.isDiscovering())
            bluetoothAdapter.stopLeScan(scanCallback);
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bluetoothAdapter != null)
                    bluetoothAdapter.stopLeScan(scanCallback);
            }
        }, 8000L);
        scannedDevices.clear();
        bluetoothAdapter.startLeScan(scanCallback);

    }


    /**
     * The returned handle is not kept; it joins connectedGatts only once STATE_CONNECTED arrives
     * in gattCallback.
     */
    private void connectDevice(String mac) {
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
        device.connectGatt(this, false, gattCallback);
    }

    private void disconnectByAddress(String address) {
        // An empty address returns without clearing pendingDisconnect, which stays set until the
        // next disconnect callback.
        if (TextUtils.isEmpty(address))
            return;
        List<BluetoothGatt> collects = new ArrayList<>();
        boolean found = false;
        // The matching entry is always dropped from the list. If its link is already down, or the
        // MAC never connected, tracking stops now. Otherwise it stops in onConnectionStateChange.
        for (BluetoothGatt gatt : connectedGatts) {
            if (address.equals(gatt.getDevice().getAddress())) {
                found = true;
                if (isDeviceConnected(gatt.getDevice()))
                    gatt.disconnect();
                else
                    stopTracking(gatt.getDevice().getAddress());
            } else
                collects.add(gatt);
        }
        connectedGatts.clear();
        connectedGatts.addAll(collects);
        if (!found)
            stopTracking(address);
    }

    /**
     * Removes the MAC from memory and the database and sends message 3 with the MAC to the last
     * known client; a failed send is only logged.
     */
    private void stopTracking(String address) {
        if (TextUtils.isEmpty(address))
            return;
        pendingDisconnect = false;
        forgetLostMac(address);
        if (clientMessenger != null)
            try {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = address;
                clientMessenger.send(msg);
            } catch (Exception e) {
                LogUtils.d(TAG, e.toString());
            }
    }

    //丢失
    private void onDeviceLost(BluetoothDevice device) {
        LogUtils.d(TAG, device.getName() + "丢失");
        // && binds tighter than ||, so an alert fires for a new MAC, or for the same MAC after 30
        // s. E.g. A at 0 s alerts, A at 10 s is skipped, B at 12 s alerts, and A at 15 s alerts
        // since B replaced lastLostMac.
        if (System.currentTimeMillis() - lastLostTime > 1000 * 30 && device.getAddress().equals(lastLostMac) || !device.getAddress().equals(lastLostMac)) {
            lastLostTime = System.currentTimeMillis();
            lastLostMac = device.getAddress();
            Intent intent = new Intent(this, SOSDialog.class);
            intent.putExtra("TYPE", 2);
            intent.putExtra("MAC", lastLostMac);
            intent.putExtra("NAME", deviceDao.getName(lastLostMac));
            // NEW_TASK is required to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Rebuilds the list, dropping every copy of the address, then deletes it from the database.
     */
    private void forgetLostMac(String address) {
        List<String> collects = new ArrayList<>();
        for (String mac : lostMacs) {
            if (!mac.equals(address))
                collects.add(mac);
        }
        lostMacs.clear();
        lostMacs.addAll(collects);
        deviceDao.removeMac(address);
    }

    /**
     * One handle per MAC: a match is replaced in place, otherwise the handle is appended; null
     * entries drop out during the rebuild.
     */
    private void addGatt(BluetoothGatt gatt) {
        if (gatt == null)
            return;
        boolean flag = false;
        List<BluetoothGatt> collects = new Vector<>();
        for (BluetoothGatt g : connectedGatts) {
            if (g == null)
                continue;
            BluetoothDevice dev = g.getDevice();
            if (dev != null && gatt.getDevice().getAddress().equals(dev.getAddress())) {
                collects.add(gatt);//替换掉旧的
                flag = true;
            } else
                collects.add(g);//保留之前已连接的对象
        }
        if (!flag)
            collects.add(gatt);
        connectedGatts.clear();
        connectedGatts.addAll(collects);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Return the interface
        serviceMessenger = new Messenger(messageHandler);
        // Clients send commands 100, 101 and 103 to this binder and put their own Messenger in
        // replyTo to receive messages 2 and 3.
        return serviceMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Order matters: the receiver, heartbeat and scan stop first, so nothing new touches
     * connectedGatts while closeGatts empties it.
     */
    @Override
    public void onDestroy() {
        if (lostReceiver != null)
            unregisterReceiver(lostReceiver);
        messageHandler.removeMessages(4);
        if (bluetoothAdapter != null)
            bluetoothAdapter.stopLeScan(scanCallback);
        closeGatts();
        super.onDestroy();
        if (lostMacs != null && lostMacs.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            startService(new Intent(this, DeviceBleService.class));
    }

    /**
     * Turns broadcasts into handler messages: ACTION_BLE_LOST becomes 101 with the MAC,
     * ACTION_BLE_STOP becomes 103, and Bluetooth turning off drops the adapter so the next
     * startScan reruns initBluetooth.
     */
    public class BleLostReceiver extends BroadcastReceiver {
        public BleLostReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Message message = Message.obtain();
            switch (intent.getAction()) {
                case "ACTION_BLE_LOST":
                    message.what = 101;
                    message.obj = intent.getStringExtra("MAC");
                    LogUtils.d(TAG, intent.getStringExtra("MAC"));
                    messageHandler.sendMessage(message);
                    break;
                case "ACTION_BLE_STOP":
                    message.what = 103;
                    messageHandler.sendMessage(message);
                    break;


                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF)
                        bluetoothAdapter = null;
                    break;
            }
        }
    }

    public void resetBluetooth() {
        // With the adapter never obtained or dropped on STATE_OFF, this returns early and lostMacs
        // keeps its entries.
        if (bluetoothAdapter == null)
            return;
        if (bluetoothAdapter.isDiscovering())
            bluetoothAdapter.stopLeScan(scanCallback);
        if (bluetoothAdapter.isEnabled())
            bluetoothAdapter.disable();
        lostMacs.clear();
        closeGatts();
    }

    private void closeGatts() {
        // Iterates over a copy, then clears the Vector itself.
        for (BluetoothGatt gatt : new ArrayList<>(connectedGatts)) {
            gatt.disconnect();
            gatt.close();
        }
        connectedGatts.clear();
    }

    /**
     * Check if the device is Connected
     *
     * @param device the bluetooth device
     * @return true if device is connected
     */
    private boolean isDeviceConnected(BluetoothDevice device) {
        if (device != null) {
            try {
                // Calls isConnected on the device by reflection; any failure, including a missing
                // method, counts as not connected.
                Method method = device.getClass().getMethod("isConnected");
                method.setAccessible(true);
                return (Boolean) method.invoke(device);
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
