// Stand-in for the inuker Bluetooth library's client (com.inuker.bluetooth.library.BluetoothClient): no radio here.
// It has the phone's Bluetooth switch and finds the devices that a run advertises (advertise), each with its
// address, name, signal strength and advertising record; a search reports them, then stops after its duration.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.List;

public class BluetoothClient {
    private static final List<SearchResult> ADVERTISED = new ArrayList<>();
    private static boolean opened = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SearchResponse current;

    public BluetoothClient(Context context) {
    }

    /** A device in reach, advertising the record (AD structures: length, type, data). */
    public static synchronized void advertise(String mac, int rssi, byte[] scanRecord) {
        ADVERTISED.add(new SearchResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), rssi, scanRecord));
    }

    /** Nothing in reach, and Bluetooth switched on or off. */
    public static synchronized void reset(boolean bluetoothOpened) {
        ADVERTISED.clear();
        opened = bluetoothOpened;
    }

    public boolean isBluetoothOpened() {
        return opened;
    }

    public boolean openBluetooth() {
        opened = true;
        return true;
    }

    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        current = response;
        List<SearchResult> found;
        synchronized (BluetoothClient.class) {
            found = opened ? new ArrayList<>(ADVERTISED) : new ArrayList<>();
        }
        handler.post(() -> {
            response.onSearchStarted();
            for (SearchResult result : found) {
                response.onDeviceFounded(result);
            }
        });
        handler.postDelayed(() -> {
            if (current == response) {
                current = null;
                response.onSearchStopped();
            }
        }, request.getDuration());
    }

    public void stopSearch() {
        if (current != null) {
            SearchResponse response = current;
            current = null;
            handler.removeCallbacksAndMessages(null);
            response.onSearchCanceled();
        }
    }
}
