// Stand-in for the retired Kotlin Android Extensions: the views of layout xj_activity_main, looked up by id.
package kotlinx.android.synthetic.main.xj_activity_main

import android.app.Activity
import com.alreza.xiaojian.R

val Activity.rb_device: android.widget.RadioButton get() = findViewById(R.id.rb_device)
val Activity.rb_find: android.widget.RadioButton get() = findViewById(R.id.rb_find)
val Activity.rb_me: android.widget.RadioButton get() = findViewById(R.id.rb_me)
