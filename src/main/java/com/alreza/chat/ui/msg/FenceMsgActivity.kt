/*
 * Shows the details of one stored location message on a screen with a map. The message id comes
 * from the saved state first and the launching intent second; the message is then looked up
 * through MessageController, and the sender name and avatar are picked by comparing the message
 * uid with the current user. All drawing waits for the map view's ready callback, which stores the
 * map controller and then runs showMessage: it fills the text views by action code, draws an
 * optional fence circle, adds an avatar marker and moves the camera. For some messages a
 * comma-separated image list becomes thumbnails plus full-size views held in imgViews, which a
 * pager dialog shows when a thumbnail is tapped. The lifecycle overrides pass pause, resume and
 * destroy on to the map view.
 */
package com.alreza.chat.ui.msg

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.viewpagerindicator.CirclePageIndicator
import com.alreza.chat.R
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.db.model.V3LocationMsg
import com.alreza.common.group.ImageController
import com.alreza.common.group.ImageUrlProvider
import com.alreza.common.group.MessageController
import com.alreza.common.manager.DataManager
import com.alreza.common.utils.BitmapUtils
import com.alreza.common.utils.LogUtils
import com.alreza.common.widget.PicThumbView

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_msg_detail.*

import sun.mappal.HybridMapView
import sun.mappal.models.HybridLatLng

class FenceMsgActivity : BaseMeActivity() {

    companion object {
        private val TAG = FenceMsgActivity::class.java.simpleName

        /**
         * Puts the id under the "msgId" extra, which onCreate reads only when the saved state
         * holds no id.
         */
        fun start(context: Context, msgId: String) {
            val intent = Intent(context, FenceMsgActivity::class.java)
            intent.putExtra("msgId", msgId)
            context.startActivity(intent)
        }
    }

    /**
     * This is the only value written to the saved state, so a recreated activity loads the same
     * message again.
     */
    private var msgId: String? = null

    /**
     * After onCreate returns without finishing, msg is non-null, and the later methods read it
     * with !! on that basis.
     */
    private var msg: V3LocationMsg? = null
    private var senderName: String? = null
    private var avatarId: String? = null
    /**
     * This stays null until the map ready callback runs; calls made through ?. on it do nothing
     * before then.
     */
    private var mapController: sun.mappal.models.map.HybridMap? = null
    /**
     * The dialog is built on the first thumbnail tap and reused on later taps.
     */
    private var picDialog: AlertDialog? = null
    /**
     * Caches the decoded marker background so it is decoded at most once per activity.
     */
    private var defaultBitmap: Bitmap? = null
    /**
     * Holds the full-size views, one for each image and in the same order as the thumbnails; the
     * pager adapter serves these exact view objects.
     */
    private var imgViews = arrayListOf<ImageView>()
    /**
     * This screen does nothing when the function button is clicked.
     */
    override fun onFunctionClick() {

    }

    fun setMapController(map: sun.mappal.models.map.HybridMap?) {
        mapController = map
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An id from the saved state wins over the intent extra.
        if (savedInstanceState != null) {
            msgId = savedInstanceState.getString("FenceMsgActivity:msgId")
        }
        if (msgId == null) {
            msgId = intent.getStringExtra("msgId")
        }
        // With no id from either source, or no stored message for the id, the activity finishes,
        // and return keeps the layout and map setup below from running.
        if (msgId == null) {
            LogUtils.d(TAG, "msgId is null")
            finish()
            return
        }
        msg = MessageController.getInstance(applicationContext).getMsgById(msgId)
        if (msg == null) {
            LogUtils.d(TAG, "msg is error")
            finish()
            return
        }
        // When the message uid equals the logged-in user's, the screen shows the user's own avatar
        // and name; otherwise it shows the image id and name carried in the message.
        if (DataManager.getInstance(applicationContext).uid == msg!!.uid) {
            avatarId = DataManager.getInstance(applicationContext).avatar;
            senderName = DataManager.getInstance(applicationContext).myUserName

        } else {
            avatarId = msg!!.imgID;
            senderName = msg!!.name
        }
        // Inflates into container with attachToRoot set to true, so the synthetic view references
        // used below resolve to this layout.
        layoutInflater.inflate(R.layout.activity_msg_detail, container, true)
        titleView.setText(R.string.tip_msg_content)
        // showMessage runs from the ready callback, so the map content is drawn only after
        // mapController has been set.
        map.setOnHybridMapReadyCallback(mapReadyCallback)
        // The saved state bundle is passed on to the map so it can restore its own state.
        map.createMap(savedInstanceState, sun.mappal.HybridMapFactory.getMapType())
    }

    private val mapReadyCallback = object : HybridMapView.MapReadyCallback {
        override fun onHybridMapReady(mapController: sun.mappal.models.map.HybridMap?) {
            setMapController(mapController)
            showMessage()
        }
    }

