package com.alreza.common.task;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alreza.common.bus.event.MacSetEvent;
import com.alreza.common.db.dao.BleLostDao;
import com.alreza.common.db.model.BleLostModel;
import com.alreza.common.group.BleLostController;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import sun.blepal.model.BleDevice;
import sun.blepal.parser.AdDataParser;

/**
 * Scans for the anti-lost tags in the background. Each tag found is posted (a BleLostModel with its signal as a
 * percentage, named by its advertised name); when a scan ends the addresses found are posted (MacSetEvent), and a
 * bound tag that was not found is kept as lost (status 2) since then, one found again as near (status 1).
 */
public class SyncManager {
    private static SyncManager instance;
    private final Set<String> found = new HashSet<>();

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /** Scans for the seconds given. */
    public void scan(int seconds) {
        found.clear();
        BleLostController.getInstance().getClient().search(new SearchRequest.Builder()
                .searchBluetoothLeDevice(seconds * 1000).build(), new SearchResponse() {
            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onDeviceFounded(SearchResult result) {
                BleDevice device = new BleDevice(result.device, result.rssi, result.scanRecord);
                String name = advertisedName(device.getAdData());
                if (TextUtils.isEmpty(name)) {
                    name = device.getName();
                }
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                found.add(device.getAddress());
                EventBus.getDefault().post(new BleLostModel(device.getAddress(), name, rate(device.getRssi())));
            }

            @Override
            public void onSearchStopped() {
                long now = System.currentTimeMillis();
                BleLostDao dao = BleLostDao.getInstance();
                for (BleLostModel model : dao.all()) {
                    int status = found.contains(model.mac) ? 1 : 2;
                    if (model.status != status) {
                        model.status = status;
                        if (status == 2) {
                            model.lastLostTime = now;
                        }
                        dao.save(model);
                    }
                }
                EventBus.getDefault().post(new MacSetEvent(new HashSet<>(found)));
            }

            @Override
            public void onSearchCanceled() {
            }
        });
    }

    public void stop() {
        BleLostController.getInstance().getClient().stopSearch();
    }

    private static String advertisedName(SparseArray<byte[]> adData) {
        byte[] name = adData.get(AdDataParser.TYPE_COMPLETE_NAME, adData.get(AdDataParser.TYPE_SHORT_NAME));
        return name == null ? null : new String(name, StandardCharsets.UTF_8);
    }

    /** The signal strength as a percentage: -100 dBm or weaker is 0, -50 dBm or stronger is 100. */
    static int rate(int rssi) {
        return Math.max(0, Math.min(100, 2 * (rssi + 100)));
    }
}
