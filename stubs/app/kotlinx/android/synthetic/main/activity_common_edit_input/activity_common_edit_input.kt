// Stand-in for the retired Kotlin Android Extensions: the views of layout activity_common_edit_input, looked up by id.
package kotlinx.android.synthetic.main.activity_common_edit_input

import android.app.Activity
import com.alreza.common.R

val Activity.ib_back: android.view.View get() = findViewById(R.id.ib_back)
val Activity.tv_title: android.widget.TextView get() = findViewById(R.id.tv_title)
val Activity.tv_save: android.widget.TextView get() = findViewById(R.id.tv_save)
val Activity.et_content: com.alreza.common.widget.ClearEditText get() = findViewById(R.id.et_content)
