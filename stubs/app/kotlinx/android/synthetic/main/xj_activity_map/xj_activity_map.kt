// Stand-in for the retired Kotlin Android Extensions: the views of layout xj_activity_map, looked up by id.
package kotlinx.android.synthetic.main.xj_activity_map

import android.app.Activity
import com.alreza.xiaojian.R

val Activity.map_view: sun.mappal.HybridMapView get() = findViewById(R.id.map_view)
val Activity.iv_back: android.widget.ImageView get() = findViewById(R.id.iv_back)
val Activity.iv_map_in: android.widget.ImageView get() = findViewById(R.id.iv_map_in)
val Activity.iv_map_out: android.widget.ImageView get() = findViewById(R.id.iv_map_out)
val Activity.tv_poi: android.widget.TextView get() = findViewById(R.id.tv_poi)
val Activity.tv_address_time: android.widget.TextView get() = findViewById(R.id.tv_address_time)
val Activity.iv_loc_type: android.widget.ImageView get() = findViewById(R.id.iv_loc_type)
val Activity.iv_bty: android.widget.ImageView get() = findViewById(R.id.iv_bty)
val Activity.tv_bty: android.widget.TextView get() = findViewById(R.id.tv_bty)
