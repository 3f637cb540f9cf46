/*
 * Shows the details of one red-packet order and lets the user share it or ask for a refund.
 * onCreate reads the order from the launching intent's "model" Parcelable extra and closes the
 * screen if it is absent. Otherwise it looks up the views and fills them in showPacket. The
 * packetModel field is the shared state that every handler reads. The order's status decides which
 * of the two action buttons is usable, and a refund request closes the screen once the server
 * answers with code 0.
 */
package com.alreza.main.ui.function.redpacket;

import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.DateUtils;
import com.alreza.common.utils.MoneyUtil;
import com.alreza.common.utils.ShareUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;
import com.alreza.main.api.RedPacketApi;
import com.alreza.main.model.redpacket.RedPacketModel;

import org.json.JSONObject;

public class RedPacketDetialActivity extends BaseActivity {
    RelativeLayout headLayout;
    LinearLayout backLayout;
    ImageView helpButton;

    ImageView backImage;
    TextView titleText;
    TextView statusText;
    TextView nameText;
    TextView payWayText;
    TextView payPriceText;
    TextView redPriceText;
    TextView createTimeText;
    TextView orderIdText;
    Button sendButton;
    Button refundButton;
    /**
     * Set once in onCreate; if it is null the activity finishes before any view or handler can use
     * it, so later code dereferences it without checks.
     */
    private RedPacketModel packetModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_detial);
        // getParcelableExtra returns null when the "model" key is missing, and the early return
        // then skips view setup entirely.
        packetModel = getIntent().getParcelableExtra("model");
        if (packetModel == null) {
            finish();
            return;
        }
        // initViews must run first, because showPacket writes into the views it looks up.
        initViews();
        showPacket();
    }

    private void initViews() {
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        backLayout = (LinearLayout) findViewById(R.id.ib_back);
        helpButton = (ImageView) findViewById(R.id.ib_function);
        backImage = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title_center);
        statusText = (TextView) findViewById(R.id.tv_payment_status);
        nameText = (TextView) findViewById(R.id.tv_name);
        payWayText = (TextView) findViewById(R.id.tv_pay_way);
        payPriceText = (TextView) findViewById(R.id.tv_pay_price);
        redPriceText = (TextView) findViewById(R.id.tv_red_price);
        createTimeText = (TextView) findViewById(R.id.tv_creat_time);
        orderIdText = (TextView) findViewById(R.id.tv_order_id);
        sendButton = (Button) findViewById(R.id.btn_send_red);
        refundButton = (Button) findViewById(R.id.btn_refund);
        // The back area, the help icon and both buttons share one dispatcher that tells them apart
        // by view id.
        backLayout.setOnClickListener(this::onClick);
        helpButton.setOnClickListener(this::onClick);
        sendButton.setOnClickListener(this::onClick);
        refundButton.setOnClickListener(this::onClick);
        orderIdText.setOnLongClickListener(this::orderLongClick);
    }

    /**
     * Any clicked id without a branch here is ignored.
     */
    void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_function) {
            BaseWebViewActivity.start(RedPacketDetialActivity.this,
                    getString(R.string.ctrl_red_packet_loc),
                    "http://app.example/faqRedpack.html");
        } else if (id == R.id.ib_back) {
            finish();
        } else if (id == R.id.btn_send_red) {
            // The share title comes from getMsg and the description from the OFee amount, both
            // formatted through MoneyUtil; the link is the model's URL.
            ShareUtils.shareToWeChatWithIcon(
                    RedPacketDetialActivity.this,
                    false,
                    packetModel.getMsg(),
                    getString(R.string.tip_red_packet_share_content, MoneyUtil.formatMoney(packetModel.getOFee())),
                    packetModel.getUrl(),
                    R.drawable.icon_redpacket_share
            );
        } else if (id == R.id.btn_refund) {
            refund();
        }
    }

    /**
     * Returning true consumes the long press, so no ordinary click is delivered afterwards. The
     * copied value is the label text as showPacket formatted it with tip_red_packet_pay_no, not
     * the bare get_id value.
     */
    boolean orderLongClick(View v) {
        ClipboardManager copyer = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        copyer.setText(orderIdText.getText().toString());
        // Confirms the copy with a fixed message, not a string resource.
        ToastUtils.show(RedPacketDetialActivity.this, "订单号已复制");
        return true;
    }

    private void showPacket() {
        titleText.setText(R.string.ctrl_red_packet_create);
        titleText.setTextColor(Color.WHITE);
        // The status bar and the header use the same red title colour, so they read as one band.
        applyStatusBarColor(getResources().getColor(R.color.title_red_bg));
        headLayout.setBackgroundColor(getResources().getColor(R.color.title_red_bg));

        backImage.setBackgroundResource(R.drawable.icon_back_white);
        helpButton.setBackgroundResource(R.drawable.icon_question_normal);
        helpButton.setVisibility(View.VISIBLE);
        // Read once and used for both the status label and the enabled state of the two buttons.
        int status = packetModel.getStatus();

        nameText.setText(getString(R.string.tip_red_packet_loc_name, packetModel.getObj()));
        payWayText.setText(getString(R.string.tip_red_packet_pay_way,
                getString(packetModel.getPType() == 1 ? R.string.ctrl_vip_wechatpay : R.string.ctrl_vip_alipay)));
        redPriceText.setText(getString(R.string.tip_red_packet_red_price, MoneyUtil.formatMoney(packetModel.getOFee())));
        // The second amount is the difference fee minus OFee; for example, fee 1200 and OFee 1000
        // pass 200 to MoneyUtil.formatMoney.
        payPriceText.setText(getString(R.string.tip_red_packet_pay_price,
                MoneyUtil.formatMoney(packetModel.getFee()), MoneyUtil.formatMoney(packetModel.getFee() - packetModel.getOFee())));
        createTimeText.setText(getString(R.string.tip_red_packet_create_time,
                DateUtils.formatDateTime(packetModel.getTime() * 1000L)));
        orderIdText.setText(getString(R.string.tip_red_packet_pay_no, packetModel.get_id()));

        // statusResId returns -1 for statuses it does not know, and the label is then cleared.
        int statusRes = statusResId(status);
        if (statusRes != -1) {
            statusText.setText(statusRes);
        } else {
            statusText.setText("");
        }
        // Status 1 enables only the send button and status 2 enables only refund; 3, 4 or any
        // other value leaves both disabled with the inactive background.
        sendButton.setEnabled(status == 1);
        sendButton.setBackgroundResource(status == 1 ?
                R.drawable.btn_red_positioning_selector : R.drawable.title_red_un_bg);
        refundButton.setEnabled(status == 2);
        refundButton.setBackgroundResource(status == 2 ?
                R.drawable.btn_red_positioning_selector : R.drawable.title_red_un_bg);
    }

    /**
     * Shows the progress indicator, then sends the refund for this order's id; both callback paths
     * hide the indicator again.
     */
    private void refund() {
        showProgress(true);
        // The returned request is added to the base class's pendingRequests collection.
        pendingRequests.add(RedPacketApi.getInstance(this).refundRedPacket(packetModel.get_id(), new ResponseCallback<JSONObject>() {
            @Override
            public void handleResponse(Exception e, AsyncHttpResponse source, int code, JSONObject json, String desc, String result) {
                showProgress(false);
                // Code 0 counts as success: the screen closes, and the toast still appears because
                // it uses the activity as its context. Any other code shows a generic error.
                if (code == 0) {
                    finish();
                    ToastUtils.showResource(RedPacketDetialActivity.this, R.string.tip_red_packet_drawback_tip);
                } else {
                    ToastUtils.showResource(RedPacketDetialActivity.this, R.string.tip_listen_err);
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String desc, String result, String failedStr) {
                showProgress(false);
                // On transport failure the desc text from the callback is shown to the user as
                // given.
                ToastUtils.show(RedPacketDetialActivity.this, desc);
            }
        }));
    }

    /**
     * Statuses 1 and 2 share one label; -1 serves as the "no label" value that showPacket checks
     * for.
     */
    private int statusResId(int status) {
        switch (status) {
            case 1:
            case 2:
                return R.string.tip_red_packet_loc_money_pay_sus;
            case 3:
                return R.string.tip_red_packet_status_db;
            case 4:
                return R.string.tip_red_packet_status_db_sus;
        }
        return -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page tracking under a fixed name; onPause ends it under the same name, so the two
        // must stay in step.
        MobclickAgent.onPageStart("ACTION_ME_SET_REDBAD");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_ME_SET_REDBAD");
    }
}
