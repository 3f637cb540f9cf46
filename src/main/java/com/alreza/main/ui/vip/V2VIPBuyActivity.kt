/*
 * Shows a membership purchase screen with two tabs, super membership and ad-free membership, where
 * the user picks a price package and a payment method, then creates an order and hands the
 * server's reply to PayUtil. Each tab's price list is fetched through PriceService the first time
 * the tab is shown and cached in its own field, so later switches render from the cache. Both tabs
 * share one package list and one feature list, which showSuPackages or showAdPackages refill and
 * re-render, and selectedPosition indexes into the package list. After payment the result is
 * reported back and, on success, the local membership status is updated from the server's Status
 * field.
 */
package com.alreza.main.ui.vip

import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.koushikdutta.async.http.AsyncHttpResponse
import com.umeng.analytics.MobclickAgent
import com.alreza.common.AppRecord
import com.alreza.common.group.ImageController
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.base.BaseWebViewActivity
import com.alreza.common.preference.RedDotPreference
import com.alreza.common.preference.UnClearPreference
import com.alreza.common.model.vip.VIPPriceList
import com.alreza.common.model.vip.VIPPriceModel
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.PayUtil
import com.alreza.common.utils.ToastUtils
import com.alreza.common.widget.CircleImageView
import com.alreza.common.widget.MarqueeTextView
import com.alreza.main.R
import com.alreza.main.api.PriceService
import com.alreza.main.ui.dialog.GuideDialog
import com.alreza.main.ui.dialog.NoticeDialog
import com.alreza.main.ui.dialog.SuPartDialog
import java.io.Serializable
import org.json.JSONObject

/**
 * Reached by route path; the extras TYPE, Action, CHANNEL, csource and position configure it and
 * are read once in initViews.
 */
@Route(path = "/main/vip/v2buy")
class V2VIPBuyActivity : BaseMeActivity() {
    /**
     * Holds 0 while the super tab is shown and 3 while the ad-free tab is shown; startPay,
     * createOrder, buildPaySuccessTip, payCallback and vipCallback branch on it. From the TYPE
     * extra only the first tab is chosen: 0 opens super and any other value opens ad-free.
     */
    private var vipType = 0
    /**
     * Sent with price and order requests and chooses the analytics event names; initViews may
     * raise it from 0 to 1, and nothing sets it back.
     */
    private var action = 0 //0=普通操作 1=活动操作
    /**
     * Index into packageList of the chosen package; reset to 0 on every tab render and changed by
     * item clicks, and getSelectedType checks it against the list size.
     */
    private var selectedPosition = 0
    /**
     * Cached from UnClearPreference; when true, each tab preselects its first package of type 1,
     * and the one-time guide dialog may appear.
     */
    private var showGuideDialog = false
    /**
     * Only compared with 7 after a successful payment, to fire an extra analytics event.
     */
    private var channel = 0

    private lateinit var packageAdapter: PackageAdapter
    private lateinit var suAdapter: SuAdapter
    private lateinit var imageController: ImageController
    private lateinit var vipController: PriceService
    /**
     * One cached price list per tab; null means not loaded yet, which makes the matching show
     * method call loadPriceList instead of rendering.
     */
    private var adPriceList: VIPPriceList? = null
    private var superPriceList: VIPPriceList? = null
    /**
     * Read from intent extras, may be null, and passed unchanged into order creation.
     */
    private var csource: String? = ""
    /**
     * Inside PackageAdapter.onBindViewHolder a parameter with the same name shadows this field.
     */
    private var position: String? = ""

