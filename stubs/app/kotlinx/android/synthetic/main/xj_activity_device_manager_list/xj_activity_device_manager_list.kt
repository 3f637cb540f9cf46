// Stand-in for the retired Kotlin Android Extensions: the views of layout xj_activity_device_manager_list, looked up by id.
package kotlinx.android.synthetic.main.xj_activity_device_manager_list

import android.app.Activity
import com.alreza.xiaojian.R

val Activity.tv_tip: android.widget.TextView get() = findViewById(R.id.tv_tip)
val Activity.recyclerview: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerview)
