package com.alreza.discovery.widget

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import com.alreza.common.group.ImageController
import com.alreza.common.utils.AppUtils

/** One picture of a lost-person notice in its detail screen; its tag is the picture's address. */
class LostImageView(context: Context) : ImageView(context) {

    init {
        val size = AppUtils.dp2px(context, 80f)
        layoutParams = LinearLayout.LayoutParams(size, size).apply { rightMargin = AppUtils.dp2px(context, 8f) }
        scaleType = ScaleType.CENTER_CROP
    }

    fun setLostImage(url: String) {
        tag = url
        ImageController.getInstance(context).loadImage(url, this)
    }
}
