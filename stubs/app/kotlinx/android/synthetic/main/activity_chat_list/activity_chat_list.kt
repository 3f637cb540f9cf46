// Stand-in for the retired Kotlin Android Extensions: the views of layout activity_chat_list, looked up by id.
package kotlinx.android.synthetic.main.activity_chat_list

import android.app.Activity
import com.alreza.xiaojian.R

val Activity.tv_list_name: android.widget.TextView get() = findViewById(R.id.tv_list_name)
val Activity.recyclerview: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerview)
