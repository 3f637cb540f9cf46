package com.alreza.discovery.ui.findlost.dialog

import android.app.Dialog
import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.alreza.discovery.R

/** Asks for one line of text under a title; confirming hands the text to the listener. */
class InputDialog(context: Context) {

    interface OnConfirmListener {
        fun onConfirm(text: String)
    }

    private val dialog = Dialog(context)
    private var listener: OnConfirmListener? = null

    init {
        dialog.setContentView(R.layout.dialog_lost_input)
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            listener?.onConfirm(getEditText()!!.text.toString().trim())
        }
    }

    fun getDialog(): Dialog = dialog

    fun getEditText(): EditText? = dialog.findViewById(R.id.et_input)

    fun getTitleView(): TextView? = dialog.findViewById(R.id.tv_title)

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }
}
