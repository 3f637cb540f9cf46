package com.alreza.discovery.ui.findlost.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.alreza.discovery.R

/** Chooses male (1) or female (0); the current choice is marked, and choosing closes the dialog. */
class SexDialog(context: Context) {

    interface OnSexSelectedListener {
        fun onSexSelected(i: Int)
    }

    private val dialog = Dialog(context)
    private var listener: OnSexSelectedListener? = null

    init {
        dialog.setContentView(R.layout.dialog_lost_sex)
        dialog.findViewById<TextView>(R.id.tv_male).setOnClickListener { select(1) }
        dialog.findViewById<TextView>(R.id.tv_female).setOnClickListener { select(0) }
    }

    private fun select(sex: Int) {
        listener?.onSexSelected(sex)
        dialog.dismiss()
    }

    fun setSex(sex: Int) {
        dialog.findViewById<TextView>(R.id.tv_male).isSelected = sex == 1
        dialog.findViewById<TextView>(R.id.tv_female).isSelected = sex == 0
    }

    fun setOnSexSelectedListener(listener: OnSexSelectedListener) {
        this.listener = listener
    }

    fun getDialog(): Dialog = dialog
}
