/*
 * Lists nearby Wi-Fi networks from the system's latest scan results and returns the tapped
 * network's SSID to the caller as the "name" extra with RESULT_OK. loadScanResults reads the
 * results, and sortAndFilter orders them strongest first and drops entries without an SSID. The
 * shared scanResults list then backs WifiListAdapter. Pulling down the list runs loadScanResults
 * again.
 */
package com.alreza.device.ui.function;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshRecyclerView;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.device.R;

import java.util.ArrayList;

public class WifiChooseActivity extends BaseMeActivity {
    private PullToRefreshRecyclerView refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter; it is refilled in place so the adapter always reads the same
     * list object.
     */
    private ArrayList<ScanResult> scanResults = new ArrayList<>();
    private WifiListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_watch_wifi_choose, container);
        titleView.setText(R.string.ctrl_device_wifi_list);
        refreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.lv_wifi);
        recyclerView = refreshLayout.getRefreshableView();
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        adapter = new WifiListAdapter();
        recyclerView.setAdapter(adapter);
        loadScanResults();
    }

    private void loadScanResults() {
        // Reads the results the system already holds, and nothing here starts a new scan, so a
        // refresh can show an unchanged list.
        WifiManager wifi = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ArrayList<ScanResult> mScanResults = (ArrayList<ScanResult>) wifi.getScanResults();
        sortAndFilter(mScanResults);
        // The processed results replace the old contents before the adapter is notified.
        scanResults.clear();
        scanResults.addAll(mScanResults);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sorts in place by signal level, highest first, by swapping any later and stronger entry into
     * slot i; levels -70, -40, -60 become -40, -60, -70.
     */
    private void sortAndFilter(ArrayList<ScanResult> scanResults) {
        for (int i = 0; i < scanResults.size(); i++) {
            for (int j = i + 1; j < scanResults.size(); j++) {
                if (scanResults.get(i).level < scanResults.get(j).level) {
                    ScanResult temp = scanResults.get(i);
                    scanResults.set(i, scanResults.get(j));
                    scanResults.set(j, temp);
                }
            }
        }
        // The list is rebuilt from a copy and keeps only entries with a non-empty SSID, in the
        // sorted order.
        ArrayList<ScanResult> listOld = new ArrayList<>();
        listOld.addAll(scanResults);
        scanResults.clear();
        for (ScanResult scanResult : listOld) {
            if (!TextUtils.isEmpty(scanResult.SSID)) {
                scanResults.add(scanResult);
            }
        }
    }

    private final class WifiListAdapter extends RecyclerView.Adapter<WifiItemHolder> {
        @Override
        public WifiItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new WifiItemHolder(LayoutInflater.from(WifiChooseActivity.this).inflate(R.layout.item_device_wifi_choose, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(WifiItemHolder viewHolder, int i) {
            // Captured as final so the click listener returns the SSID of this row.
            final ScanResult result = scanResults.get(i);

            viewHolder.nameView.setText(result.SSID);
            // level is in dBm: above -50 shows the strongest icon, -50 down to -79 the middle one,
            // and -80 or lower the weakest; -50 gets the middle icon because the test is strict.
            if (result.level > -50) {
                //信号较好
                viewHolder.statusIcon.setImageResource(R.drawable.icon_wifi_status_3);
            } else if (result.level > -80) {
                //信号一般
                viewHolder.statusIcon.setImageResource(R.drawable.icon_wifi_status_2);
            } else {
                //信号不好
                viewHolder.statusIcon.setImageResource(R.drawable.icon_wifi_status_1);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // WifiActivity reads this extra under the same key, and the result reaches it
                    // once the activity finishes.
                    setResult(RESULT_OK, new Intent().putExtra("name", result.SSID));
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return scanResults.size();
        }
    }

    /**
     * Holds the status icon and name views found in one row layout, so binding does not look them
     * up again.
     */
    private static final class WifiItemHolder extends RecyclerView.ViewHolder {
        ImageView statusIcon;
        TextView nameView;

        public WifiItemHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_status);
            nameView = (TextView) itemView.findViewById(R.id.tv_wifi_name);
        }
    }

    @Override
    public void onFunctionClick() {

    }

    /**
     * The refresh indicator is completed at once because loading runs synchronously, and then the
     * list is reloaded.
     */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            refreshLayout.onRefreshComplete();
            loadScanResults();
        }
    };
}
