// Stand-in for the retired Kotlin Android Extensions: the views of layout activity_main_fun_blelost_list, looked up by id.
package kotlinx.android.synthetic.main.activity_main_fun_blelost_list

import android.app.Activity
import com.alreza.main.R

val Activity.ib_back: android.view.View get() = findViewById(R.id.ib_back)
val Activity.tv_title_center: android.widget.TextView get() = findViewById(R.id.tv_title_center)
val Activity.tv_function: android.widget.TextView get() = findViewById(R.id.tv_function)
val Activity.sv_all: android.widget.CompoundButton get() = findViewById(R.id.sv_all)
val Activity.view_open: android.view.View get() = findViewById(R.id.view_open)
val Activity.view_list: android.view.View get() = findViewById(R.id.view_list)
val Activity.tv_open: android.view.View get() = findViewById(R.id.tv_open)
val Activity.loadView: android.view.View get() = findViewById(R.id.loadView)
val Activity.tv_save_label: android.view.View get() = findViewById(R.id.tv_save_label)
val Activity.rv_my: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rv_my)
val Activity.ll_scan_list: android.view.View get() = findViewById(R.id.ll_scan_list)
val Activity.rv_other: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rv_other)
val Activity.tv_scan_tip: android.view.View get() = findViewById(R.id.tv_scan_tip)
