/*
 * Shows and edits the map preferences. Two switches mirror static flags in AppRecord, and each
 * toggle writes its flag and reports it through updateRequester. A row opens a confirmation dialog
 * that swaps the map provider between type 1 and type 2 held by HybridMapFactory. The name view's
 * tag caches the current type. showChangeDialog and switchMap read that tag instead of querying
 * HybridMapFactory again. Page start and end are reported to MobclickAgent under one page name.
 */
package com.alreza.main.ui.me.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.main.R;
import com.alreza.main.base.BaseMainActivity;

import sun.mappal.HybridMapFactory;

/**
 * 地图设置 Activity
 */
@Route(path = "/main/map/setting")

public class MapSettingAcitivity extends BaseMainActivity {
    /**
     * routeSwitch is bound to AppRecord.mapRouteEnabled and walkSwitch to AppRecord.mapWalkEnabled.
     */
    SlideSwitchView routeSwitch;
    SlideSwitchView walkSwitch;
    /**
     * Its tag holds the Integer 1 or 2 for the current map type; only showSettings and switchMap
     * set it.
     */
    TextView mapNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_setting_map, container);
        initViews();
        // Must run after initViews, which looks up every view used here.
        showSettings();
    }

    @Override
    public void onFunctionClick() {
    }

    private void initViews() {
        routeSwitch = (SlideSwitchView) findViewById(R.id.sv_map_r);
        walkSwitch = (SlideSwitchView) findViewById(R.id.sv_map_w);
        mapNameView = (TextView) findViewById(R.id.tv_map_name);
        findViewById(R.id.rl_change_map).setOnClickListener(this::onChangeMapClick);
    }

    private void onChangeMapClick(View v) {
        showChangeDialog();
    }

    private void showSettings() {
        titleView.setText(R.string.ctrl_map_setting);
        routeSwitch.setChecked(AppRecord.mapRouteEnabled);
        walkSwitch.setChecked(AppRecord.mapWalkEnabled);
        // Any map type other than 1 is shown as the Google name and tagged 2.
        mapNameView.setText(HybridMapFactory.getMapType() == 1 ? R.string.tip_change_map_name_amap : R.string.tip_change_map_name_google);
        mapNameView.setTag(HybridMapFactory.getMapType() == 1 ? 1 : 2);
        // The listener is attached only after the initial setChecked calls, so loading saved
        // values does not reach checkedListener.
        routeSwitch.setOnCheckedChangeListener(checkedListener);
        walkSwitch.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Shared by both switches and told apart by view id: sv_map_r is setting type 1, and any other
     * view is type 2. For example, turning the walk switch off stores false in mapWalkEnabled and
     * sends (2, 0).
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            int settingType;
            if (view.getId() == R.id.sv_map_r) {
                AppRecord.mapRouteEnabled = isChecked;
                settingType = 1;
            } else {
                AppRecord.mapWalkEnabled = isChecked;
                settingType = 2;
            }
            updateRequester.requestMapSetting(settingType, isChecked ? 1 : 0);
        }
    };

    private void showChangeDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        // The message names the target map, not the current one: tag 1 inserts the Google name,
        // and tag 2 inserts the amap name.
        builder.setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.tip_change_map_tip, getString((int) mapNameView
                        .getTag() == 1 ? R.string.tip_change_map_name_google : R.string.tip_change_map_name_amap)))
                .setClickListener(new DialogBuilder.DialogClickListener() {

                    // Confirm dismisses the dialog before switching; cancel only dismisses and
                    // leaves everything unchanged.
                    @Override
                    public void onConfirm(DialogBuilder builder) {
                        builder.dismiss();
                        switchMap();
                    }

                    @Override
                    public void onCancel(DialogBuilder builder) {
                        builder.dismiss();
                    }
                });
        builder.create().show();
    }

    private void switchMap() {
        // Switching to type 2 requires AppUtils.isGoogleMapSupported; otherwise only a toast is
        // shown and nothing changes. Switching to type 1 is unconditional. Text, tag,
        // HybridMapFactory and the request are updated together so the tag keeps matching the stored
        // type.
        if (((int) mapNameView.getTag() == 1)) {
            if (AppUtils.isGoogleMapSupported()) {
                mapNameView.setText(R.string.tip_change_map_name_google);
                mapNameView.setTag(2);
                HybridMapFactory.setMapType(2);
                updateRequester.requestMapSetting(2); // 2-Google地图
            } else {
                ToastUtils.show(this, R.string.tip_route_navi_google_not_sup);
            }
        } else {
            mapNameView.setText(R.string.tip_change_map_name_amap);
            mapNameView.setTag(1);
            HybridMapFactory.setMapType(1);
            updateRequester.requestMapSetting(1); // 1-高德地图
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page name is passed to onPageEnd in onPause so the analytics start and end pair
        // up.
        MobclickAgent.onPageStart("ACTION_ME_SET_MAP_SET");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_ME_SET_MAP_SET");
    }
}
