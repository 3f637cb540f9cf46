/*
 * Shows a grid of prices and a payment method for one of four purchase kinds, picked by the TYPE
 * intent extra, then creates an order and hands the server reply to PayUtil. onCreate reads the
 * extras, and setupByPayType sets the labels and starts one price request. That request's callback
 * fills priceList, and buildPriceItems turns it into rows of PriceItemView, whose listener records
 * selectedType. The pay button runs submitPayment, which calls the order request matching payType.
 * PayUtil reports its outcome to payCallback, which forwards it to the same service. For types 0
 * and 3, a paid result also refreshes the stored status through payResultCallback.
 */
package com.alreza.main.ui.vip;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.manager.DataManager;
import com.alreza.common.model.vip.VIPPriceList;
import com.alreza.common.model.vip.VIPPriceModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.PayUtil;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.main.R;
import com.alreza.main.api.PriceService;
import com.alreza.main.api.pay.PayService;
import com.alreza.main.api.recharge.ApiClient;
import com.alreza.main.ui.vip.widget.PriceItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Route(path = "/main/vip/buy")
public class VIPBuyActivity extends BaseMeActivity {

    TextView tvPayDiscount, tvPackage, tvAd, tvAgreement;
    LinearLayout llParent;
    CheckBox cbAgree;
    RadioButton rbAlipay, rbWeichat;
    RelativeLayout rlWeichat;

    /**
     * Price models from the latest successful load, in server order. buildPriceItems reads them
     * two at a time.
     */
    private List<VIPPriceModel> priceList = new ArrayList<>();
    /**
     * Items in the order they were added, including the invisible placeholder of an odd last row.
     * The listener walks this list to uncheck the others.
     */
    private List<PriceItemView> priceItems = new ArrayList<>();
    /**
     * Type of the checked price, or -1 while none is chosen. submitPayment stops with a toast at
     * -1.
     */
    private int selectedType = -1;
    /**
     * Read from the TYPE extra in onCreate. It picks the labels, the price and order requests, the
     * success text and where the result is reported.
     */
    public int payType = 0;// 0 = VIP, 1 = call recharge, 2 = recharge, 3 = ad package

