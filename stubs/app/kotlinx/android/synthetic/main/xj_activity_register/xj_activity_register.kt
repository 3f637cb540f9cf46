// Stand-in for the retired Kotlin Android Extensions: the views of layout xj_activity_register, looked up by id.
package kotlinx.android.synthetic.main.xj_activity_register

import android.app.Activity
import com.alreza.xiaojian.R

val Activity.et_phone: android.widget.EditText get() = findViewById(R.id.et_phone)
val Activity.et_pwd: android.widget.EditText get() = findViewById(R.id.et_pwd)
val Activity.et_nick: android.widget.EditText get() = findViewById(R.id.et_nick)
val Activity.et_verify: android.widget.EditText get() = findViewById(R.id.et_verify)
val Activity.tv_verify: android.widget.TextView get() = findViewById(R.id.tv_verify)
val Activity.tv_ok: android.widget.TextView get() = findViewById(R.id.tv_ok)
val Activity.tv_title: android.widget.TextView get() = findViewById(R.id.tv_title)
val Activity.tv_tip_one: android.widget.TextView get() = findViewById(R.id.tv_tip_one)
val Activity.tv_tip_two: android.widget.TextView get() = findViewById(R.id.tv_tip_two)
val Activity.rl_get: android.widget.RelativeLayout get() = findViewById(R.id.rl_get)
val Activity.iv_back: android.view.View get() = findViewById(R.id.iv_back)
