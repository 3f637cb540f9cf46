// Stand-in for the retired Kotlin Android Extensions: the views of layout activity_main_fun_fence_wifi_setting,
// looked up by id. The screen's layout goes into BaseMeActivity's container: tvTitle and tvFunction are that
// layout's title and its function text (tv_title_center, tv_function), whose click is the screen's onFunctionClick.
package kotlinx.android.synthetic.main.activity_main_fun_fence_wifi_setting

import android.app.Activity
import com.alreza.main.R

val Activity.tvTitle: android.widget.TextView get() = findViewById(R.id.tv_title_center)
val Activity.tvFunction: android.widget.TextView get() = findViewById(R.id.tv_function)
val Activity.et_name: android.widget.EditText get() = findViewById(R.id.et_name)
val Activity.et_time: android.widget.EditText get() = findViewById(R.id.et_time)
val Activity.tv_del: android.widget.TextView get() = findViewById(R.id.tv_del)
val Activity.tv_connect_wifi: android.widget.TextView get() = findViewById(R.id.tv_connect_wifi)
