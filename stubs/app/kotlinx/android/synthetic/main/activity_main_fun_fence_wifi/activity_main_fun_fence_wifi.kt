// Stand-in for the retired Kotlin Android Extensions: the views of layout activity_main_fun_fence_wifi, looked up
// by id. The screen's layout goes into BaseMeActivity's container: tvTitle is that layout's title (tv_title_center).
package kotlinx.android.synthetic.main.activity_main_fun_fence_wifi

import android.app.Activity
import com.alreza.main.R

val Activity.tvTitle: android.widget.TextView get() = findViewById(R.id.tv_title_center)
val Activity.rv_wifi: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rv_wifi)
val Activity.tv_add: android.widget.TextView get() = findViewById(R.id.tv_add)
val Activity.ll_data: android.widget.LinearLayout get() = findViewById(R.id.ll_data)
val Activity.rl_empty: android.widget.RelativeLayout get() = findViewById(R.id.rl_empty)
