// Stand-in for the retired Kotlin Android Extensions: the views of layout activity_msg_detail, looked up by id.
package kotlinx.android.synthetic.main.activity_msg_detail

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.alreza.xiaojian.R

val Activity.map: sun.mappal.HybridMapView get() = findViewById(R.id.map)
val Activity.rl_top: android.view.View get() = findViewById(R.id.rl_top)
val Activity.iv_Icon_Msg: ImageView get() = findViewById(R.id.iv_Icon_Msg)
val Activity.tv_Title_Msg: TextView get() = findViewById(R.id.tv_Title_Msg)
val Activity.iv_head: ImageView get() = findViewById(R.id.iv_head)
val Activity.tv_relative: TextView get() = findViewById(R.id.tv_relative)
val Activity.tv_what: TextView get() = findViewById(R.id.tv_what)
val Activity.tv_msg_pos: TextView get() = findViewById(R.id.tv_msg_pos)
val Activity.tv_Position_Msg: TextView get() = findViewById(R.id.tv_Position_Msg)
val Activity.tv_radius: TextView get() = findViewById(R.id.tv_radius)
val Activity.rl_check: android.view.View get() = findViewById(R.id.rl_check)
val Activity.tv_check_tip: TextView get() = findViewById(R.id.tv_check_tip)
val Activity.ll_pic: android.widget.LinearLayout get() = findViewById(R.id.ll_pic)
