/*
 * Shows one member's reported location on a hybrid map, along with the member's address, the time
 * of the report, the battery level and an icon for how the location was found. The launch method
 * puts the member in the intent, and onCreate reads it back, fills the text and icon views and
 * starts creating the map. When the map is ready, addMarker keeps it in hybridMap, moves the
 * camera and loads the avatar. The load callbacks then call showMarker, which draws the marker.
 * The member and hybridMap fields are set once and read by the later steps, so the zoom buttons do
 * nothing until the map is ready.
 */
package com.alreza.xiaojian.ui.device

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alreza.common.base.BaseMeActivity
import com.alreza.common.db.model.MemberModel
import com.alreza.common.group.ImageController
import com.alreza.common.utils.BitmapUtils
import com.alreza.common.utils.DateUtils
import com.alreza.xiaojian.R

import kotlinx.android.synthetic.main.xj_activity_map.*

import sun.mappal.HybridMapView
import sun.mappal.models.HybridLatLng
import sun.mappal.models.map.HybridMap

class MapActivity : BaseMeActivity() {


    override fun onFunctionClick() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xj_activity_map)
        // The extra is written by launch. The as? cast gives null both when the extra is missing
        // and when it has the wrong type, and either case closes the screen.
        member = intent.getSerializableExtra("member") as? MemberModel
        if (member == null) {
            finish()
            return
        }
        member!!.let {
            // Province is passed as empty, so the text is FAddr when that is non-empty and str on
            // its own otherwise.
            tv_poi.text = buildAddress(it.FAddr, "", it.str)
            tv_address_time.text = DateUtils.formatTime(it.UT)
            // Radius becomes a Float for the thresholds in setLocationIcon.
            setLocationIcon((it.radius * 1f))

            updateBattery(it.B)

            map_view.setOnHybridMapReadyCallback(object : HybridMapView.MapReadyCallback {
                override fun onHybridMapReady(hybridMap: HybridMap?) {
                    // The map passed to the callback is assumed to be non-null.
                    addMarker(hybridMap!!)
                }
            })
            map_view.createMap(savedInstanceState, sun.mappal.HybridMapFactory.getMapType())

        }
        iv_back.setOnClickListener { finish() }
        // hybridMap stays null until addMarker runs, so until then a tap on either zoom button has
        // no effect.
        iv_map_in.setOnClickListener { hybridMap?.let { it.animateCamera(sun.mappal.HybridMapFactory.getCameraUpdateFactory()!!.zoomIn(), 300) } }
        iv_map_out.setOnClickListener { hybridMap?.let { it.animateCamera(sun.mappal.HybridMapFactory.getCameraUpdateFactory()!!.zoomOut(), 300) } }
    }

    private var hybridMap: HybridMap? = null

    private fun addMarker(hybridMap: HybridMap) {
        this.hybridMap = hybridMap
        hybridMap.getUiSettings().setRotateGesturesEnabled(false).setScaleControlsEnabled(true).setZoomControlsEnabled(false).setMyLocationButtonEnabled(false).setLogoOffset(-200, -100)
        // Both callbacks end in showMarker; onLoadFailed draws the bundled default avatar in place of the
        // loaded one.
        ImageController.getInstance(this).loadBitmap(member!!.imgID, object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                showMarker(createMarker(resource)!!)
            }

            override fun onLoadFailed(placeholder: Drawable?) {
                showMarker(createMarker(BitmapFactory.decodeResource(resources, R.drawable.ic_default_avatar))!!)
            }
        })
        // The camera jumps straight to the member at zoom 15. showMarker, called later from the
        // avatar callback, animates in to zoom 18.
        HybridLatLng(member!!.lat, member!!.lon).let {
            hybridMap.moveCamera(sun.mappal.HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(it, 15.0f))
        }
    }

    private var member: MemberModel? = null

    private fun showMarker(bitmapDescriptor: sun.mappal.models.descriptor.HybridBitmapDescriptor<*>) {
        val options = sun.mappal.HybridMapFactory.newMarkerOptions()
        // An x of 0.5 centres the icon on the point, and a y of 0.91282 puts the location at about
        // 91% of the icon's height instead of at its bottom edge.
        options.anchor(0.5f, 0.91282f)
        options.draggable(false)
        var latLng = HybridLatLng(member!!.lat, member!!.lon)
        options.position(latLng)
        options.icon(bitmapDescriptor)
        // hybridMap was set in addMarker before the avatar load began, so it is non-null here.
        hybridMap!!.addMarker(options)
        var update = sun.mappal.HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(latLng, 18.0f)
        hybridMap!!.animateCamera(update)
    }

    // Draws the avatar into the marker background and wraps it as a map icon
    private fun createMarker(avatar: Bitmap): sun.mappal.models.descriptor.HybridBitmapDescriptor<*>? {
        val markerBg = BitmapFactory.decodeResource(resources, R.drawable.ic_marker_bg_green2)
        val marker = BitmapUtils.mergeBitmap(avatar, markerBg, 0.049169f, 0.95129f, 0.025972f, 0.97443f)
        return sun.mappal.HybridMapFactory.getBitmapDescriptorFactory().fromBitmap(marker)
    }


    /**
     * Sets the battery icon and the colour of the text. Levels of 25 or less are orange and higher
     * levels are green. For example, 3 gives ic_bty_5, 10 gives ic_bty_4, 30 gives ic_bty_2, 70
     * gives ic_bty_1 and 85 gives ic_bty_3. A value of -1 hides only the icon. If any step throws,
     * the icon falls back to ic_bty_1.
     */
    private fun updateBattery(battery: Int) {
        val batteryImg: Bitmap = try {
            iv_bty.setVisibility(if (battery == -1) View.GONE else View.VISIBLE)
            tv_bty.setTextColor(Color.parseColor(if (battery <= 25) "#FF6A1E" else "#6EA663"))
            BitmapFactory.decodeResource(resources, if (battery <= 25) {
                if (battery < 5) R.drawable.ic_bty_5 else R.drawable.ic_bty_4
            } else {
                if (battery < 60) R.drawable.ic_bty_2 else if (battery < 80) R.drawable.ic_bty_1 else R.drawable.ic_bty_3
            })
        } catch (ignore: Exception) {
            BitmapFactory.decodeResource(resources, R.drawable.ic_bty_1)
        }
        iv_bty.setImageBitmap(batteryImg)
        // The raw number is always written here, so -1 shows as "-1%".
        tv_bty.text = "${battery}%"
    }


    /**
     * Both bounds are exclusive. A radius of 150 picks the lbs icon, 50 picks wifi, and 20 or less
     * picks gps.
     */
    private fun setLocationIcon(radius: Float) {
        val id = when {
            radius > 100 -> R.drawable.map_icon_loc_type_lbs
            radius > 20 -> R.drawable.map_icon_loc_type_wifi
            else -> R.drawable.map_icon_loc_type_gps
        }
        iv_loc_type.setImageResource(id)
    }

    private fun buildAddress(fAddr: String?, province: String?, str: String?): String {
        if (!TextUtils.isEmpty(fAddr)) {
            // Appending "" turns the String? into a String.
            return fAddr + ""
        }
        val sb = StringBuilder()
        if (!TextUtils.isEmpty(province)) {
            sb.append(province)
        }
        if (!TextUtils.isEmpty(str)) {
            sb.append(str)
        }
        return sb.toString()
    }

    companion object {

        /**
         * A null model still starts the activity, and onCreate then finishes it at once.
         */
        fun launch(act: Activity, model: MemberModel?) {
            var intent = Intent(act, MapActivity::class.java)
            intent.putExtra("member", model)
            act.startActivity(intent)
        }
    }
}
