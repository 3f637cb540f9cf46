// Stand-in for the retired Kotlin Android Extensions: the views of layout xj_activity_guide, looked up by id.
package kotlinx.android.synthetic.main.xj_activity_guide

import android.app.Activity
import com.alreza.xiaojian.R

val Activity.recyclerview: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerview)
val Activity.tv_login: android.widget.TextView get() = findViewById(R.id.tv_login)
