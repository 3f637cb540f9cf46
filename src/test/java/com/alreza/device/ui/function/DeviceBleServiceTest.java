package com.alreza.device.ui.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.alreza.common.db.dao.DeviceDao;
import com.alreza.common.dialog.SOSDialog;
import com.alreza.xiaojian.AppTestRunner;
import com.alreza.xiaojian.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The anti-lost service, over Robolectric's Bluetooth (the band's stand-in): it connects to the band it is told to
 * track once a scan sees it, reports the link, raises the alarm screen when the band goes out of range, and stops
 * tracking when told from there.
 */
@RunWith(AppTestRunner.class)
public class DeviceBleServiceTest {
    private static final String MAC = "00:11:22:33:44:55";
    private final List<Integer> replies = new ArrayList<>();
    private Messenger messenger;

    /** The service, told by a client to track the band; the client's replies are kept. */
    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        DeviceDao.getInstance().save(MAC, "Band");
        DeviceBleService service = Robolectric.buildService(DeviceBleService.class).create().get();
        messenger = new Messenger(service.onBind(new Intent()));
        Handler client = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        };
        Message track = Message.obtain(null, 100, MAC);
        track.replyTo = new Messenger(client);
        messenger.send(track);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tracksTheBandAndReportsItsState() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice band = adapter.getRemoteDevice(MAC);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(band, -40, new byte[0]);
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2), replies);
        assertTrue(DeviceDao.getInstance().isConnected(MAC));

        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        Intent alarm = TestSupport.nextStarted(SOSDialog.class);
        assertEquals("Band", alarm.getStringExtra("NAME"));
        SOSDialog dialog = Robolectric.buildActivity(SOSDialog.class, alarm).setup().get();
        dialog.findViewById(com.alreza.common.R.id.tv_sos_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DeviceDao.getInstance().isConnected(MAC));
        assertEquals(List.of(2, 3), replies);
    }

    @Test
    public void aBandThatNeverConnectedStopsBeingTrackedAndALaterDropStillAlarms() throws Exception {
        // out of range: never seen, never connected, and the user stops tracking it
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_BLE_LOST").putExtra("MAC", MAC)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(3), replies);
        assertFalse(DeviceDao.getInstance().getTrackedMacs().contains(MAC));

        // tracked again, a dropped link is a lost band, not the old stop request
        DeviceDao.getInstance().save(MAC, "Band");
        messenger.send(Message.obtain(null, 100, MAC));
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice band = adapter.getRemoteDevice(MAC);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(band, -40, new byte[0]);
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Band", TestSupport.nextStarted(SOSDialog.class).getStringExtra("NAME"));
    }
}
