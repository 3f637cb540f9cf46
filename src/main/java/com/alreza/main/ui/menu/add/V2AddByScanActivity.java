/*
 * Entry screen for adding by QR scan, with a toolbar action that opens V2AddByIdActivity and with
 * help links. A tap on the scan area creates a CapturePresenter and starts capture with this
 * screen's group id and type. onActivityResult passes results to that presenter once it exists.
 * Like the ID screen, it registers with EventBus on creation and finishes on any GroupJoinEvent,
 * so it closes when ScanSusActivity or V2AddByIdActivity completes an add. Each entry point and
 * click logs a MobclickAgent event.
 */
package com.alreza.main.ui.menu.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.event.group.GroupJoinEvent;
import com.alreza.common.zxing.CapturePresenter;
import com.alreza.main.R;
import com.alreza.main.ui.me.setting.V2ServiceActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/main/addMemberScan")
public class V2AddByScanActivity extends BaseMeActivity {

    /**
     * initViews reads GID and TYPE back. Both are passed on to V2AddByIdActivity and to the
     * capture.
     */
    public static void start(Activity activity, String groupId, int type) {
        activity.startActivity(new Intent(activity, V2AddByScanActivity.class)
                .putExtra("GID", groupId)
                .putExtra("TYPE", type));
    }

    private String groupId;
    private int type;
    /**
     * Stays null until the first scan tap, and each tap replaces it with a new instance.
     */
    private CapturePresenter capturePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_add_by_scan, container);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_ADD_SCAN");
        initViews();
    }

    private void initViews() {
        EventBus.getDefault().register(this);
        groupId = getIntent().getStringExtra("GID");
        type = getIntent().getIntExtra("TYPE", 0);
        titleView.setText(getString(R.string.ctrl_type_add_member));
        functionView.setText(getString(R.string.main_tip_add_by_id));
        functionView.setVisibility(View.VISIBLE);
        functionView.setOnClickListener(this::onManualClick);
        // The help row is hidden for any non-empty app code other than "fzd". An empty app code or
        // "fzd" keeps it visible.
        if (!TextUtils.isEmpty(AppRecord.appCode) && !"fzd".equals(AppRecord.appCode)) {
            findViewById(R.id.ll_help).setVisibility(View.GONE);
        }
        
        findViewById(R.id.tv_wechat).setOnClickListener(this::onWechatClick);
        findViewById(R.id.tv_qq).setOnClickListener(this::onHelpClick);
        findViewById(R.id.ll_scan).setOnClickListener(this::onScanClick);
    }

    private void onManualClick(View v) {
        V2AddByIdActivity.start(this, groupId, type);
    }

    private void onWechatClick(View v) {
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_ADD_SCAN_WECHAT");
        V2ServiceActivity.launch(this, 0);
    }

    private void onHelpClick(View v) {
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_ADD_SCAN_HELP");
        BaseWebViewActivity.start(this, getString(R.string.ctrl_guide_problem_str),
                "http://help.example/add-member-guide");
    }

    private void onScanClick(View v) {
        startScan();
    }

    public void startScan() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_ADD_SCAN_CLICK_SCAN");
        capturePresenter = new CapturePresenter(this, null);
        // Unlike ScanSusActivity, which always passes 0, this passes on the type from the intent.
        capturePresenter.startCaptureFrom(groupId,this.type);
    }

    @Override
    public void onFunctionClick() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before any scan tap have no presenter and are not forwarded.
        if (capturePresenter != null) {
            capturePresenter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMemberPos(GroupJoinEvent groupJoinEvent) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initViews.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
