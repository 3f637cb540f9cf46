// Stand-in for the retired Kotlin Android Extensions: the views of layout item_device_phone_list_new, looked up by id.
package kotlinx.android.synthetic.main.item_device_phone_list_new.view

import android.view.View
import com.alreza.xiaojian.R

val View.tv_name: android.widget.TextView get() = findViewById(R.id.tv_name)
val View.tv_num: android.widget.TextView get() = findViewById(R.id.tv_num)
val View.iv_img: android.widget.ImageView get() = findViewById(R.id.iv_img)
val View.iv_more: android.view.View get() = findViewById(R.id.iv_more)
