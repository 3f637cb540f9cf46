/*
 * Shows and edits one device's contact list, which the server stores as three comma-joined strings
 * of numbers, names and images. The activity reads the device id and list type from its launch
 * intent, fetches the list from the endpoint for that type, and splits it into DevicePhoneModel
 * rows held in listPhone, which PhoneListAdapter renders. Adds and edits come back through
 * onActivityResult and deletes go through an options dialog; each accepted change sets
 * dataChanged, so leaving the screen prompts to save first. Saving joins listPhone back into the
 * three strings and posts them to the endpoint matching the type.
 */
package com.alreza.device.ui.function.phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.koushikdutta.async.future.SimpleFuture
import com.koushikdutta.async.http.AsyncHttpResponse
import com.umeng.analytics.MobclickAgent
import com.alreza.common.group.ImageController
import com.alreza.common.base.BaseApplication
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.dialog.ActionDialog
import com.alreza.common.dialog.DialogBuilder
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.AppUtils
import com.alreza.common.utils.ToastUtils
import com.alreza.device.R
import com.alreza.device.controller.DeviceController
import com.alreza.device.model.DevicePhone10Model
import com.alreza.device.model.DevicePhone50Model
import com.alreza.device.model.DevicePhoneGroupModel
import com.alreza.device.model.DevicePhoneModel

import kotlinx.android.synthetic.main.activity_device_phone_list_new.*
import kotlinx.android.synthetic.main.item_device_phone_list_new.view.*