    /**
     * Holds the packages of whichever tab is visible and backs PackageAdapter.
     */
    private val packageList = ArrayList<VIPPriceModel>(8)
    /**
     * Feature tiles of the visible tab, backing SuAdapter in a 4-column grid.
     */
    private val suList = ArrayList<SuPartModel>(8)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates into the container from BaseMeActivity; initViews must run after this because
        // every findViewById there looks up views from this layout.
        layoutInflater.inflate(R.layout.activity_vip_buy_v2, container, true)
        initViews()
    }

    override fun onFunctionClick() {
        //nothing to do
    }

    private fun initViews() {
        imageController = ImageController.getInstance(this)
        vipController = PriceService.getInstance(this)
        // Extras are read before any tab is shown, since vipType picks the first tab and action
        // goes into the first price request.
        vipType = intent.getIntExtra("TYPE", 0)
        action = intent.getIntExtra("Action", 0)
        channel = intent.getIntExtra("CHANNEL", 0)
        csource = intent.getStringExtra("csource")
        position = intent.getStringExtra("position")

        // a running promotion turns a normal visit into a promotion visit
        if (action == 0 && RedDotPreference.getInstance().redDotState == 2
                && isPromotionActive()) {
            // A normal visit becomes a promotion visit only when the red-dot state is 2 and the
            // promotion window is open now; this runs before any price load, so the requests carry
            // the promotion action.
            action = 1
        }
        titleView.text = "购买会员"
        imageController.loadImage(dataManager.avatar, findViewById<CircleImageView>(R.id.iv_img))
        findViewById<TextView>(R.id.tv_name).text = dataManager.nickname

        packageAdapter = PackageAdapter()
        suAdapter = SuAdapter()
        // The WeChat row is visible only for this package name; when it is hidden, rb_weichat's
        // checked state still decides payType in startPay.
        findViewById<RelativeLayout>(R.id.rl_weichat).visibility = if ("com.alreza.locate" == AppRecord.packageName) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.rv_package).layoutManager = LinearLayoutManager(this@V2VIPBuyActivity, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_package).setAdapter(packageAdapter)
        findViewById<RecyclerView>(R.id.rv_su).layoutManager = GridLayoutManager(this@V2VIPBuyActivity, 4)
        findViewById<RecyclerView>(R.id.rv_su).setAdapter(suAdapter)

        // Tapping the scrolling notice opens its current text, whichever tab set it, in a dialog.
        findViewById<MarqueeTextView>(R.id.tv_notify).setOnClickListener { showNoticeDialog(findViewById<MarqueeTextView>(R.id.tv_notify).text.toString()) }
        findViewById<TextView>(R.id.tv_pro).setOnClickListener {
            BaseWebViewActivity.start(this@V2VIPBuyActivity, "会员服务协议", AppRecord.appendExtParams(AppRecord.vipDisclaimerUrl))
        }

        // Fires whenever a radio button in the group becomes checked, including when the show
        // methods check one in code; each branch rebuilds both lists for that tab.
        findViewById<RadioGroup>(R.id.rg_title).setOnCheckedChangeListener { _, checkedId ->
            if(checkedId == R.id.rb_ad){
                showAdPackages()
            }else{
                showSuPackages()
            }
        }

        findViewById<RelativeLayout>(R.id.rl_weichat).setOnClickListener {
            selectWechat()
        }

        findViewById<View>(R.id.rl_alipay).setOnClickListener {
            selectAlipay()
        }

        findViewById<ImageView>(R.id.iv_pay).setOnClickListener {
            startPay()
        }
        if (vipType == 0) {
            showSuPackages()
        } else {
            showAdPackages()
        }
        val unClearPreference = UnClearPreference.getInstance()
        showGuideDialog = unClearPreference.isGuideEnabled()
        // The guide dialog never shows on a promotion visit and shows at most once, as recorded by
        // UnClearPreference; marking it shown before show keeps it from repeating.
        if (this.action == 0 && showGuideDialog) {
            if (!unClearPreference.guideShown) {
                unClearPreference.markGuideShown()
                GuideDialog(this).build().show()
            }
        }
    }

    /**
     * Renders the ad-free tab: title and feature tiles first, then packages and notice if the list
     * is cached, otherwise a fetch whose success calls this method again with the cache filled.
     * Example: cached types [2, 1, 4] with the guide enabled select index 1 and show that
     * package's coupon and fee.
     */
    private fun showAdPackages() {
        findViewById<RadioButton>(R.id.rb_ad).isChecked = true
        findViewById<TextView>(R.id.tv_part_title).text = "白银会员特权"
        initAdPackages()
        selectedPosition = 0
        vipType = 3
        if(adPriceList != null){
            // The two badge images follow this list's vMark and adMark, each hidden when its
            // string is empty.
            findViewById<ImageView>(R.id.iv_xian_su).visibility = if(TextUtils.isEmpty(adPriceList!!.vMark)) View.GONE else View.VISIBLE
            findViewById<ImageView>(R.id.iv_xian_ad).visibility = if(TextUtils.isEmpty(adPriceList!!.adMark)) View.GONE else View.VISIBLE
            // This tab takes its notice from adMsg; the super tab uses vMsg.
            if(!TextUtils.isEmpty(adPriceList!!.adMsg)){
                findViewById<MarqueeTextView>(R.id.tv_notify).visibility = View.VISIBLE
                findViewById<MarqueeTextView>(R.id.tv_notify).text = adPriceList!!.adMsg
            }else{
                findViewById<MarqueeTextView>(R.id.tv_notify).visibility = View.GONE
            }
            packageList.clear()
            packageList.addAll(adPriceList!!.data)
            if (showGuideDialog) {
                // indexOfFirst gives -1 when no package has type 1, which leaves the selection at
                // 0.
                val index = packageList.indexOfFirst { it.type == 1 }
                if (index > -1) {
                    selectedPosition = index
                }
            }
            // The adapter is notified before scrolling so the RecyclerView knows the new item
            // count.
            packageAdapter.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.rv_package).scrollToPosition(selectedPosition)
            // With an empty list, packageList[0] would throw, so the price row is left unchanged
            // instead.
            if (packageList.isNotEmpty()) {
                setPriceInfo(packageList[selectedPosition].coupon, packageList[selectedPosition].fee, packageList[selectedPosition].bDesc)
            }
            // Logs one tab-view event, chosen by normal versus promotion visit.
            if(action == 0){
                MobclickAgent.onEvent(this, "V6_ACTION_VIP_BUY_AD_NORMAL")
            }else{
                MobclickAgent.onEvent(this, "V6_ACTION_VIP_BUY_AD_PROMOTION")
            }
        }else{
            // Type 1 requests the ad-free prices; the callback stores them in adPriceList.
            loadPriceList(1)
        }
    }

    /**
     * Same steps as showAdPackages for the super tab, using vipType 0, vMsg as the notice and type
     * 0 for the fetch.
     */
    private fun showSuPackages() {
        findViewById<RadioButton>(R.id.rb_su).isChecked = true
        findViewById<TextView>(R.id.tv_part_title).text = "超级会员特权"
        initSuPackages()
        selectedPosition = 0
        vipType = 0
        if(superPriceList != null){
            findViewById<ImageView>(R.id.iv_xian_su).visibility = if(TextUtils.isEmpty(superPriceList!!.vMark)) View.GONE else View.VISIBLE
            findViewById<ImageView>(R.id.iv_xian_ad).visibility = if(TextUtils.isEmpty(superPriceList!!.adMark)) View.GONE else View.VISIBLE
            if(!TextUtils.isEmpty(superPriceList!!.vMsg)){
                findViewById<MarqueeTextView>(R.id.tv_notify).visibility = View.VISIBLE
                findViewById<MarqueeTextView>(R.id.tv_notify).text = superPriceList!!.vMsg
            }else{
                findViewById<MarqueeTextView>(R.id.tv_notify).visibility = View.GONE
            }
            packageList.clear()
            packageList.addAll(superPriceList!!.data)
            if (showGuideDialog) {
                val index = packageList.indexOfFirst { it.type == 1 }
                if (index > -1) {
                    selectedPosition = index
                }
            }
            packageAdapter.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.rv_package).scrollToPosition(selectedPosition)
            if (packageList.isNotEmpty()) {
                setPriceInfo(packageList[selectedPosition].coupon, packageList[selectedPosition].fee, packageList[selectedPosition].bDesc)
            }
            if(action == 0){
                MobclickAgent.onEvent(this, "V6_ACTION_VIP_BUY_SUPER_NORMAL")
            }else{
                MobclickAgent.onEvent(this, "V6_ACTION_VIP_BUY_SUPER_PROMOTION")
            }
        }else{
            // Type 0 requests the super prices; the callback stores them in superPriceList.
            loadPriceList(0)
        }
    }

    /**
     * Sets both buttons so exactly one is checked; startPay reads only rb_weichat.
     */
    fun selectWechat() {
        findViewById<RadioButton>(R.id.rb_weichat).isChecked = true
        findViewById<RadioButton>(R.id.rb_alipay).isChecked = false
    }

    fun selectAlipay() {
        findViewById<RadioButton>(R.id.rb_weichat).isChecked = false
        findViewById<RadioButton>(R.id.rb_alipay).isChecked = true
    }

    /**
     * Fills the bottom price row for a package. An empty coupon hides both the coupon row and
     * view_co; an empty bDesc makes the per-unit line INVISIBLE, so it keeps its space in the
     * layout.
     */
    private fun setPriceInfo(coupon: String?, fee: String?, bDesc: String?){
        if(TextUtils.isEmpty(coupon)){
            findViewById<RelativeLayout>(R.id.rl_co).visibility = View.GONE
            findViewById<View>(R.id.view_co).visibility = View.GONE
        }else{
            findViewById<View>(R.id.view_co).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_co).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_jian).text = coupon
        }
        findViewById<TextView>(R.id.tv_pay_money).text = "实付:$fee"
        if(TextUtils.isEmpty(bDesc)){
            findViewById<TextView>(R.id.tv_pay_avg).visibility = View.INVISIBLE
        }else{
            findViewById<TextView>(R.id.tv_pay_avg).text = "仅需 :$bDesc"
            findViewById<TextView>(R.id.tv_pay_avg).visibility = View.VISIBLE
        }
    }

    /**
     * Compares in Unix seconds with strict bounds: with act 1, actST 1000 and actET 2000 it is
     * active only while now is between 1001 and 1999; a null promotion or act other than 1 gives
     * false.
     */
    private fun isPromotionActive(): Boolean {
        val adPromotion = dataManager.adPromotion
        if (adPromotion != null && adPromotion.act == 1) {
            val currentTime = System.currentTimeMillis() / 1000
            if (adPromotion.actST < currentTime && adPromotion.actET > currentTime) {
                return true
            }
        }
        return false
    }

    /**
     * Builds the super tab's tiles: with isExtendedVip there are 12 (six extra tiles first and a
     * hide-app tile after the fence tile), otherwise 5. In the 4-column grid that is 3 rows
     * against 2.
     */
    private fun initSuPackages() {
        suList.clear()
        val hasPresent = dataManager.isExtendedVip
        if (hasPresent) {
            suList.add(SuPartModel("手机定位", R.drawable.main_icon_buy_vip_phone,
                    "免费对手机发送一条短信，对方查看确定后可成功定位到手机",
                    R.drawable.main_icon_vip_buy_dialog_phone))
            suList.add(SuPartModel("新闻定位", R.drawable.main_icon_buy_vip_new,
                    "分享一篇好玩的新闻给他，双方有趣互动可定位",
                    R.drawable.main_icon_vip_buy_dialog_new))
            suList.add(SuPartModel("红包定位", R.drawable.main_icon_buy_vip_loc,
                    "只要对方成功领取红包，100%定位成功哦",
                    R.drawable.main_icon_vip_buy_dialog_red))
            suList.add(SuPartModel("轨迹定位", R.drawable.main_icon_buy_vip_trace_loc,
                    "分享自己的轨迹给家人，他也可以共享自己的位置给你",
                    R.drawable.main_icon_vip_buy_dialog_trace_loc))
            suList.add(SuPartModel("照片定位", R.drawable.main_icon_buy_vip_image_loc,
                    "选一张珍藏照片，朋友看了就能定位",
                    R.drawable.main_icon_vip_buy_dialog_image_loc))
            suList.add(SuPartModel("视频守护", R.drawable.main_icon_buy_vip_video,
                    "可单方面对家人发起视频，了解他周围的环境，守护他安全",
                    R.drawable.main_icon_vip_buy_dialog_video))
        }
        suList.add(SuPartModel("更多足迹", R.drawable.main_icon_buy_vip_foot,
                "支持查询群成员30天内的所有足迹（非VIP仅能查看3天）",
                R.drawable.main_icon_vip_buy_dialog_foot))
        suList.add(SuPartModel("更多电子围栏", R.drawable.main_icon_buy_vip_fence,
                "支持创建10个电子围栏（非VIP仅能创建1个）",
                R.drawable.main_icon_vip_buy_dialog_fence))
        if (hasPresent) {
            suList.add(SuPartModel("隐藏APP", R.drawable.main_icon_buy_vip_hidden,
                    "隐藏后，《防走丢》将在手机桌面隐藏，且不会收到任何推送消息",
                    R.drawable.main_icon_vip_buy_dialog_hidden))
        }
        suList.add(SuPartModel("去广告", R.drawable.main_icon_buy_vip_ad,
                "去除APP内外所有广告，使用更清爽",
                R.drawable.main_icon_vip_buy_dialog_ad))
        suList.add(SuPartModel("1对1服务", R.drawable.main_icon_buy_vip_one,
                "专人电话服务，享受1对1技术支持",
                R.drawable.main_icon_vip_buy_dialog_one))
        suList.add(SuPartModel("短信通知", R.drawable.main_icon_buy_vip_sms,
                "专享SOS消息，进出围栏等短信通知",
                R.drawable.main_icon_vip_buy_dialog_sms))
        // A full refresh, since the whole list was replaced.
        suAdapter.notifyDataSetChanged()
    }

    /**
     * The ad-free tab always shows the same 4 tiles, a subset of the super tab's, filling one grid
     * row.
     */
    private fun initAdPackages() {
        suList.clear()
        suList.add(SuPartModel("更多足迹", R.drawable.main_icon_buy_vip_foot,
                "支持查询群成员30天内的所有足迹（非VIP仅能查看3天）",
                R.drawable.main_icon_vip_buy_dialog_foot))
        suList.add(SuPartModel("更多电子围栏", R.drawable.main_icon_buy_vip_fence,
                "支持创建10个电子围栏（非VIP仅能创建1个）",
                R.drawable.main_icon_vip_buy_dialog_fence))
        suList.add(SuPartModel("去广告", R.drawable.main_icon_buy_vip_ad,
                "去除APP内外所有广告，使用更清爽",
                R.drawable.main_icon_vip_buy_dialog_ad))
        suList.add(SuPartModel("1对1服务", R.drawable.main_icon_buy_vip_one,
                "专人电话服务，享受1对1技术支持",
                R.drawable.main_icon_vip_buy_dialog_one))
        suAdapter.notifyDataSetChanged()
    }

    private fun showNoticeDialog(tips: String) {
        NoticeDialog(this, tips).build().show()
    }

    /**
     * The dialog uses titleImage for its icon, not the tile's src.
     */
    private fun showSuPartDialog(model: SuPartModel) {
        SuPartDialog(this)
                .setTitle(model.name)
                .setIcon(model.titleImage)
                .setContent(model.desc)
                .build()
                .show()
    }

    /**
     * Loads prices for type 0 (super) or 1 (ad-free) with the current action behind a progress
     * indicator. A null result or any failure closes the screen, so no tab is left without prices;
     * isFinishing skips UI work when the reply arrives after the activity began closing.
     */
    private fun loadPriceList(type: Int) {
        showProgress(true)
        vipController.loadPrices(type, action, object : ResponseCallback<VIPPriceList>() {
            override fun onSuccess(e: Exception?, response: AsyncHttpResponse?, code: Int, result: VIPPriceList?, msg: String?, rspString: String?) {
                if (!isFinishing) {
                    showProgress(false)
                    if (result == null) {
                        finish()
                        return
                    }
                    // Caching before the show call makes that call render instead of fetching
                    // again.
                    if(type == 0){
                        superPriceList = result
                        showSuPackages()
                    }else{
                        adPriceList = result
                        showAdPackages()
                    }
                }
            }

            override fun onFailure(e: Exception?, response: AsyncHttpResponse?, code: Int, errorMsg: String?, msg: String?, rspString: String?) {
                if (!isFinishing) {
                    showProgress(false)
                    ToastUtils.show(this@V2VIPBuyActivity, errorMsg)
                    finish()
                }
            }
        })
    }

    /**
     * Configured per order in submitOrder with the success tip and payCallback.
     */
    private val payUtil = PayUtil()
    /**
     * Receives the payment outcome from PayUtil; result 1 means success.
     */
    private val payCallback = object : PayUtil.PayResultCallback{
        override fun onPayResult(str: String?, code: Int, result: Int, msg: String?) {
            // Both tabs report the outcome the same way; vipCallback is passed only on success, so
            // the status refresh happens only then.
            if(vipType == 0){
                vipController.reportPayResult(str, code, result, msg, if(result == 1) vipCallback else null)
            }else if(vipType == 3){
                vipController.reportPayResult(str, code, result, msg, if(result == 1) vipCallback else null)
            }
            if(vipType == 0 || vipType == 3){
                if(result == 1 && channel == 7){
                    MobclickAgent.onEvent(this@V2VIPBuyActivity, "V6_ACTION_SHARE_TRACE_CORRECT_OPEN_SUS")
                }
            }
            // showResult touches views, so it is posted to the UI thread in case PayUtil calls
            // back from another thread.
            runOnUiThread { payUtil.showResult(true, msg, result == 1) }
        }
    }

    /**
     * Logs the tap, then resolves the package type and the payment method: 1 when WeChat is
     * checked, otherwise 2, which also covers neither button being checked.
     */
    private fun startPay(){
        if(vipType == 0){
            MobclickAgent.onEvent(this, "V6_ACTION_VIP_BUY_SUPER_NORMAL_OPEN")
        }else if(vipType == 3){
            if(action == 0){
                MobclickAgent.onEvent(this, "V6_ACTION_VIP_BUY_AD_NORMAL_OPEN")
            }else{
                MobclickAgent.onEvent(this, "V6_ACTION_VIP_BUY_AD_PROMOTION_OPEN")
            }
        }
        val selectedType = getSelectedType()
        val payType = if (findViewById<RadioButton>(R.id.rb_weichat).isChecked) 1 else 2
        createOrder(selectedType, payType)
    }

    /**
     * Handles the reply to reportPayResult: when code is 0 and a Status key exists, Status 1
     * stores 1 and any other value 0, into the VIP status for vipType 0 or the ad-free status
     * otherwise. Failures are ignored.
     */
    private val vipCallback: ResponseCallback<JSONObject> = object : ResponseCallback<JSONObject>() {
        override fun onSuccess(e: Exception?, response: AsyncHttpResponse?, code: Int, result: JSONObject?, msg: String?, rawMsg: String?) {
            if (code == 0 && result != null && result.has("Status")) {
                val status = if (result.optInt("Status") == 1) 1 else 0
                if(vipType == 0){
                    dataManager.setVipStatus(status)
                }else{
                    dataManager.setAdFreeStatus(status)
                }
            }
        }

        override fun onFailure(e: Exception?, response: AsyncHttpResponse?, code: Int, result: String?, msg: String?, rawMsg: String?) {}
    }

    /**
     * Gives -1 when selectedPosition is out of range, as with an empty list; createOrder turns
     * that into a prompt.
     */
    private fun getSelectedType(): Int {
        if (selectedPosition >= packageList.size) return -1
        return packageList[selectedPosition].type
    }

    /**
     * Picks the after-payment message from the membership status read now, at order time: status 0
     * and nonzero choose different strings, the nonzero case is shared by both tabs, and any other
     * vipType gets tip_call_recharge.
     */
    private fun buildPaySuccessTip(): String? {
        var tip: String? = null
        tip = if(vipType == 0){
            if (dataManager.vipStatus == 0) {
                getString(R.string.tip_vip_price_pay_sus_tip)
            }else getString(R.string.tip_price_pay_sus1)
        }else if(vipType == 3){
            if(dataManager.adFreeStatus == 0){
                getString(R.string.tip_price_pay_sus)
            }else{
                getString(R.string.tip_price_pay_sus1)
            }
        }else{
            getString(R.string.tip_call_recharge)
        }
        return tip
    }

    /**
     * Rejects -1 with a prompt, then shows the progress message and submits with the ad flag set
     * only for vipType 3.
     */
    private fun createOrder(productType: Int, payType: Int) {
        if (productType == -1) {
            ToastUtils.show(this, R.string.tip_choose_price)
            return
        }
        showProgressWithMessage(true, getString(R.string.tip_pay_create_no))
        if(vipType == 0){
            submitOrder(false, productType, payType)
        }else if(vipType == 3){
            submitOrder(true, productType, payType)
        }
    }

    /**
     * Sends product kind 1 for ad-free or 0 for super, along with action, csource and position. On
     * code 0 the reply JSON goes to PayUtil, which handles it for payType; other codes and
     * failures only show a toast, and every branch hides the progress.
     */
    private fun submitOrder(isAd: Boolean, productType: Int, payType: Int){
        vipController.createOrder(if (isAd) 1 else 0, productType, payType, action, csource, position, object : ResponseCallback<JSONObject>() {
            override fun onSuccess(e: Exception?, response: AsyncHttpResponse?, code: Int, result: JSONObject?, msg: String?, rawMsg: String?) {
                showProgress(false)
                if (code == 0) {
                    payUtil.setup(this@V2VIPBuyActivity, buildPaySuccessTip(), payCallback).handlePayResponse(payType, result)
                } else {
                    ToastUtils.show(this@V2VIPBuyActivity, R.string.tip_pay_create_no_err)
                }
            }

            override fun onFailure(e: Exception?, response: AsyncHttpResponse?, code: Int, errorMsg: String?, msg: String?, rawMsg: String?) {
                showProgress(false)
                ToastUtils.show(this@V2VIPBuyActivity, errorMsg)
            }
        })
    }

    /**
     * Plain holder; views are looked up from itemView on each bind.
     */
    class PackageHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Renders packageList horizontally and highlights the package at selectedPosition.
     */
    inner class PackageAdapter : RecyclerView.Adapter<PackageHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageHolder {
            val itemView = LayoutInflater.from(this@V2VIPBuyActivity).inflate(R.layout.view_vip_buy_package, parent, false)
            return PackageHolder(itemView)
        }

        override fun getItemCount(): Int {
            return packageList.size
        }

        override fun onBindViewHolder(holder: PackageHolder, position: Int) {
            val model = packageList[position]
            // An empty mark hides the corner label.
            if (TextUtils.isEmpty(model.mark)) {
                holder.itemView.findViewById<TextView>(R.id.tv_top).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_top).text = model.mark
                holder.itemView.findViewById<TextView>(R.id.tv_top).visibility = View.VISIBLE
            }
            holder.itemView.findViewById<TextView>(R.id.tv_time).text = model.desc
            holder.itemView.findViewById<TextView>(R.id.tv_real_money).text = model.sFee
            // The original price is shown struck through only when its text differs from the sale
            // price.
            if (model.oFee == model.sFee) {
                holder.itemView.findViewById<TextView>(R.id.tv_old_money).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_old_money).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_old_money).text = model.oFee
                val paint = holder.itemView.findViewById<TextView>(R.id.tv_old_money).paint
                paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }
            if (TextUtils.isEmpty(model.mDesc)) {
                holder.itemView.findViewById<TextView>(R.id.tv_save).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_save).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_save).text = model.mDesc
            }
            val content = holder.itemView.findViewById<LinearLayout>(R.id.ll_content)
            // The background is recomputed on every bind, so a full refresh is enough to move the
            // highlight.
            content.background = if (selectedPosition == position) resources.getDrawable(R.drawable.bg_vip_package_solid_select) else resources.getDrawable(R.drawable.bg_vip_package_solid_default)
            // Uses the position parameter captured at this bind, not the activity field;
            // notifyDataSetChanged rebinds every item, which moves the highlight and renews these
            // captured positions.
            holder.itemView.setOnClickListener {
                selectedPosition = position
                setPriceInfo(model.coupon, model.fee, model.bDesc)
                notifyDataSetChanged()
            }
        }
    }

    class SuHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Renders suList as tiles; tapping one opens its detail dialog.
     */
    inner class SuAdapter : RecyclerView.Adapter<SuHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuHolder {
            val itemView = LayoutInflater.from(this@V2VIPBuyActivity).inflate(R.layout.item_vip_buy_v2_su, parent, false)
            return SuHolder(itemView)
        }

        override fun getItemCount(): Int {
            return suList.size
        }

        override fun onBindViewHolder(holder: SuHolder, position: Int) {
            val model = suList[position]
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = model.name
            // model.src is a drawable resource id passed to ImageController.
            imageController.loadImage(model.src, holder.itemView.findViewById<ImageView>(R.id.iv_img))
            holder.itemView.setOnClickListener(View.OnClickListener {
                showSuPartDialog(model)
            })
        }
    }

    /**
     * One feature tile: name and desc appear in the tile and its dialog, src is the tile icon and
     * titleImage the dialog icon.
     */
    internal class SuPartModel(
            var name: String,
            var src: Int,
            var desc: String,
            var titleImage: Int
    ) : Serializable
}
