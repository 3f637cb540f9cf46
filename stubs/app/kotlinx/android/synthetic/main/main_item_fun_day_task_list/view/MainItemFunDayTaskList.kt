// Stand-in for the retired Kotlin Android Extensions: the views of layout main_item_fun_day_task_list, looked up by id.
package kotlinx.android.synthetic.main.main_item_fun_day_task_list.view

import android.view.View
import com.alreza.main.R

val View.iv_icon: android.widget.ImageView get() = findViewById(R.id.iv_icon)
val View.tv_title: android.widget.TextView get() = findViewById(R.id.tv_title)
val View.tv_num: android.widget.TextView get() = findViewById(R.id.tv_num)
val View.tv_ctrl: android.widget.TextView get() = findViewById(R.id.tv_ctrl)
