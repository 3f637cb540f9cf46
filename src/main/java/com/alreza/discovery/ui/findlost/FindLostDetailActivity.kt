/*
 * Shows one lost-person record passed in as a Serializable intent extra: it fills the text fields,
 * adds one tappable image view per comma-separated image URL, and wires a dial button. The base
 * activity's function button opens a bottom share popup, built lazily, which dims the window. Each
 * option in the popup dismisses it and calls shareTo, which builds a title from the address and
 * name and then goes to ShareUtils, an image load, or a plain-text send intent. onCreate inflates
 * the layout before initViews assigns lostModel, and every share path reads lostModel afterwards.
 */
package com.alreza.discovery.ui.findlost

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.alreza.common.AppRecord
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.base.PhotoViewActivity
import com.alreza.common.group.ImageController
import com.alreza.common.utils.ShareUtils
import com.alreza.common.utils.ToastUtils
import com.alreza.discovery.R
import com.alreza.discovery.widget.LostImageView
import com.alreza.discovery.model.LostListModel
import kotlinx.android.synthetic.main.activity_find_lost_detial.*

class FindLostDetailActivity : BaseMeActivity() {
    // Set once in initViews from the intent extra; shareTo and the dial listener read it, so they
    // rely on initViews having run.
    private lateinit var lostModel: LostListModel.LostModel
    // Null until the first share request; after that it is built once and reused for later shows.
    private var popupWindow: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates this screen into the base layout's container. This must happen before
        // initViews, which reads the synthetic views from this layout.
        layoutInflater.inflate(R.layout.activity_find_lost_detial, container, true)
        initViews()
    }

    override fun onFunctionClick() {
        showSharePopup()
    }

    private fun initViews() {
        // The key must equal the one written by start; the cast throws if the extra is missing or
        // of another type.
        lostModel = intent.getSerializableExtra("LostModel") as LostListModel.LostModel
        if (lostModel == null) {
            finish()
            return
        }
        functionView.text = "转发"
        functionView.visibility = View.VISIBLE
        titleView.text = "详细内容"
        tv_name.text = lostModel?.name
        // Sex code 1 selects the first label; every other value, including 0, selects the second.
        tv_sex.text = if (lostModel?.sex == 1) "男" else "女"
        tv_time.text = lostModel?.lTime
        tv_phone.text = lostModel?.phone
        tv_address.text = lostModel?.lAddr
        tv_desc.text = lostModel?.content
        // Clearing before refilling keeps this URL list matching exactly the image views added
        // below.
        imageUrls.clear()
        // Splitting on commas yields empty entries for input such as "a.jpg,,b.jpg,", which the
        // isEmpty check skips, so that input gives two image views and two list entries.
        lostModel?.img?.split(",")?.forEach {
            if (!TextUtils.isEmpty(it)) {
                val lostImageView = LostImageView(this)
                lostImageView.setLostImage(it)
                lostImageView.setOnClickListener(imageClickListener)
                ll_pic.addView(lostImageView)
                imageUrls.add(it)
            }
        }
        tv_call.setOnClickListener {
            // The phone number is read when the button is tapped, not when the listener is set.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${lostModel.phone}"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }
    // Property initializers run at construction, before onCreate, so this list and the listener
    // already exist when initViews uses them.
    private val imageUrls = ArrayList<String>()
    // Casts the tapped view's tag to String and passes it with the full URL list, so the viewer
    // opens on that image within the whole set.
    private val imageClickListener = View.OnClickListener {
        PhotoViewActivity.start(it.tag as String, imageUrls, this)
    }
    // Called from onFunctionClick; the window is dimmed to 0.7 after the popup shows, and the
    // popup's dismiss listener restores it to 1.
    fun showSharePopup() {
        if (popupWindow == null) {
            initPopupWindow()
        }
        popupWindow?.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
        setWindowAlpha(0.7f)
    }

    private fun initPopupWindow() {
        // Repeats the caller's null check so that a second call never replaces an existing popup
        // and its listeners.
        if (popupWindow == null) {
            //加载布局
            val popupView = layoutInflater.inflate(R.layout.popup_me_share, null)
            popupWindow = PopupWindow(popupView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            //动画效果
            popupWindow?.animationStyle = R.style.popup_window_anim_style
            //设置元素可点击
            popupWindow?.isFocusable = true
            // With focusable, outside touch and a background drawable set, a touch outside the
            // popup dismisses it, which runs the dismiss listener and restores full alpha.
            popupWindow?.isOutsideTouchable = true
            //设置背景（默认）
            popupWindow?.setBackgroundDrawable(BitmapDrawable())
            popupWindow?.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            popupWindow?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            //监听关闭
            popupWindow?.setOnDismissListener {
                //设置透明（默认）
                popupWindow?.dismiss()
                setWindowAlpha(1f)
            }
            // All five options share one listener, which tells them apart by view id.
            popupView.findViewById<View>(R.id.ll_wx).setOnClickListener(shareClickListener)
            popupView.findViewById<View>(R.id.ll_wxs).setOnClickListener(shareClickListener)
            popupView.findViewById<View>(R.id.ll_qzone).setOnClickListener(shareClickListener)
            popupView.findViewById<View>(R.id.ll_qq).setOnClickListener(shareClickListener)
            popupView.findViewById<View>(R.id.ll_more).setOnClickListener(shareClickListener)
        }
    }

    /**
     * 设置屏幕透明度
     */
    private fun setWindowAlpha(alpha: Float) {
        // The attributes object must be assigned back to the window for the alpha change to take
        // effect.
        val lp = window.attributes
        lp.alpha = alpha
        window.attributes = lp
    }

    // The popup is dismissed first, so it is already gone while shareTo runs; a view id not listed
    // below starts no share.
    private val shareClickListener = View.OnClickListener {
        popupWindow?.dismiss()
        when (it.id) {
            R.id.ll_wx -> shareTo(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN)
            R.id.ll_wxs -> shareTo(AppRecord.MEDIA_TYPE.MEDIA_WEIXINSHAR)
            R.id.ll_qzone -> shareTo(AppRecord.MEDIA_TYPE.MEDIA_QZONE)
            R.id.ll_qq -> shareTo(AppRecord.MEDIA_TYPE.MEDIA_QQ)
            R.id.ll_more -> shareTo(AppRecord.MEDIA_TYPE.MEDIA_SEND)
        }
    }

    private fun shareTo(type: AppRecord.MEDIA_TYPE) {
        // For lAddr "X" and name "Y" this gives "【紧急寻人：X-Y】".
        val title = StringBuilder("【紧急寻人：").append(lostModel.lAddr).append("-").append(lostModel.name).append("】").toString()
        var img:String? = lostModel.img
        if (!TextUtils.isEmpty(img)) {
            // Only the first URL is shared, so "a.jpg,b.jpg" becomes "a.jpg".
            img = img?.split(",")?.get(0)
        }
        // QQ shares need an image, so fall back to the app logo
        val shareImageUrl = if (TextUtils.isEmpty(img)) {
            "https://api.vendor.example/images/app_logo.png"
        } else {
            // When img is non-empty it is also non-null, so the !! uses below cannot fail on
            // either branch.
            img
        }
        when (type) {
            AppRecord.MEDIA_TYPE.MEDIA_WEIXIN -> {
                if (!TextUtils.isEmpty(img)) {
                    // The bitmap arrives asynchronously, so the share runs later in
                    // onResourceReady, after shareTo has returned and dismissed the popup.
                    ImageController.getInstance(this).loadBitmap(img, object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // Inside the anonymous target, this would refer to the target object,
                            // so currentActivity supplies the activity.
                            ShareUtils.share(currentActivity(), false, lostModel.content, title, lostModel.share, resource)
                        }
                    })
                } else {
                    ShareUtils.share(this, false, lostModel.content, title, lostModel.share, null)
                }
            }
            // Same as the MEDIA_WEIXIN branch, except that the second argument is true.
            AppRecord.MEDIA_TYPE.MEDIA_WEIXINSHAR -> {
                if (!TextUtils.isEmpty(img)) {
                    ImageController.getInstance(this).loadBitmap(img, object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            ShareUtils.share(currentActivity(), true, lostModel.content, title, lostModel.share, resource)
                        }
                    })
                } else {
                    ShareUtils.share(this, true, lostModel.content, title, lostModel.share, null)
                }
            }
            // The QQ and QZONE paths take a one-element URL list and report results through
            // shareListener.
            AppRecord.MEDIA_TYPE.MEDIA_QQ  -> ShareUtils.share(this, false, lostModel.content,
                title, arrayListOf<String>().apply { add(shareImageUrl!!) }, lostModel.share, shareListener)
            AppRecord.MEDIA_TYPE.MEDIA_QZONE ->
                ShareUtils.share(this, true, lostModel.content, title,
                    arrayListOf<String>().apply { add(shareImageUrl!!) }, lostModel.share, shareListener)
            // Sends the title as the subject and the share field as the text, with
            // FLAG_ACTIVITY_NEW_TASK set as on the dial intent.
            AppRecord.MEDIA_TYPE.MEDIA_SEND -> startActivity(Intent(Intent.ACTION_SEND).apply {
                this.type = "text/plain"
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(Intent.EXTRA_SUBJECT, title)
                putExtra(Intent.EXTRA_TEXT, lostModel.share)
            })
            else -> {}
        }
        popupWindow?.dismiss()
    }

    // Each toast is posted through runOnUiThread, so it shows on the main thread whichever thread
    // calls back; a cancel shows nothing.
    private val shareListener = object : IUiListener {
        override fun onComplete(response: Any) {
            currentActivity().runOnUiThread { ToastUtils.show(currentActivity(), R.string.tip_share_success) }
        }

        override fun onCancel() {

        }

        override fun onError(error: UiError) {
            currentActivity().runOnUiThread { ToastUtils.show(currentActivity(), getString(R.string.tip_share_failed)) }

        }
    }

    // Returns the activity itself for use inside anonymous objects, where this refers to the
    // object.
    private fun currentActivity(): Activity {
        return this
    }

    // Entry point that other screens use to open this one with a record.
    companion object {
        /**
         * The key "LostModel" must match the one read in initViews, and the model travels as
         * a Serializable extra.
         */
        fun start(act: Activity, lostModel: LostListModel.LostModel) {
            act.startActivity(Intent(act, FindLostDetailActivity::class.java).putExtra("LostModel", lostModel))
        }
    }
}
