package com.alreza.discovery.widget

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.alreza.discovery.R

/** An uploaded picture of the notice being written, with its delete button; its tag is the picture's id. */
class LostPicView(context: Context) : FrameLayout(context) {

    interface OnFunctionClickListener {
        fun onDelClick(view: View)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_lost_pic, this, true)
    }

    fun setImage(bitmap: Bitmap?, picId: String) {
        findViewById<ImageView>(R.id.iv_pic).setImageBitmap(bitmap)
        tag = picId
    }

    fun setFunctionOnclick(listener: OnFunctionClickListener) {
        findViewById<View>(R.id.iv_del).setOnClickListener { listener.onDelClick(this) }
    }
}
