// Stand-in for the retired Kotlin Android Extensions: the views of layout device_activity_temp_rate, looked up by id.
package kotlinx.android.synthetic.main.device_activity_temp_rate

import android.app.Activity
import com.alreza.xiaojian.R

val Activity.tv_pro: android.widget.TextView get() = findViewById(R.id.tv_pro)
val Activity.tv_next: android.widget.TextView get() = findViewById(R.id.tv_next)
val Activity.tv_time: android.widget.TextView get() = findViewById(R.id.tv_time)
val Activity.tv_temp_value: android.widget.TextView get() = findViewById(R.id.tv_temp_value)
val Activity.tv_measure: android.widget.TextView get() = findViewById(R.id.tv_measure)
val Activity.sv_heart_switch: com.alreza.common.widget.SlideSwitchView get() = findViewById(R.id.sv_heart_switch)
val Activity.rl_num: android.widget.RelativeLayout get() = findViewById(R.id.rl_num)
val Activity.tv_pl: android.widget.TextView get() = findViewById(R.id.tv_pl)
val Activity.recyclerview: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerview)
