// Stand-in for the retired Kotlin Android Extensions: the views of layout fragment_select in a fragment, looked up by
// id in its view (null once the view is gone).
package kotlinx.android.synthetic.main.fragment_select

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alreza.xiaojian.R

val Fragment.ll_select_root get() = FragmentSelectViews.find<LinearLayout>(this, R.id.ll_select_root)
val Fragment.iv_pro get() = FragmentSelectViews.find<ImageView>(this, R.id.iv_pro)
val Fragment.iv_next get() = FragmentSelectViews.find<ImageView>(this, R.id.iv_next)
val Fragment.iv_close get() = FragmentSelectViews.find<ImageView>(this, R.id.iv_close)
val Fragment.tv_group_name get() = FragmentSelectViews.find<TextView>(this, R.id.tv_group_name)
val Fragment.list_view get() = FragmentSelectViews.find<ListView>(this, R.id.list_view)
