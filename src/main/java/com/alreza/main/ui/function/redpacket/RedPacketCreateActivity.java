/*
 * Collects a name, an amount and a message for a new red packet, adds an extra charge computed
 * from a server-supplied rate, and runs a payment. onCreate binds the views, attaches the amount
 * watcher and fetches the rate, and the screen closes itself if no usable rate arrives. Submitting
 * checks the fields and lets the user pick a payment method. createRedPacket then sends the order,
 * and PayUtil turns the reply into a payment. payCallback reports the payment outcome, and only
 * for method 1 does createCallback open the new packet's detail screen and finish.
 */
package com.alreza.main.ui.function.redpacket;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.MoneyUtil;
import com.alreza.common.utils.PayUtil;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.actionsheet.AndroidActionSheetFragment;
import com.alreza.main.R;
import com.alreza.main.api.RedPacketApi;
import com.alreza.main.model.redpacket.RedPacketModel;

import org.json.JSONObject;

/***
 * 红包创建
 */
public class RedPacketCreateActivity extends BaseActivity {

    /**
     * Passed to the action sheet as its tag.
     */
    private static final String TAG = RedPacketCreateActivity.class.getSimpleName();

    RelativeLayout headLayout;
    LinearLayout backLayout;
    ImageView functionButton;
    ImageView backButton;
    TextView titleView;
    EditText nameInput;
    EditText moneyInput;
    EditText contentInput;
    TextView totalView;

