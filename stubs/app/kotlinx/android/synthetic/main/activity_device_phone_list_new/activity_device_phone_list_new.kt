// Stand-in for the retired Kotlin Android Extensions: the views of layout activity_device_phone_list_new, looked up by id.
package kotlinx.android.synthetic.main.activity_device_phone_list_new

import android.app.Activity
import com.alreza.xiaojian.R

val Activity.recyclerview: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerview)
val Activity.tv_add: android.widget.TextView get() = findViewById(R.id.tv_add)
val Activity.ll_empty: android.widget.LinearLayout get() = findViewById(R.id.ll_empty)
val Activity.ll_root: android.widget.LinearLayout get() = findViewById(R.id.ll_root)
// The screen's back and save buttons are those of the title bar it sits in (BaseMeActivity's activity_base_me).
val Activity.ll_back: android.view.View get() = findViewById(R.id.ib_back)
val Activity.tvFunction: android.widget.TextView get() = findViewById(R.id.tv_function)
