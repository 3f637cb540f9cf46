/*
 * Resolves a pending WebView certificate error from a two-button dialog: positive dismisses it and
 * proceeds with the load, negative dismisses it and cancels.
 */
package com.alreza.discovery.ui.web

import android.webkit.SslErrorHandler

import com.alreza.common.dialog.DialogBuilder

class SslWarningCallback(private val handler: SslErrorHandler) : DialogBuilder.DialogClickListener {

    override fun onPositiveClick(dialog: DialogBuilder) {
        dialog.dismiss()
        handler.proceed()
    }

    override fun onNegativeClick(dialog: DialogBuilder) {
        dialog.dismiss()
        handler.cancel()
    }
}
