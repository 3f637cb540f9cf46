// Stand-in for the retired Kotlin Android Extensions: the views of layout xj_activity_login_account, looked up by id.
package kotlinx.android.synthetic.main.xj_activity_login_account

import android.app.Activity
import com.alreza.xiaojian.R

val Activity.et_phone: android.widget.EditText get() = findViewById(R.id.et_phone)
val Activity.et_pwd: android.widget.EditText get() = findViewById(R.id.et_pwd)
val Activity.tv_reg: android.widget.TextView get() = findViewById(R.id.tv_reg)
val Activity.tv_forget: android.widget.TextView get() = findViewById(R.id.tv_forget)
val Activity.tv_login: android.widget.TextView get() = findViewById(R.id.tv_login)
val Activity.tv_pro: android.widget.TextView get() = findViewById(R.id.tv_pro)
