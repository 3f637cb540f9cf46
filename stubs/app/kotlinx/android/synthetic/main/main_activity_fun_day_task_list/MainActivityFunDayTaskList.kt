// Stand-in for the retired Kotlin Android Extensions: the views of layout main_activity_fun_day_task_list, looked up by id.
package kotlinx.android.synthetic.main.main_activity_fun_day_task_list

import android.app.Activity
import com.alreza.main.R

val Activity.ib_back: android.view.View get() = findViewById(R.id.ib_back)
val Activity.iv_right: android.widget.ImageView get() = findViewById(R.id.iv_right)
val Activity.fl_open: android.view.View get() = findViewById(R.id.fl_open)
val Activity.fl_no: android.view.View get() = findViewById(R.id.fl_no)
val Activity.tv_status: android.widget.TextView get() = findViewById(R.id.tv_status)
val Activity.tv_num1: android.widget.TextView get() = findViewById(R.id.tv_num1)
val Activity.tv_num2: android.widget.TextView get() = findViewById(R.id.tv_num2)
val Activity.rv_task: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rv_task)