class DevicePhoneListActivity : BaseMeActivity() {
    private lateinit var imageController: ImageController
    private lateinit var mDeviceController: DeviceController
    private lateinit var adapter : PhoneListAdapter
    // A value of 0 selects the 50-contact fetch and save calls and a cap of 50; any other value
    // selects the 10-contact calls and a cap of 10.
    private var listType : Int = 0
    // getStringExtra may return null. initViews closes the activity when this is empty, and the
    // later deviceId!! uses depend on that early exit.
    private var deviceId : String? = ""
    // Set true by a local add, edit or delete. It is cleared by a save that reports status 0, or
    // by a save failure with status code 100. While it is true, both back paths go through
    // confirmExit.
    private var dataChanged : Boolean = false
    // The adapter reads only this list. Its order is the order in which rows are joined and saved.
    private val listPhone : ArrayList<DevicePhoneModel> = ArrayList()
    companion object {
        // Request code passed to DevicePhoneEditActivity when adding. onActivityResult uses it to
        // choose the add branch.
        val requestAdd = 0
        // Request code for editing an existing row. It selects the edit branch in
        // onActivityResult.
        var requestEdit = 1
        // Built-in avatars. bindItem maps a one-character image value n to entry n-1, so "1" shows
        // the first drawable.
        var imageList = arrayListOf<Int>(R.drawable.icon_device_phone_image_baba,R.drawable.icon_device_phone_image_mama,
            R.drawable.icon_device_phone_image_jeijei,R.drawable.icon_device_phone_image_yieyie,R.drawable.icon_device_phone_image_nainai,
            R.drawable.icon_device_phone_image_gg,R.drawable.icon_device_phone_image_waig,R.drawable.icon_device_phone_image_waip,
            R.drawable.icon_device_phone_image_teacher)
        @JvmStatic
        fun getImageResIds(): ArrayList<Int> = imageList
        @JvmStatic
        fun startActivity(act: Context,deviceId:String,listType:Int){
            // initViews reads the "deviceId" and "type" extras put here.
            act.startActivity(Intent(act, DevicePhoneListActivity::class.java)
                .putExtra("deviceId",deviceId).putExtra("type",listType))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates the screen into the base class's container and attaches it there.
        LayoutInflater.from(this).inflate(R.layout.activity_device_phone_list_new, container, true)
        initViews()
    }

    private fun initViews() {
        imageController = ImageController.getInstance(this)
        mDeviceController = DeviceController.getInstance(this)
        deviceId = intent.getStringExtra("deviceId")
        listType = intent.getIntExtra("type",0)
        // Without a device id nothing can be loaded or saved, so the activity finishes before any
        // views are set up.
        if (TextUtils.isEmpty(deviceId)) {
            finish()
            return
        }
        // Turns the title bar's function text into an orange Save button, vertically centred and
        // 15dp from the right edge.
        titleView.setText(R.string.device_txt_phone_contacts)
        tvFunction.text = getString(R.string.common_ctrl_save)
        tvFunction.setTextSize(13f)
        tvFunction.background = resources.getDrawable(R.drawable.bg_orange_cor_5)
        tvFunction.setTextColor(resources.getColor(R.color.white))
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.rightMargin = AppUtils.dp2px(this,15f)
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        val padding = AppUtils.dp2px(this,9f)
        val padding2 = AppUtils.dp2px(this,5f)
        tvFunction.layoutParams = lp
        tvFunction.setPadding(padding,padding2,padding,padding2)
        tvFunction.visibility = View.VISIBLE

        adapter = PhoneListAdapter()
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.adapter = adapter

        // Opens the edit screen in add mode. Its result reaches the requestAdd branch of
        // onActivityResult.
        tv_add.setOnClickListener {
            if (!TextUtils.isEmpty(deviceId)){
                DevicePhoneEditActivity.startEdit(this,deviceId!!,requestAdd)
            }
        }

        // The on-screen back button follows the same rule as the hardware back key in onKeyDown.
        ll_back.setOnClickListener {
            if (dataChanged){
                confirmExit()
            }else{
                finish()
            }
        }

        fetchPhoneList(deviceId!!)
    }

    // Merges a row added or edited on the edit screen into listPhone without reloading from the
    // server. Only results with RESULT_OK are handled.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == requestAdd){
                val newPhone : DevicePhoneModel? = data?.getSerializableExtra("new") as? DevicePhoneModel
                if (newPhone != null){
                    dataChanged = true
                    listPhone.add(newPhone)
                    // The new row was appended, so its index is the last one.
                    adapter.notifyItemInserted(listPhone.size - 1)
                    setEmptyState(false)
                    // Adding may reach the cap, which hides the add button.
                    showAddWhileRoom()
                }
            }else if (requestCode == requestEdit){
                // Rows have no id, so the edited row is found by matching all three old fields. If
                // several rows are identical, the first one is updated.
                val oldPhone : DevicePhoneModel? = data?.getSerializableExtra("old") as? DevicePhoneModel
                val newPhone : DevicePhoneModel? = data?.getSerializableExtra("new") as? DevicePhoneModel
                if (oldPhone != null && newPhone != null){
                    var position: Int = -1
                    for ((index, phone) in listPhone.withIndex()){
                        if (phone.image == oldPhone.image && phone.name == oldPhone.name && phone.phoneNum == oldPhone.phoneNum){
                            position = index
                            break
                        }
                    }
                    // If no row matches the old values, the result is dropped and dataChanged is
                    // left as it was.
                    if (position > -1){
                        dataChanged = true
                        // The fields are copied into the existing row object, so the listener that
                        // bindItem set on that row still refers to it.
                        listPhone[position].phoneNum = newPhone.phoneNum
                        listPhone[position].name = newPhone.name
                        listPhone[position].image = newPhone.image
                        adapter.notifyItemChanged(position)
                        setEmptyState(false)
                    }
                }
            }
        }
    }

    // Both branches hide the progress indicator when the call returns. A success with a non-zero
    // code leaves the list unchanged and shows no message, while a failure shows the server error.
    private fun fetchPhoneList(deviceId: String) {
        showProgress(true)
        val request : SimpleFuture<*> = if (listType == 0){
            mDeviceController.getPhoneBook50(deviceId, object : ResponseCallback<DevicePhone50Model>() {
                override fun onSuccess(
                    e: Exception?,
                    response: AsyncHttpResponse?,
                    code: Int,
                    bean: DevicePhone50Model?,
                    apiController: String?,
                    apiAction: String?
                ) {
                    showProgress(false)
                    if (code == 0){
                        loadPhones(bean)
                    }
                }

                override fun onFailure(
                    e: Exception?,
                    response: AsyncHttpResponse?,
                    code: Int,
                    err: String?,
                    apiController: String?,
                    apiAction: String?
                ) {
                    showProgress(false)
                    ToastUtils.showError(this@DevicePhoneListActivity, err)
                }
            })
        }else{
            mDeviceController.getPhoneBook10(deviceId, object : ResponseCallback<DevicePhone10Model>() {
                override fun onSuccess(
                    e: Exception?,
                    response: AsyncHttpResponse?,
                    code: Int,
                    bean: DevicePhone10Model?,
                    apiController: String?,
                    apiAction: String?
                ) {
                    showProgress(false)
                    if (code == 0){
                        loadPhones(bean)
                    }
                }

                override fun onFailure(
                    e: Exception?,
                    response: AsyncHttpResponse?,
                    code: Int,
                    err: String?,
                    apiController: String?,
                    apiAction: String?
                ) {
                    showProgress(false)
                    ToastUtils.showError(this@DevicePhoneListActivity, err)
                }
            })
        }
        // The request is added to pendingRequests together with the activity's other requests.
        pendingRequests.add(request)
    }

    // Rebuilds listPhone from the three parallel strings by index. Example: phoneStr "111,222",
    // nameStr "A", imageStr "" gives rows (111, A, "") and (222, "", "0"). The missing name and
    // image at index 1 throw, and the catch blocks fill in the defaults.
    private fun loadPhones(bean: DevicePhoneGroupModel?) {
        listPhone.clear()
        val allImage = bean?.imageStr
        val allPhone = bean?.phoneStr
        val allName = bean?.nameStr
        val phones = allPhone?.split(",")
        val names = allName?.split(",")
        val imgs = allImage?.split(",")

        // Splitting an empty string yields one empty element, so [""] is treated as an empty list,
        // the same as a null string.
        if (phones == null || phones.isEmpty() || (phones.size == 1 && TextUtils.isEmpty(phones[0]))){
            setEmptyState(true)
        }else{
            setEmptyState(false)
            val size = phones.size
            for (i in 0 until size){
                val p = DevicePhoneModel()
                val num = phones[i]
                // A blank entry, as in "111,,222", still adds a row, but that row keeps
                // DevicePhoneModel's default fields.
                if (!TextUtils.isEmpty(num)){
                    p.phoneNum = num
                    try{
                        // Catches both a null names list and a names list shorter than the phones
                        // list.
                        p.name = names!![i]
                    }catch (e : Exception){
                        p.name = ""
                    }
                    try{
                        p.image = imgs!![i]
                    }catch (e : Exception){
                        p.image = "0"
                    }
                }
                listPhone.add(p)

                // The check runs on every loop pass, so the last pass decides.
                showAddWhileRoom()
            }
            // The whole list was replaced, so the adapter is refreshed in full.
            adapter.notifyDataSetChanged()
        }
    }

    // Consumes the back key while there are unsaved changes, so the save prompt appears instead of
    // the activity closing.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && dataChanged){
            confirmExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // Type 0 allows 50 contacts and other types 10. The add button is hidden once the cap is
    // reached.
    private fun showAddWhileRoom() {
        // With listType 1 and 10 rows, 10 >= 10 hides the button. Deleting one row leaves 9 and
        // shows it again.
        tv_add.visibility = if (listPhone.size >= if (listType == 0) 50 else 10) View.GONE else View.VISIBLE
    }

    // Switches between the empty placeholder and the list. The background is white when empty and
    // light grey behind the list.
    private fun setEmptyState(empty : Boolean){
        if (empty){
            ll_empty.visibility = View.VISIBLE
            recyclerview.visibility = View.GONE
            ll_root.setBackgroundColor(resources.getColor(R.color.white))
        }else{
            ll_empty.visibility = View.GONE
            recyclerview.visibility = View.VISIBLE
            ll_root.setBackgroundColor(Color.parseColor("#fff2f3f4"))
        }
    }

    // Renders listPhone directly. Every change to that list must be followed by a notify call.
    inner class PhoneListAdapter : RecyclerView.Adapter<PhoneViewHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhoneViewHolder {
            return inflateItem(parent,viewType)
        }

        override fun onBindViewHolder(holder: PhoneViewHolder, position: Int) {
            bindItem(holder,position)
        }

        private fun inflateItem(parent: ViewGroup, i: Int): PhoneViewHolder {
            // attachToRoot is false because RecyclerView attaches item views itself.
            val root = LayoutInflater.from(this@DevicePhoneListActivity).inflate(R.layout.item_device_phone_list_new,parent,false)
            return PhoneViewHolder(root)
        }

        override fun getItemCount(): Int {
            return listPhone.size
        }

        /**
         * Fills one row's name, number and avatar, and sets its options button.
         */
        private fun bindItem(holder: PhoneViewHolder, i: Int) {
            val phone = listPhone[i]
            holder.itemView.tv_name.text = phone.name
            holder.itemView.tv_num.text = phone.phoneNum

            // Empty or "0" means no avatar is set, and "0" is also the value loadPhones uses when
            // an image is missing.
            if (TextUtils.isEmpty(phone.image) || phone.image == "0"){
                holder.itemView.iv_img.setImageResource(R.drawable.icon_device_default_img)
            }else{
                val img = phone.image
                // a single character is the number of a built-in avatar, anything longer is an image address
                if (img != null && img.length == 1){
                    // Example: "3" gives index 2, which is the third built-in drawable.
                    val index = img.toInt() - 1
                    // An index past the end of imageList falls back to the first avatar.
                    val imageNum = if (index >= imageList.size) 0 else index
                    holder.itemView.iv_img.setImageResource(imageList[imageNum])
                }else{
                    val imgUrl = phone.image
                    imageController.loadImage(imgUrl,holder.itemView.iv_img)
                }
            }

            // The listener captures this row's model object, so the edit and delete actions find
            // it by its values rather than by its adapter position.
            holder.itemView.iv_more.setOnClickListener {
                showPhoneOptions(phone)
            }
        }

    }

    // The item order fixes the positions the listener checks: Edit is 0 and Delete is 1.
    private fun showPhoneOptions(phone: DevicePhoneModel) {
        val dialog = ActionDialog(this)
        dialog.setTitleText("${phone.name}\n${phone.phoneNum}")
        dialog.addItem(getString(R.string.common_ctrl_edit))
        dialog.addItem(getString(R.string.ctrl_delete), true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelText(getString(R.string.ctrl_cancel))
        dialog.setOnActionListener(object : ActionDialog.ActionDialogListener {
            override fun onItemClick(dialog: ActionDialog?, item: ActionDialog.ActionItem?, position: Int) {
                dialog?.dismiss()
                when(position){
                    // The row is passed to the edit screen so that it can return it as the "old"
                    // extra for matching.
                    0 -> DevicePhoneEditActivity.startEditWithModel(this@DevicePhoneListActivity,deviceId!!,phone,requestEdit)
                    1 -> confirmDelete(phone)
                    else -> {}
                }
            }

            override fun onCancel(dialog: ActionDialog?) {
                dialog?.dismiss()
            }
        })
        dialog.show()
    }

    // The row is removed only after the positive button is pressed.
    private fun confirmDelete(phone: DevicePhoneModel) {
        DialogBuilder(this).let {
            it.setTitle(getString(R.string.tips)).setMessage(getString(R.string.device_tip_del_phone_num))
                .setNegativeText(getString(R.string.ctrl_cancel)).setPositiveText(getString(R.string.ctrl_ok))
                .setOnDialogClickListener(object : DialogBuilder.DialogClickListener{
                    override fun onPositiveClick(dialog: DialogBuilder?) {
                        dialog?.dismiss()
                        removePhone(phone)
                    }

                    override fun onNegativeClick(dialog: DialogBuilder?) {
                        dialog?.dismiss()
                    }
                })
            it.create().show()
        }
    }

    // Removes the row locally only; the server keeps it until the list is saved. Matching uses the
    // same three-field comparison as editing, so the first identical row is removed.
    private fun removePhone(p: DevicePhoneModel?) {
        var position = -1
        for ((index,phone) in listPhone.withIndex()){
            if (phone.image == p!!.image && phone.name == p.name && phone.phoneNum == p.phoneNum){
                position = index
                break
            }
        }
        if (position == -1){
            return
        }
        listPhone.removeAt(position)
        adapter.notifyItemRemoved(position)
        // Removing the last row switches to the empty placeholder.
        if (listPhone.isEmpty()){
            setEmptyState(true)
        }
        showAddWhileRoom()
        dataChanged = true
    }

    // The dialog cannot be cancelled, so the user must choose. Choosing Save keeps the screen
    // open, and only Don't Save finishes it.
    private fun confirmExit() {
        DialogBuilder(this).let {
            it.setTitle(getString(R.string.tips)).setMessage(getString(R.string.device_tip_save_phone_num))
                .setPositiveText(getString(R.string.common_ctrl_save)).setNegativeText(getString(R.string.common_ctrl_not_save)).setCancelable(false)
                .setOnDialogClickListener(object : DialogBuilder.DialogClickListener{
                    override fun onPositiveClick(dialog: DialogBuilder?) {
                        dialog?.dismiss()
                        saveAllPhones()
                    }

                    override fun onNegativeClick(dialog: DialogBuilder?) {
                        dialog?.dismiss()
                        finish()
                    }
                })
            it.create().show()
        }
    }

    // Joins the rows into three parallel strings. Example: rows (111, A, 1) and (222, B, 0) become
    // "111,222", "A,B" and "1,0", the format loadPhones splits.
    private fun saveAllPhones() {
        showProgress(false,true,"")
        val strSL : StringBuilder = StringBuilder()
        val strNL : StringBuilder = StringBuilder()
        val strIL : StringBuilder = StringBuilder()

        val size = listPhone.size
        for ((index,phone) in listPhone.withIndex()){
            strSL.append(phone.phoneNum)
            strNL.append(phone.name)
            strIL.append(phone.image)
            // A comma goes after every row except the last, so the strings have no trailing
            // separator.
            if (index < size-1){
                strSL.append(",")
                strNL.append(",")
                strIL.append(",")
            }
        }

        // The save endpoint must match the one the list was fetched from.
        if (listType == 0){
            saveContacts(strSL.toString(),strNL.toString(),strIL.toString())
        }else{
            saveContactsLegacy(strSL.toString(),strNL.toString(),strIL.toString())
        }

    }

    // Posts the joined strings to the 50-contact endpoint. Status 0 counts as saved; any other
    // status shows a failure message and keeps dataChanged set.
    private fun saveContacts(allPhoneNum: String, allName: String, allImage: String) {
        DeviceController.getInstance(this).savePhoneBook50(deviceId!!, allPhoneNum, allName, allImage,object : ResponseCallback<String>(){
            override fun onSuccess(
                ex: Exception?,
                result: AsyncHttpResponse?,
                status: Int,
                datas: String?,
                apiController: String?,
                apiAction: String?
            ) {
                showProgress(false)
                if (status == 0){
                    dataChanged = false
                    ToastUtils.show(this@DevicePhoneListActivity,getString(R.string.tip_ctrl_ok))
                    MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_SETTING_CONTACTS_SUS")
                }else{
                    ToastUtils.show(this@DevicePhoneListActivity,getString(R.string.tip_ctrl_no))
                }
            }

            override fun onFailure(
                exception: Exception?,
                result: AsyncHttpResponse?,
                statusCode: Int,
                err: String?,
                apiController: String?,
                apiAction: String?
            ) {
                // A failure with status code 100 still clears dataChanged, so leaving afterwards
                // does not prompt again.
                if (statusCode == 100){
                    dataChanged = false
                }
                showProgress(false)
                ToastUtils.show(this@DevicePhoneListActivity,err)
            }

        })
    }

    // Same handling as saveContacts, but for the 10-contact endpoint used when listType is not 0.
    private fun saveContactsLegacy(allPhoneNum: String, allName: String, allImage: String) {
        mDeviceController.savePhoneBook10(deviceId!!, allPhoneNum,allName, allImage,object : ResponseCallback<String>(){
            override fun onSuccess(
                ex: Exception?,
                result: AsyncHttpResponse?,
                status: Int,
                datas: String?,
                apiController: String,
                apiAction: String
            ) {
            showProgress(false)
            if (status == 0){
                dataChanged = false
                ToastUtils.show(this@DevicePhoneListActivity,getString(R.string.tip_ctrl_ok))
                MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_SETTING_CONTACTS_SUS")
            }else{
                ToastUtils.show(this@DevicePhoneListActivity,getString(R.string.tip_ctrl_no))
            }
        }

            override fun onFailure(
                exception: Exception?,
                result: AsyncHttpResponse?,
                statusCode: Int,
                err: String,
                apiController: String,
                apiAction: String
            ) {
                // As in saveContacts, status code 100 clears the unsaved flag even though the call
                // failed.
                if (statusCode == 100){
                    dataChanged = false
                }
            showProgress(false)
            ToastUtils.show(this@DevicePhoneListActivity,err)
        }

        })
    }

    // The Save button in the title bar saves straight away, without a confirmation dialog.
    override fun onFunctionClick() {
        saveAllPhones()
    }

    // Holds no view references; bindItem finds the row's views through synthetic lookups on
    // itemView.
    class PhoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
