// Stand-in for the retired Kotlin Android Extensions: the views of layout activity_find_lost_detial, looked up by id.
package kotlinx.android.synthetic.main.activity_find_lost_detial

import android.app.Activity
import com.alreza.discovery.R

val Activity.tv_name: android.widget.TextView get() = findViewById(R.id.tv_name)
val Activity.tv_sex: android.widget.TextView get() = findViewById(R.id.tv_sex)
val Activity.tv_time: android.widget.TextView get() = findViewById(R.id.tv_time)
val Activity.tv_phone: android.widget.TextView get() = findViewById(R.id.tv_phone)
val Activity.tv_address: android.widget.TextView get() = findViewById(R.id.tv_address)
val Activity.tv_desc: android.widget.TextView get() = findViewById(R.id.tv_desc)
val Activity.ll_pic: android.widget.LinearLayout get() = findViewById(R.id.ll_pic)
val Activity.tv_call: android.view.View get() = findViewById(R.id.tv_call)
