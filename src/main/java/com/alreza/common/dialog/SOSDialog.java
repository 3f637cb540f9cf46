package com.alreza.common.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alreza.common.R;
import com.alreza.common.utils.RouteUtil;

/**
 * The alarm screen a device raises: TYPE 2 is a Bluetooth device (MAC, NAME) that went out of range. "Stop"
 * tells the anti-lost service to stop tracking it (ACTION_BLE_LOST with the MAC); "close" only closes. TYPE 7 and 10:
 * a VIP service for a user who is no VIP (csource, position: where it was asked for).
 */
public class SOSDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_sos);
        int type = getIntent().getIntExtra("TYPE", 0);
        if (type == 7 || type == 10) {
            // A VIP service asked for by a user who is no VIP: "buy VIP" opens the VIP purchase with where it came from
            ((TextView) findViewById(R.id.tv_sos_message)).setText(R.string.tip_vip_only);
            ((TextView) findViewById(R.id.tv_sos_stop)).setText(R.string.ctrl_vip_buy);
            findViewById(R.id.tv_sos_stop).setOnClickListener(v -> {
                startActivity(new Intent(this, RouteUtil.classForPath("/main/vip/v2buy"))
                        .putExtra("csource", getIntent().getStringExtra("csource")).putExtra("position", getIntent().getStringExtra("position")));
                finish();
            });
            findViewById(R.id.tv_sos_close).setOnClickListener(v -> finish());
            return;
        }
        String mac = getIntent().getStringExtra("MAC");
        String name = getIntent().getStringExtra("NAME");
        ((TextView) findViewById(R.id.tv_sos_message)).setText(getString(R.string.tip_device_ble_lost, name == null || name.isEmpty() ? mac : name));
        findViewById(R.id.tv_sos_stop).setOnClickListener(v -> {
            sendBroadcast(new Intent("ACTION_BLE_LOST").putExtra("MAC", mac).setPackage(getPackageName()));
            finish();
        });
        findViewById(R.id.tv_sos_close).setOnClickListener(v -> finish());
    }
}
