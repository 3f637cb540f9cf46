package com.alreza.map.ui

import android.view.View

/** Does nothing; set on a view so that clicks on it are consumed. */
internal object NoOpClickListener : View.OnClickListener {
    /**
     * Setting any listener makes the view clickable, so touches stop here.
     */
    override fun onClick(view: View) = Unit
}