    private PriceService priceService;
    private PayService payService;
    /**
     * orderId comes from the ID extra and is sent with the type 1 order request and with both type
     * 2 requests. pageName stays unset until openAgreement runs for type 0.
     */
    private String orderId, pageName;
    private String agreementTitle, agreementUrl;
    /**
     * From the CHANNEL extra. Only the value 7 adds an analytics event after a paid type 0 or 3
     * purchase.
     */
    private int channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the base class's container, so initViews must run after this line.
        getLayoutInflater().inflate(R.layout.activity_vip_buy, container, true);
        initViews();
        priceService = PriceService.getInstance(getApplication());
        payService = PayService.getInstance(getApplication());
        // Missing extras give type 0 and channel 0. A missing ID leaves orderId null.
        payType = getIntent().getIntExtra("TYPE", 0);
        orderId = getIntent().getStringExtra("ID");
        channel = getIntent().getIntExtra("CHANNEL", 0);
        tvPayDiscount.setVisibility(payType == 0 || payType == 3 ? View.VISIBLE : View.GONE);
        // The WeChat row appears only when AppRecord.packageName equals com.alreza.locate.
        // Otherwise only Alipay can be picked by tapping.
        rlWeichat.setVisibility("com.alreza.locate".equals(AppRecord.packageName) ? View.VISIBLE : View.GONE);
        // Runs last because it writes into the views and calls the services set up above.
        setupByPayType();
    }

    private void initViews() {
        tvPayDiscount = (TextView) findViewById(R.id.tv_pay_discout);
        tvPackage = (TextView) findViewById(R.id.tv_package);
        tvAd = (TextView) findViewById(R.id.tv_ad);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        llParent = (LinearLayout) findViewById(R.id.ll_parent);
        cbAgree = (CheckBox) findViewById(R.id.cb_agree);
        rbAlipay = findViewById(R.id.rb_alipay);
        rbWeichat = findViewById(R.id.rb_weichat);
        rlWeichat = findViewById(R.id.rl_weichat);

        // Tapping the agreement text opens the agreement page through openAgreement. Tapping
        // the WeChat row checks WeChat through selectWechat.
        tvAgreement.setOnClickListener(this::onAgreementClick);
        rlWeichat.setOnClickListener(this::onWeixinClick);
        findViewById(R.id.rl_alipay).setOnClickListener(this::onAlipayClick);
        // The pay button reaches submitPayment through pay.
        findViewById(R.id.tv_pay).setOnClickListener(this::onPayClick);
    }

    private void onAgreementClick(View view) {
        openAgreement();
    }

    private void onWeixinClick(View view) {
        selectWechat();
    }

    private void onAlipayClick(View view) {
        selectAlipay();
    }

    private void onPayClick(View view) {
        pay();
    }

    /**
     * For type 0, the analytics page name is recorded before opening. agreementTitle and
     * agreementUrl come from setupByPayType and stay unset for types 2 and 3, whose agreement row
     * is hidden.
     */
    void openAgreement() {
        if (payType == 0) {
            pageName = "ACTION_ME_SET_VIP_BUY";
        }
        BaseWebViewActivity.start(this, agreementTitle, agreementUrl);
    }

    /**
     * Both radio buttons are set by hand, so the tapped method is checked and the other cleared.
     * selectAlipay mirrors this.
     */
    void selectWechat() {
        rbWeichat.setChecked(true);
        rbAlipay.setChecked(false);
    }

    void selectAlipay() {
        rbWeichat.setChecked(false);
        rbAlipay.setChecked(true);
    }

    void pay() {
        // WeChat maps to method 1 and Alipay to 2. With neither checked, as for types 1 and 2
        // before any tap, the value is 2.
        submitPayment(selectedType, rbWeichat.isChecked() ? 1 : 2);
    }

    @Override
    public void onFunctionClick() {

    }

    // Lays the prices out two per row; an odd last row gets an invisible placeholder
    private void buildPriceItems() {
        // Nothing is drawn when the layout has no ll_parent.
        if (llParent == null) return;
        int len = priceList.size();
        // Only priceItems is reset here. Rows already in llParent are left in place.
        priceItems.clear();
        // Builds (len + 1) / 2 rows. For 5 prices that gives 3 rows: items 0 and 1, items 2 and 3,
        // and item 4 with a placeholder.
        for (int i = 0; i < (len + 1) / 2; i++) {
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            PriceItemView itemView1 = new PriceItemView(this);
            // A weight of 1 on both items splits the row in half.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.weight = 1f;
            itemView1.setLayoutParams(layoutParams1);
            VIPPriceModel priceModel1 = priceList.get(i * 2);
            itemView1.setData(priceModel1.getFee(), priceModel1.getOFee(), priceModel1.getDesc(), priceModel1.getType(), priceItemListener);
            // For types 0 and 3, a price whose description contains the one-year text is
            // pre-checked. If several match, selectedType ends up as the last match.
            if ((payType == 0 || payType == 3) && priceModel1.getDesc().contains("一年")) {
                selectedType = priceModel1.getType();
                itemView1.setChecked(true);
            }
            rowLayout.addView(itemView1);
            PriceItemView itemView2 = new PriceItemView(this);
            // True for every row except the last row of an odd count. With len 5 and i 2, both
            // tests fail, so the else branch adds the placeholder.
            if (len % 2 != 1 || i != (len + 1) / 2 - 1) {
                VIPPriceModel priceModel2 = priceList.get(i * 2 + 1);
                itemView2.setData(priceModel2.getFee(), priceModel2.getOFee(), priceModel2.getDesc(), priceModel2.getType(), priceItemListener);
                if ((payType == 0 || payType == 3) && priceModel2.getDesc().contains("一年")) {
                    selectedType = priceModel2.getType();
                    itemView2.setChecked(true);
                }
            } else {
                // INVISIBLE still takes its half of the row, so the lone item keeps half width
                // instead of stretching.
                itemView2.setVisibility(View.INVISIBLE);
            }
            // Both items of a row share one params object, each with weight 1.
            itemView2.setLayoutParams(layoutParams1);
            rowLayout.addView(itemView2);
            llParent.addView(rowLayout);
            priceItems.add(itemView1);
            priceItems.add(itemView2);
        }
    }

    private PriceItemView.PriceItemListener priceItemListener = new PriceItemView.PriceItemListener() {
        @Override
        public void onItemChecked(View item, int selectedType) {
            for (PriceItemView itemView : priceItems) {
                if (item != itemView) {
                    itemView.setChecked(false);
                }
            }
            VIPBuyActivity.this.selectedType = selectedType;
        }
    };

    /**
     * Shows progress and starts exactly one price load for types 0 to 3. Any other type starts
     * none, so no callback hides the progress.
     */
    private void setupByPayType() {
        showProgress(true);
        priceList.clear();
        if (payType == 0) {
            titleView.setText(R.string.ctrl_vip_buy);
            tvPackage.setText(R.string.tip_price);
            agreementTitle = getString(R.string.ctrl_vip_charges);
            tvAgreement.setText(agreementTitle);
            agreementUrl = AppRecord.appendExtParams(AppRecord.vipDisclaimerUrl);
            // Type 0 starts with the agreement box checked and Alipay selected.
            cbAgree.setChecked(true);
            selectAlipay();
            loadVipPrices();
        } else if (payType == 1) {
            // Type 1 leaves the agreement box and payment method as the layout sets them.
            // submitPayment still requires the box for this type.
            titleView.setText(R.string.ctrl_call_recharge);
            tvPackage.setText(R.string.ctrl_call_recharge_package);
            agreementTitle = getString(R.string.ctrl_call_recharge_agreement);
            tvAgreement.setText(agreementTitle);
            agreementUrl = AppRecord.appendExtParams(AppRecord.videoServicesUrl);
            loadRechargePrices();
        } else if (payType == 2) {
            titleView.setText(R.string.ctrl_recharge);
            tvPackage.setText(R.string.ctrl_call_recharge_package);
            // Type 2 hides the agreement row. submitPayment skips the agreement check for types 2
            // and 3.
            findViewById(R.id.ll_agreement).setVisibility(View.GONE);
            loadRechargePackages();
        } else if (payType == 3) {
            DataManager dm = DataManager.getInstance(this);
            // The ad-free info title shows only when both the ad-free and the VIP status are 1.
            // Otherwise the recharge title is used.
            titleView.setText(dm.getAdFreeStatus() == 1 && dm.getVipStatus() == 1 ? getString(R.string.tip_vip_info_ad2, dm.getAdFreeInfo()) : getString(R.string.ctrl_call_recharge));
            tvPackage.setText(R.string.ctrl_call_recharge_package);
            tvAd.setVisibility(View.VISIBLE);
            selectAlipay();
            findViewById(R.id.ll_agreement).setVisibility(View.GONE);
            loadVipAdPrices();
        }
    }

    /**
     * Type 1 prices come from payService. As in the other three loaders, code 0 with a non-empty
     * list replaces priceList and builds the grid. An empty list, a non-zero code or a failure
     * shows a toast and closes the screen.
     */
    private void loadRechargePrices() {
        payService.loadPrices(new ResponseCallback<VIPPriceList>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int successType, VIPPriceList result, String requestType, String mobile) {
                showProgress(false);
                if (successType == 0 && result != null && result.getData() != null && result.getData().size() > 0) {
                    priceList.clear();
                    priceList.addAll(result.getData());
                    buildPriceItems();
                } else {
                    ToastUtils.show(VIPBuyActivity.this, R.string.tip_get_price_err);
                    finish();
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int responseType, String message, String code, String info) {
                showProgress(false);
                ToastUtils.show(VIPBuyActivity.this, message);
                finish();
            }
        });
    }

    /**
     * Type 0 prices come from priceService. loadVipAdPrices differs only in passing 1 instead of 0
     * as the first argument and handles the reply the same way.
     */
    private void loadVipPrices() {
        priceService.loadPrices(0, 0, new ResponseCallback<VIPPriceList>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int successType, VIPPriceList result, String requestType, String mobile) {
                showProgress(false);
                if (successType == 0 && result != null && result.getData() != null && result.getData().size() > 0) {
                    LogUtils.d("Price", result.toString());
                    priceList.clear();
                    priceList.addAll(result.getData());
                    buildPriceItems();
                } else {
                    ToastUtils.show(VIPBuyActivity.this, R.string.tip_get_price_err);
                    finish();
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int responseType, String message, String code, String info) {
                showProgress(false);
                ToastUtils.show(VIPBuyActivity.this, message);
                finish();
            }
        });
    }

    private void loadVipAdPrices() {
        priceService.loadPrices(1, 0, new ResponseCallback<VIPPriceList>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int successType, VIPPriceList result, String requestType, String mobile) {
                showProgress(false);
                if (successType == 0 && result != null && result.getData() != null && result.getData().size() > 0) {
                    LogUtils.d("Price", result.toString());
                    priceList.clear();
                    priceList.addAll(result.getData());
                    buildPriceItems();
                } else {
                    ToastUtils.show(VIPBuyActivity.this, R.string.tip_get_price_err);
                    finish();
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int responseType, String message, String code, String info) {
                showProgress(false);
                ToastUtils.show(VIPBuyActivity.this, message);
                finish();
            }
        });
    }

    /**
     * Type 2 prices come from ApiClient, requested with orderId from the ID extra.
     */
    private void loadRechargePackages() {
        ApiClient.getInstance(this).loadPrices(orderId, new ResponseCallback<VIPPriceList>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int successType, VIPPriceList result, String requestType, String mobile) {
                showProgress(false);
                if (successType == 0 && result != null && result.getData() != null && result.getData().size() > 0) {
                    LogUtils.d("Price", result.toString());
                    priceList.clear();
                    priceList.addAll(result.getData());
                    buildPriceItems();
                } else {
                    ToastUtils.show(VIPBuyActivity.this, R.string.tip_get_price_err);
                    finish();
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int responseType, String message, String code, String info) {
                showProgress(false);
                ToastUtils.show(VIPBuyActivity.this, message);
                finish();
            }
        });
    }

    /**
     * Checks run in order: first a chosen price, then the agreement box. Only after both pass is
     * the progress shown and the request for payType sent. priceType is the caller's selectedType,
     * so the guard and the order see the same value.
     */
    private void submitPayment(int priceType, int payMethod) {
        if (selectedType == -1) {
            ToastUtils.show(this, R.string.tip_choose_price);
            return;
        }
        // Only types 0 and 1 need the box, matching the types whose agreement row stays visible.
        if (!cbAgree.isChecked() && payType != 2 && payType != 3) {
            ToastUtils.show(this, R.string.tip_price_see_agree);
            return;
        }
        showProgressWithMessage(true, getString(R.string.tip_pay_create_no));
        if (payType == 0) {
            createVipOrder(false, priceType, payMethod);
        } else if (payType == 1) {
            createPayService(priceType, payMethod);
        } else if (payType == 2) {
            createRechargeOrder(priceType, payMethod);
        } else if (payType == 3) {
            // Type 3 reuses the VIP order call with isRenewal true.
            createVipOrder(true, priceType, payMethod);
        }
    }

    private void createRechargeOrder(int priceType, int payMethod) {
        // As in the other two order calls, code 0 passes the reply and the chosen method to
        // PayUtil. Any other code or a failure only shows a toast and leaves the screen open.
        ApiClient.getInstance(this).createOrder(orderId, priceType, payMethod, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int code, JSONObject data, String message, String tag) {
                showProgress(false);
                if (code == 0) {
                    // setup runs on each order, so PayUtil gets the success text current at that
                    // moment. Its result comes back through payCallback.
                    payUtil.setup(VIPBuyActivity.this, getPaySuccessMessage(), payCallback).handlePayResponse(payMethod, data);
                } else {
                    ToastUtils.show(VIPBuyActivity.this, R.string.tip_pay_create_no_err);
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int responseType, String message, String code, String info) {
                showProgress(false);
                ToastUtils.show(VIPBuyActivity.this, message);
            }
        });
    }

    private void createPayService(int priceType, int payMethod) {
        payService.createOrder(priceType, payMethod, orderId, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int code, JSONObject data, String message, String tag) {
                showProgress(false);
                if (code == 0) {
                    payUtil.setup(VIPBuyActivity.this, getPaySuccessMessage(), payCallback).handlePayResponse(payMethod, data);
                } else {
                    ToastUtils.show(VIPBuyActivity.this, R.string.tip_pay_create_no_err);
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int responseType, String message, String code, String info) {
                showProgress(false);
                ToastUtils.show(VIPBuyActivity.this, message);
            }
        });
    }

    private void createVipOrder(boolean isRenewal, int priceType, int payMethod) {
        // isRenewal becomes 1 for type 3 and 0 for type 0 in the first argument. The remaining
        // fixed arguments are the same for both.
        priceService.createOrder(isRenewal ? 1 : 0, priceType, payMethod, 0, "", "", new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int code, JSONObject data, String message, String tag) {
                showProgress(false);
                if (code == 0) {
                    payUtil.setup(VIPBuyActivity.this, getPaySuccessMessage(), payCallback).handlePayResponse(payMethod, data);
                } else {
                    ToastUtils.show(VIPBuyActivity.this, R.string.tip_pay_create_no_err);
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int responseType, String message, String code, String info) {
                showProgress(false);
                ToastUtils.show(VIPBuyActivity.this, message);
            }
        });
    }

    /**
     * The text is chosen when the order succeeds, before payment. For type 0, a VIP status of 0
     * gives tip_price_pay_sus and any other value gives tip_price_pay_sus1. Type 3 does the same
     * with the ad-free status. All other types get the recharge text.
     */
    private String getPaySuccessMessage() {
        if (payType == 0)
            return getString(dataManager.getVipStatus() == 0 ? R.string.tip_price_pay_sus : R.string.tip_price_pay_sus1);
        else if (payType == 3)
            return getString(dataManager.getAdFreeStatus() == 0 ? R.string.tip_price_pay_sus : R.string.tip_price_pay_sus1);
        else
            return getString(R.string.tip_call_recharge);
    }

    @Override
    protected void onDestroy() {
        payUtil.unregister();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pageName is set only by openAgreement for type 0. Until then, the page start and end are
        // reported with an unset name.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * Created with the activity and set up again for each order.
     */
    private PayUtil payUtil = new PayUtil();
    private PayUtil.PayResultCallback payCallback = new PayUtil.PayResultCallback() {
        @Override
        public void onPayResult(String orderNo, int payWay, int status, String msg) {
            if (payType == 0) {
                priceService.reportPayResult(orderNo, payWay, status, msg, status == 1 ? payResultCallback : null);
            } else if (payType == 1) {
                payService.reportPayResult(orderNo, payWay, status, msg, null);
            } else if (payType == 2) {
                ApiClient.getInstance(VIPBuyActivity.this).reportPayResult(orderNo, payWay, status, msg, null);
            } else if (payType == 3) {
                priceService.reportPayResult(orderNo, payWay, status, msg, status == 1 ? payResultCallback : null);
            }
            // Status 1 is the paid case. With CHANNEL 7, an analytics event is logged as well.
            if ((payType == 0 || payType == 3) && status == 1 && channel == 7) {
                MobclickAgent.onEvent(VIPBuyActivity.this, "V6_ACTION_SHARE_TRACE_CORRECT_OPEN_SUS");
            }
            final String message = msg;
            final int resultCode = status;
            // The result is shown through runOnUiThread, so it works whichever thread calls
            // onPayResult. Status 1 is shown as success.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payUtil.showResult(true, message, resultCode == 1);
                }
            });

        }

    };
    private ResponseCallback<JSONObject> payResultCallback = new ResponseCallback<JSONObject>() {
        @Override
        public void onSuccess(Exception e, AsyncHttpResponse response, int successType, JSONObject result, String requestType, String mobile) {
            // Type 0 stores the returned Status as the VIP status, and other types, only type 3 in
            // practice, as the ad-free status. A Status of 1 stores 1 and any other value stores
            // 0. A reply without Status, a non-zero code or a failure leaves the stored value
            // unchanged.
            if (successType == 0 && result != null && result.has("Status")) {
                if (payType == 0) {
                    dataManager.setVipStatus(result.optInt("Status") == 1 ? 1 : 0);
                } else {
                    dataManager.setAdFreeStatus(result.optInt("Status") == 1 ? 1 : 0);
                }

            }
        }

        @Override
        public void onFailure(Exception e, AsyncHttpResponse response, int responseType, String message, String code, String info) {

        }
    };
}
