/*
 * A single-field text editor launched for a result: start packs title, hint and initial value into
 * extras, initViews copies them into the views, and the save button returns the edited text under
 * the "value" extra with RESULT_OK. The back button finishes without setting a result, so the
 * caller sees a canceled result. Save stays enabled only while the field holds text.
 */
package com.alreza.common.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.alreza.common.R
import com.alreza.common.base.BaseMeActivity
import kotlinx.android.synthetic.main.activity_common_edit_input.*

class EditInputActivity: BaseMeActivity() {

    private var title: String? = ""
    private var hint: String? = ""
    private var value: String? = ""

    companion object {

        /**
         * requestCode is passed through so the caller can match this editor's reply in its
         * onActivityResult.
         */
        fun start(act: Activity, title: String, hint: String, value: String, requestCode: Int) {
            val intent = Intent(act, EditInputActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("hint", hint)
                    .putExtra("value", value)
            act.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_edit_input)

        initViews()
    }

    private fun initViews() {
        // getStringExtra can return null when an extra is absent, which is why these fields are
        // nullable.
        title = intent.getStringExtra("title")
        hint = intent.getStringExtra("hint")
        value = intent.getStringExtra("value")
        // The watcher is registered before setText below, so loading the initial value already
        // runs it and sets the save button's starting state; an empty value leaves save disabled.
        et_content.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val input = et_content.text.toString()
                if (!TextUtils.isEmpty(input)) {
                    setSaveEnabled(true)
                } else {
                    setSaveEnabled(false)
                }
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        tv_title.text = title
        et_content.hint = hint
        et_content.setText(value)

        tv_save.setOnClickListener {
            saveAndFinish()
        }

        ib_back.setOnClickListener { finish() }

    }

    private fun setSaveEnabled(value: Boolean) {
        tv_save.isClickable = value
        tv_save.isEnabled = value
    }

    override fun onFunctionClick() {}

    private fun saveAndFinish() {
        var intent = Intent()
        // Uses the same "value" key as the input extra, so the caller reads the result under that
        // name.
        intent.putExtra("value", et_content.text.toString())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


}
