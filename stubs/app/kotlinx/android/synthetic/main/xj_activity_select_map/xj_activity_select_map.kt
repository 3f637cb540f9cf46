// Stand-in for the retired Kotlin Android Extensions: the views of layout xj_activity_select_map, looked up by id.
package kotlinx.android.synthetic.main.xj_activity_select_map

import android.app.Activity
import com.alreza.xiaojian.R

val Activity.tvTitle: android.widget.TextView get() = findViewById(R.id.tvTitle)
val Activity.rl_amap: android.view.View get() = findViewById(R.id.rl_amap)
val Activity.rl_google: android.view.View get() = findViewById(R.id.rl_google)
val Activity.iv_amap_sel: android.widget.ImageView get() = findViewById(R.id.iv_amap_sel)
val Activity.iv_google_sel: android.widget.ImageView get() = findViewById(R.id.iv_google_sel)
