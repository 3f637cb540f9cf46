/*
 * Shows a first-run guide as a horizontal RecyclerView of three full-screen images, and a
 * PagerSnapHelper settles it on one page at a time. The login button appears only while the last
 * page is showing. Both the scroll listener, through getCurrentPosition, and onBindViewHolder set
 * whether it is visible. Tapping the button records that the guide has been seen and opens the
 * login screen that matches the login mode. The adapter reads the activity's images list directly,
 * so the list's order is the page order.
 */
package com.alreza.xiaojian.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.alreza.common.base.BaseMeActivity
import com.alreza.common.manager.DataManager
import com.alreza.common.utils.AppUtils
import com.alreza.xiaojian.R

import kotlinx.android.synthetic.main.xj_activity_guide.*

class GuideActivity : BaseMeActivity() {


    override fun onFunctionClick() {

    }

    private val images = ArrayList<Int>()
    private lateinit var adapter: GuideAdapter
    // Used by getCurrentPosition, so it must be attached in onCreate before any scroll happens.
    private lateinit var pagerSnapHelper: PagerSnapHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.xj_activity_guide)
        // The order added here is the order of the pages. The adapter is created after the list is
        // filled, so the first layout sees all three.
        images.add(R.drawable.xj_icon_guide_0)
        images.add(R.drawable.xj_icon_guide_1)
        images.add(R.drawable.xj_icon_guide_2)
        var layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        recyclerview.setLayoutManager(layoutManager)
        pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(recyclerview)
        adapter = GuideAdapter()
        recyclerview.setAdapter(adapter)
        // Runs on every scroll step, so the button is re-checked while the pages move.
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The login button is only shown on the last page
                var currentPosition = getCurrentPosition(recyclerView.getLayoutManager())
                // A position of -1, meaning no snapped view, is never the last index, so the
                // button stays hidden.
                tv_login.setVisibility(if (currentPosition == images.size - 1) View.VISIBLE else View.GONE)
            }
        })

        tv_login.setOnClickListener {
            // Login type 0 opens LoginActivity and any other value opens LoginAccountActivity. The
            // guide is finished so Back does not return to it, and marked as seen so later starts skip it.
            DataManager.getInstance(this).setFirstLaunchFlag("1")
            startActivity(Intent(this@GuideActivity, if (AppUtils.getLoginMode() == 0) LoginActivity::class.java else LoginAccountActivity::class.java))
            finish()
        }
    }

    // Returns the adapter position of the view the snap helper would settle on. It returns -1 when
    // there is no layout manager or no view to snap to.
    fun getCurrentPosition(layoutManager: RecyclerView.LayoutManager?): Int {
        if(layoutManager==null){
            return -1
        }
        pagerSnapHelper.findSnapView(layoutManager)?.let {
            return layoutManager.getPosition(it)
        }
        return -1
    }


    private inner class GuideAdapter : RecyclerView.Adapter<ImageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val view = LayoutInflater.from(this@GuideActivity).inflate(R.layout.xj_item_image, parent, false)
            return ImageViewHolder(view)
        }

        override fun getItemCount(): Int {
            return images.size
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            holder.itemView.findViewById<ImageView>(R.id.iv_img).setBackground(resources.getDrawable(images[position]))
            // Any bind sets the button from that item's position. When the last page is bound, the
            // button shows, and the scroll listener then corrects it from the page that is
            // actually snapped.
            findViewById<TextView>(R.id.tv_login).setVisibility(if (position == images.size - 1) View.VISIBLE else View.GONE)

        }

    }

    // The holder keeps no view references, so the ImageView is looked up again on each bind.
    private class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }
}