    /**
     * Does nothing when the message had no images. Every thumbnail shares this listener, so the
     * tapped thumbnail does not choose the page that opens.
     */
    private val picClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (imgViews.size == 0) {
                return
            }
            if (picDialog != null) {
                picDialog!!.show()
            } else {
                showPicDialog()
            }
        }
    }

    /**
     * The indicator is bound with setViewPager after the adapter is set, so it can read the page
     * count. FILL gravity and a transparent window background let the pager cover the screen.
     */
    private fun showPicDialog() {
        val builder = AlertDialog.Builder(this)
        val v = LayoutInflater.from(this).inflate(R.layout.dialog_pic, null)
        val pager = v.findViewById<View>(R.id.viewpager) as ViewPager
        pager.adapter = PicPagerAdapter()
        val indicator = v.findViewById<View>(R.id.indicator) as CirclePageIndicator
        indicator.setFillColor(resources.getColor(R.color.guide_indicator))
        indicator.setPageColor(resources.getColor(R.color.guide_indicator_in))
        indicator.setStrokeColor(0)
        indicator.setRadius(resources.getDimensionPixelOffset(R.dimen.guide_indicator_radius).toFloat())
        indicator.setViewPager(pager)
        builder.setView(v)
        // Tapping the pager closes the dialog. By the time a tap can happen, picDialog has already
        // been assigned below.
        pager.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (picDialog != null) {
                    picDialog!!.dismiss()
                }
            }
        })
        picDialog = builder.create()
        picDialog!!.window!!.setGravity(Gravity.FILL)
        picDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        picDialog!!.show()
    }

    /**
     * Pages are the existing views in imgViews, not newly inflated ones. A view can have only one
     * parent, so destroyItem must remove a view before the pager adds it again.
     */
    inner class PicPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return imgViews.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val v = imgViews.get(position)
            container.addView(v)
            return v;
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(imgViews.get(position));
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    /**
     * The item_pic layout must have an ImageView as its root for this cast to work; the image is
     * loaded from the url built for the name, with a default drawable as placeholder.
     */
    private fun createPicView(pic: String): ImageView {
        val v = LayoutInflater.from(this).inflate(R.layout.item_pic, null)
        ImageController.getInstance(applicationContext).display(
            ImageUrlProvider.getInstance(applicationContext).getPicUrl(pic, 0), v as ImageView, R.drawable.ic_default_image
        )
        return v
    }

    /**
     * Runs only from the map ready callback. Action 7 and any code not listed leave the layout's
     * default texts in place. Whatever the action, a fence circle is drawn when the message has
     * fence coordinates, and a marker and camera move always follow.
     */
    private fun showMessage() {
        mapController?.getUiSettings()?.setZoomControlsEnabled(false)
        if (msg!!.action == 7) {
            // nothing is shown for this action
        } else if (msg!!.action == 4) {
            //停留区域 si
            iv_Icon_Msg.setImageResource(R.drawable.ic_msg_si)
            tv_what.setText(R.string.tip_msg_stay_info)
            tv_Title_Msg.setText(R.string.tip_msg_main_stay_info)
            tv_relative.setText(senderName)
            tv_msg_pos.setText(msg!!.bName)
            rl_check.visibility = View.GONE
            tv_Position_Msg.setText(msg!!.addr)
        } else if (msg!!.action == 5) {
            //出区域 ei
            iv_Icon_Msg.setImageResource(R.drawable.ic_msg_ei)
            tv_what.setText(R.string.tip_msg_out_info)
            tv_Title_Msg.setText(R.string.tip_msg_main_out_info)
            tv_relative.setText(senderName)
            tv_msg_pos.setText(msg!!.bName)
            rl_check.visibility = View.GONE
            tv_Position_Msg.setText(msg!!.addr)
        } else if (msg!!.action == 6) {
            //进入区域 fi
            iv_Icon_Msg.setImageResource(R.drawable.ic_msg_fi)
            tv_what.setText(R.string.tip_msg_in_info)
            tv_Title_Msg.setText(R.string.tip_msg_main_in_info)
            tv_relative.setText(senderName)
            rl_check.visibility = View.GONE
            tv_msg_pos.setText(msg!!.bName)
            tv_Position_Msg.setText(msg!!.addr)
        } else if (msg!!.action == 8) {
            //定点电话 ci
            iv_Icon_Msg.setImageResource(R.drawable.ic_msg_ci)
            tv_what.setText(msg!!.content)
            tv_Title_Msg.setText(R.string.tip_msg_main_ontime_info)
            tv_relative.setText(senderName)
            rl_check.visibility = View.VISIBLE

            loadPics(msg!!.img)
            tv_Position_Msg.setText(msg!!.addr)
        } else if (msg!!.action == 9) {
            //手表电量过低
            iv_Icon_Msg.setImageResource(R.drawable.ic_device_watch_low_open)
            tv_what.setText(msg!!.content)
            tv_Title_Msg.setText(R.string.ctrl_device_lower_power)
            tv_relative.setText(senderName)
            rl_check.visibility = View.GONE
            tv_Position_Msg.setText(msg!!.addr)
        } else if (msg!!.action == 10) {
            //手环取下或者佩戴检测
            iv_Icon_Msg.setImageResource(R.drawable.ic_device_watch_wear_open)
            tv_what.setText(msg!!.content)
            tv_Title_Msg.setText(R.string.ctrl_device_wear)
            tv_relative.setText(senderName)
            rl_check.visibility = View.GONE
            tv_Position_Msg.setText(msg!!.addr)
        } else if (msg!!.action == 11) {
            //fall
            iv_Icon_Msg.setImageResource(R.drawable.ic_device_watch_fall_open)
            tv_what.setText(msg!!.content)
            tv_Title_Msg.setText(R.string.ctrl_device_fall)
            tv_relative.setText(senderName)
            rl_check.visibility = View.GONE
            tv_Position_Msg.setText(msg!!.addr)
        } else if (msg!!.action == 12) {
            //GPS定位
            iv_Icon_Msg.setImageResource(R.drawable.ic_device_watch_gps)
            tv_what.setText(msg!!.content)
            tv_Title_Msg.setText(R.string.tip_phone_loc)
            tv_relative.setText(senderName)
            rl_check.visibility = View.GONE
            tv_Position_Msg.setText(msg!!.addr)
            // The radius text appears only for a non-zero radius and uses two decimals, for
            // example 12.5 becomes "12.50".
            if(msg!!.radius!= 0f){
                tv_radius.setText(
                    getString(
                        R.string.tip_main_map_window_radius1,
                        formatRadius(msg!!.radius!!.toFloat())
                    )
                )
                tv_radius.visibility = View.VISIBLE
            }
        } else if (msg!!.action == 13) {
            //Shake
            iv_Icon_Msg.setImageResource(R.drawable.ic_device_watch_shake)
            tv_what.setText(msg!!.content)
            tv_Title_Msg.setText(R.string.ctrl_device_shake_tip)
            tv_relative.setText(senderName)
            rl_check.visibility = View.GONE
            tv_Position_Msg.setText(msg!!.addr)
        } else if (msg!!.action == 14) {
            //SOS
            iv_Icon_Msg.setImageResource(R.drawable.ic_msg_sos)
            tv_what.setText(msg!!.content)
            tv_Title_Msg.setText(R.string.ctrl_device_power_cut_tip)
            tv_relative.setText(senderName)
            rl_check.visibility = View.GONE
            tv_Position_Msg.setText(msg!!.addr)
        } else if (msg!!.action == 16) {
            //car alarm
            iv_Icon_Msg.setImageResource(R.drawable.ic_device_watch_car_start)
            tv_what.setText(msg!!.content)
            tv_Title_Msg.setText(R.string.ctrl_device_car_start_tip)
            tv_relative.setText(senderName)
            rl_check.visibility = View.GONE
            tv_Position_Msg.setText(msg!!.addr)
        } else if (msg!!.action == 25) {
            //图像定位
            iv_Icon_Msg.setImageResource(R.drawable.ic_msg_image_loc)
            tv_what.setText(R.string.vip_tip_image_loc_sus)
            tv_Title_Msg.setText(R.string.ctrl_image_loc)
            tv_relative.setText(senderName)
            rl_check.visibility = View.GONE
            // An empty address is rebuilt by MessageController.formatAddress and stored back on
            // the in-memory message before it is shown.
            if(TextUtils.isEmpty(msg!!.addr)){
                msg!!.addr = MessageController.formatAddress(msg)
            }
            tv_Position_Msg.setText(msg!!.addr)
        } else if (msg!!.action == 31) {
            //临时枪网
            rl_top.visibility = View.GONE
            tv_what.setText(R.string.tip_chat_temp_gun_tip)
            tv_relative.setText(msg?.name)
            if(TextUtils.isEmpty(msg!!.addr)){
                msg!!.addr = MessageController.formatAddress(msg)
            }
            tv_Position_Msg.setText(msg!!.addr)
        }
        // The fence circle uses bLat and bLon as its centre and bRadius as its radius, with a
        // fixed stroke width of 2.
        if (msg!!.bLat != null) {

            val point = HybridLatLng(msg!!.bLat!!, msg!!.bLon!!)
            val circleOptions = sun.mappal.HybridMapFactory.newCircleOptions()!!
            circleOptions.center(point)
            circleOptions.radius(msg!!.bRadius!!.toFloat())
            circleOptions.fillColor(resources.getColor(R.color.fence_border_content_color))
            circleOptions.strokeColor(resources.getColor(R.color.fence_border_color))
            circleOptions.strokeWidth(2f)
            mapController?.addCircle(circleOptions)
        }
        // The message position is used for both the avatar marker and the camera target.
        val latLng = HybridLatLng(msg!!.lat, msg!!.lon)
        // Actions 25 and 31 use the launcher icon for both the head image and the marker, without
        // loading avatarId.
        if (25 == msg!!.action || 31 == msg!!.action) {
            iv_head.setImageResource(R.mipmap.ic_launcher)
            val bitmap = (resources.getDrawable(R.mipmap.ic_launcher) as BitmapDrawable).bitmap
            addMarker(bitmap, latLng)
        } else
            ImageController.getInstance(applicationContext)
                .bindCircleImage(avatarId, object : SimpleTarget<Bitmap>() {
                    // The avatar loads asynchronously, so this marker can be added after the
                    // camera has already moved.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        iv_head.setImageBitmap(resource)
                        addMarker(resource, latLng)
                    }

                    // When loading fails, the default avatar is used, so a marker still appears.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_default_avatar)
                        iv_head.setImageBitmap(bitmap)
                        addMarker(bitmap, latLng)
                    }
                })
        // Animates to the message position at zoom 15. Nothing happens if the map controller is
        // still null.
        mapController?.let {
            it.animateCamera(sun.mappal.HybridMapFactory.getCameraUpdateFactory()!!.newLatLngZoom(latLng, 15f))
        }
    }

    /**
     * The "#0.00" pattern keeps at least one integer digit and exactly two decimals, for example
     * 0.5 gives "0.50" and 3 gives "3.00".
     */
    private fun formatRadius(radius: Float): String {
        val df = DecimalFormat("#0.00")
        return df.format(radius)
    }

    /**
     * An empty string shows the check tip and hides the picture strip. Otherwise the string is
     * split on commas, and dropLastWhile removes only trailing empty pieces: "a,b," gives two
     * images, while "a,,b" gives three.
     */
    private fun loadPics(imgsStr: String) {
        if (imgsStr.isEmpty()) {
            tv_check_tip.visibility = View.VISIBLE
            ll_pic.visibility = View.GONE
        } else {
            ll_pic.visibility = View.VISIBLE
            tv_check_tip.visibility = View.GONE
            val imgs = imgsStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Clearing before the loop keeps index i of imgViews matched to the i-th thumbnail
            // added in the same pass.
            imgViews.clear()
            for (img in imgs) {
                val itemView = PicThumbView(this)
                itemView.setImage(img)
                itemView.setOnClickListener(picClickListener)
                ll_pic.addView(itemView)
                imgViews.add(createPicView(img))
            }
        }
    }

    /**
     * Builds a non-draggable marker at the given position, with its icon made by
     * createMarkerDescriptor; nothing is added while mapController is null.
     */
    private fun addMarker(bitmap: Bitmap, latLng: HybridLatLng) {
        val options = sun.mappal.HybridMapFactory.newMarkerOptions()!!
        options.anchor(0.5f, 0.912820f)
        options.draggable(false)
        options.position(latLng)
        options.icon(createMarkerDescriptor(bitmap))
        mapController?.addMarker(options)

    }

    /**
     * Merges the avatar bitmap into the cached marker background with BitmapUtils.mergeBitmap at
     * fixed fractions, then wraps the result as a map bitmap descriptor.
     */
    private fun createMarkerDescriptor(bitmap: Bitmap): sun.mappal.models.descriptor.HybridBitmapDescriptor<*> {
        val descriptorFactory = sun.mappal.HybridMapFactory.getBitmapDescriptorFactory()!!
        return descriptorFactory.fromBitmap(
            BitmapUtils.mergeBitmap(
                bitmap,
                getMarkerBackground(),
                0.049169f, 0.95129f,
                0.025972f, 0.97443f
            )
        )

    }

    /**
     * The background resource is decoded once and then shared by every marker on this screen.
     */
    private fun getMarkerBackground(): Bitmap {
        if (defaultBitmap == null) {
            defaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_marker_bg_green2)
        }
        return defaultBitmap!!

    }

    /**
     * Uses the same key that onCreate reads first.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("FenceMsgActivity:msgId", msgId)
    }

    /**
     * The map view receives pause, resume and destroy from this activity's own lifecycle methods.
     */
    override fun onPause() {
        super.onPause()
        if (map != null) {
            map.onPause()
        }

    }

    override fun onResume() {
        super.onResume()
        if (map != null) {
            map.onResume()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (map != null) {
            map.onDestroy()
        }

    }
}
