// Stand-in for the retired Kotlin Android Extensions: the views of layout item_main_fun_blelost, looked up by id.
package kotlinx.android.synthetic.main.item_main_fun_blelost.view

import android.view.View
import com.alreza.main.R

val View.tv_dot: android.view.View get() = findViewById(R.id.tv_dot)
val View.tv_name: android.widget.TextView get() = findViewById(R.id.tv_name)
val View.tv_desc: android.widget.TextView get() = findViewById(R.id.tv_desc)
val View.tv_rate: android.widget.TextView get() = findViewById(R.id.tv_rate)
val View.view_gap: android.view.View get() = findViewById(R.id.view_gap)
