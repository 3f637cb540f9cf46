// Stand-in for the retired Kotlin Android Extensions: the views of layout activity_image_loc_image, looked up by id.
package kotlinx.android.synthetic.main.activity_image_loc_image

import android.app.Activity
import com.alreza.xiaojian.R

val Activity.rl_image: android.view.View get() = findViewById(R.id.rl_image)
val Activity.iv_img: android.widget.ImageView? get() = findViewById(R.id.iv_img)
val Activity.iv_back: android.view.View get() = findViewById(R.id.iv_back)