    private RedPacketApi redPacketApi;
    /**
     * Last amount accepted by the watcher; createRedPacket sends this value, not the raw field
     * text.
     */
    private float money;
    /**
     * Percentage used for the extra charge; -1 until loadRate stores the server value.
     */
    private float rate = -1;
    /**
     * One instance serves every payment attempt on this screen and is unregistered in onDestroy.
     */
    private PayUtil payUtil = new PayUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_create);
        redPacketApi = RedPacketApi.getInstance(this);
        // initViews must run before setupMoneyWatcher, which dereferences the views it binds.
        initViews();
        setupMoneyWatcher();
        loadRate();
    }

    private void initViews() {
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        backLayout = (LinearLayout) findViewById(R.id.ib_back);
        functionButton = (ImageView) findViewById(R.id.ib_function);
        backButton = (ImageView) findViewById(R.id.iv_back);

        titleView = (TextView) findViewById(R.id.tv_title_center);
        nameInput = (EditText) findViewById(R.id.et_red_name);
        moneyInput = (EditText) findViewById(R.id.et_red_money);
        contentInput = (EditText) findViewById(R.id.et_red_content);
        totalView = (TextView) findViewById(R.id.tv_total);

        findViewById(R.id.btn_add_money).setOnClickListener(this::onAddMoneyClick);
        backLayout.setOnClickListener(this::onBackClick);
        functionButton.setOnClickListener(this::onHelpClick);
    }

    private void onAddMoneyClick(View view) {
        checkFormAndPay();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onHelpClick(View view) {
        BaseWebViewActivity.start(this, this.getString(R.string.ctrl_red_packet_loc),
                "http://app.vendor.example/faqRedpack.html");
    }

    private void setupMoneyWatcher() {
        titleView.setText(R.string.ctrl_red_packet_create);
        titleView.setTextColor(Color.WHITE);
        applyStatusBarColor(getResources().getColor(R.color.title_red_bg));
        headLayout.setBackgroundColor(getResources().getColor(R.color.title_red_bg));
        backButton.setBackgroundResource(R.drawable.icon_back_white);
        functionButton.setBackgroundResource(R.drawable.icon_question_normal);
        functionButton.setVisibility(View.GONE);

        moneyInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String text = moneyInput.getText().toString();
                // Returning on empty text also ends the re-entry caused by the setText("") calls
                // below, which fire this watcher again with an empty field. money keeps its
                // previous value in that case.
                if (text.length() == 0) {
                    return;
                }

                try {
                    // Unparseable text clears the field and leaves money unchanged.
                    money = Float.valueOf(stripNonNumeric(text));
                } catch (Exception e) {
                    moneyInput.setText("");
                    return;
                }

                // Allowed amounts are 1 to 10 inclusive; anything outside clears the field and
                // shows a tip.
                if (money < 1 || money > 10) {
                    moneyInput.setText("");
                    ToastUtils.show(RedPacketCreateActivity.this, R.string.tip_red_packet_loc_money_tip);
                    return;
                }

                // The charge is money × rate %, rounded up to the next cent. For example, money
                // 1.5 and rate 3 give 4.5 × 0.01 = 0.045, then ×100 = 4.5, ceil 5, ×0.01 = 0.05,
                // so the total shown is 1.55.
                float sc = (float) Math.ceil(((money * rate) * 0.01f) * 100) * 0.01f;
                totalView.setText(RedPacketCreateActivity.this.getString(R.string.tip_red_packet_prive_tip, MoneyUtil.format(money + sc), MoneyUtil.format(sc)));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
    }

    /**
     * Only name and amount are required, and content may be empty. A non-empty amount field has
     * passed the watcher, because the watcher clears rejected input, so money holds that value.
     */
    void checkFormAndPay() {
        final String name = nameInput.getText().toString();
        final String moneyString = moneyInput.getText().toString();
        final String content = contentInput.getText().toString();

        if (TextUtils.isEmpty(name)) {
            // Moves focus to the missing field before the tip is shown.
            nameInput.setFocusable(true);
            nameInput.requestFocus();
            nameInput.findFocus();
            ToastUtils.show(this, R.string.tip_red_packet_loc_name_not_empty);
            return;
        }

        if (TextUtils.isEmpty(moneyString)) {
            moneyInput.setFocusable(true);
            moneyInput.requestFocus();
            moneyInput.findFocus();
            ToastUtils.show(this, R.string.tip_red_packet_loc_money_not_empty);
            return;
        }

        showPayChoice(name, content);
    }

    private void showPayChoice(final String name, final String content) {
        // The "com.alreza.locate" package offers WeChat Pay and Alipay; any other package
        // offers Alipay only.
        boolean isLocationVer = "com.alreza.locate".equals(AppRecord.packageName);
        final String[] otherItem = isLocationVer
                ? new String[]{this.getString(R.string.ctrl_vip_wechatpay), this.getString(R.string.ctrl_vip_alipay)}
                : new String[]{this.getString(R.string.ctrl_vip_alipay)};
        AndroidActionSheetFragment.Builder builder = AndroidActionSheetFragment.build(getSupportFragmentManager());
        builder.setChoice(AndroidActionSheetFragment.Builder.CHOICE.ITEM)
                .setTitle(this.getString(R.string.tip_price_pay_way))
                .setTag(TAG)
                .setItems(otherItem)
                .setOnItemClickListener(new AndroidActionSheetFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        // payWay defaults to 2. In the two-item sheet, index 0 becomes 1 and index
                        // 1 becomes 2, so the item built from ctrl_vip_alipay yields 2 in both
                        // sheets.
                        int payWay = 2;
                        if (isLocationVer) {
                            payWay = which + 1;
                            createRedPacket(name, content, payWay);
                        } else {
                            createRedPacket(name, content, payWay);
                        }
                    }
                })
                .show();
    }

    /**
     * Sends the name, the parsed money, the method code and the content. On code 0 the reply JSON
     * goes to PayUtil with the same method code, and PayUtil later calls payCallback. A non-zero
     * code shows a generic error and a failure shows the server message; neither closes the
     * screen.
     */
    private void createRedPacket(String name, String content, int type) {
        showProgress(true);
        SimpleFuture future = redPacketApi.createRedPacket(name, money, type, content, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int resultCode, JSONObject resultData, String msg, String extParam) {
                showProgress(false);
                if (resultCode == 0) {
                    payUtil.setup(RedPacketCreateActivity.this, getPaySuccessMessage(), payCallback).handlePayResponse(type, resultData);
                } else {
                    ToastUtils.show(RedPacketCreateActivity.this, R.string.tip_pay_create_no_err);
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int resultCode, final String resultMsg, String rawData, String extParam) {
                showProgress(false);
                ToastUtils.show(RedPacketCreateActivity.this, resultMsg);
            }
        });
        pendingRequests.add(future);
    }

    private void loadRate() {
        showProgress(true);
        SimpleFuture future = redPacketApi.getRate(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int resultCode, JSONObject resultData, String msg, String extParam) {
                showProgress(false);
                if (resultCode == 0 && resultData != null) {
                    // optInt returns -1 when "SC" is missing or not an integer, and that closes
                    // the screen because no charge can be computed without a rate.
                    float tempRate = resultData.optInt("SC", -1);
                    if (tempRate != -1) {
                        rate = tempRate;
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int resultCode, final String resultMsg, String rawData, String extParam) {
                showProgress(false);
                ToastUtils.show(RedPacketCreateActivity.this, resultMsg);
                finish();
            }
        });
        pendingRequests.add(future);
    }

    private PayUtil.PayResultCallback payCallback = new PayUtil.PayResultCallback() {
        @Override
        public void onPayResult(final String num, int money, int type, final String message) {
            // Every outcome is reported, but createCallback is passed only for method 1. Only that
            // path opens the detail screen and finishes from here.
            redPacketApi.reportPayResult(num, money, type, message, type == 1 ? createCallback : null);
            // runOnUiThread puts the result display on the main thread, whichever thread calls
            // onPayResult.
            RedPacketCreateActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payUtil.showResult(false, message, false);
                }
            });
        }
    };

    ResponseCallback<RedPacketModel> createCallback = new ResponseCallback<RedPacketModel>() {

        @Override
        public void onSuccess(Exception e, AsyncHttpResponse source, int resultCode, RedPacketModel resultData, String msg, String extParam) {
            // finish runs after this check either way, so a non-zero code or an empty model closes
            // the screen without opening the detail view.
            if (resultCode == 0 && resultData != null) {
                MobclickAgent.onEvent(RedPacketCreateActivity.this, "V6_ACTION_LOC_RED_SUS");
                Intent intent = new Intent(RedPacketCreateActivity.this, RedPacketDetialActivity.class);
                intent.putExtra("model", resultData);
                startActivity(intent);
            }
            finish();
        }

        @Override
        public void onFailure(Exception e, AsyncHttpResponse source, int resultCode, final String resultMsg, String rawData, String extParam) {
            ToastUtils.show(RedPacketCreateActivity.this, resultMsg);
            finish();
        }
    };

    private String stripNonNumeric(String input) {
        // Removes spaces, '-', '+', '%' and '@' before the amount is parsed.
        return input.replaceAll(" |-|\\+|$|%|@|\\+86", "");
    }

    @Override
    protected void onDestroy() {
        // PayUtil is unregistered before the base class teardown runs.
        if (payUtil != null) {
            payUtil.unregister();
        }
        super.onDestroy();
    }

    /**
     * Message handed to PayUtil when each payment is set up.
     */
    private String getPaySuccessMessage() {
        return this.getString(R.string.tip_red_packet_loc_money_pay_sus);
    }
}
