// Stand-in for the retired Kotlin Android Extensions: the views of layout item_main_fun_fence_wifi, looked up by id.
package kotlinx.android.synthetic.main.item_main_fun_fence_wifi.view

import android.view.View
import com.alreza.main.R

val View.tv_name: android.widget.TextView get() = findViewById(R.id.tv_name)
val View.tv_wifi: android.widget.TextView get() = findViewById(R.id.tv_wifi)
val View.view_gap: View get() = findViewById(R.id.view_gap)
