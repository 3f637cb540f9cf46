/*
 * Shows a fixed grid of nine contact avatars and returns the tapped one to the caller. onCreate
 * inflates the layout into the base container. initViews builds the list before it attaches a
 * three-column GridLayoutManager and the adapter, so all nine items are there at the first layout.
 * The inner adapter reads the activity's list directly, and a tap puts the chosen model into the
 * result intent and closes the screen.
 */
package com.alreza.device.ui.function.phone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alreza.common.base.BaseMeActivity
import com.alreza.device.R
import java.io.Serializable

class DevicePhoneImageActivity : BaseMeActivity() {
    private var phoneImageList=ArrayList<PhoneImageModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutInflater.from(this).inflate(R.layout.activity_device_phone_image_choose, container, true)

        initViews()
    }

    private fun initViews() {
        fillImageList()
        titleView.text=getString(R.string.device_txt_phone_edit_choose_name)
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager=GridLayoutManager(this,3)
        findViewById<RecyclerView>(R.id.recyclerview).adapter=PhoneImageAdapter()
    }

    override fun onFunctionClick() {
    }

    private fun fillImageList() {
        // Cleared first so that a repeated call does not add a second set of nine.
        phoneImageList.clear()
        // imageType runs from "1" to "9" in this order, and tag is empty for each entry. The
        // drawable and the localized name travel with the model to the caller.
        phoneImageList.add(PhoneImageModel(R.drawable.icon_device_phone_image_baba,getString(R.string.device_txt_phone_name_baba),"1",""))
        phoneImageList.add(PhoneImageModel(R.drawable.icon_device_phone_image_mama,getString(R.string.device_txt_phone_name_mama),"2",""))
        phoneImageList.add(PhoneImageModel(R.drawable.icon_device_phone_image_jeijei,getString(R.string.device_txt_phone_name_jiejie),"3",""))
        phoneImageList.add(PhoneImageModel(R.drawable.icon_device_phone_image_yieyie,getString(R.string.device_txt_phone_name_yeye),"4",""))
        phoneImageList.add(PhoneImageModel(R.drawable.icon_device_phone_image_nainai,getString(R.string.device_txt_phone_name_nainai),"5",""))
        phoneImageList.add(PhoneImageModel(R.drawable.icon_device_phone_image_gg,getString(R.string.device_txt_phone_name_gege),"6",""))
        phoneImageList.add(PhoneImageModel(R.drawable.icon_device_phone_image_waig,getString(R.string.device_txt_phone_name_waig),"7",""))
        phoneImageList.add(PhoneImageModel(R.drawable.icon_device_phone_image_waip,getString(R.string.device_txt_phone_name_waip),"8",""))
        phoneImageList.add(PhoneImageModel(R.drawable.icon_device_phone_image_teacher,getString(R.string.device_txt_phone_name_teacher),"9",""))

    }

    companion object {
        /**
         * Started for a result, so the caller gets the requestCode back in onActivityResult.
         * Leaving with Back sets no result, so the caller gets RESULT_CANCELED and no data extra.
         */
        fun launch(act: Activity, requestCode: Int) {
            val intent = Intent(act, DevicePhoneImageActivity::class.java)
            act.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Serializable so that the whole object can travel as the "data" extra of the result intent.
     */
    class PhoneImageModel(var image:Int,var name:String,var imageType:String,var tag:String) : Serializable

    /**
     * Holds no view references, so onBindViewHolder looks up iv_img and tv_name again on every
     * bind.
     */
    class ImageViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView)
    inner class PhoneImageAdapter : RecyclerView.Adapter<ImageViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val view = LayoutInflater.from(this@DevicePhoneImageActivity).inflate(R.layout.item_device_phone_image, parent, false)
            return ImageViewHolder(view)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            val model = phoneImageList[position]
            holder.itemView.findViewById<ImageView>(R.id.iv_img).setImageResource(model.image)
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = model.name
            // 点击后把选中的头像返回给调用方
            holder.itemView.setOnClickListener {
                val intent = Intent()
                intent.putExtra("data",model)
                // RESULT_OK, with the model under the key "data", is what the caller receives when
                // an avatar is picked.
                setResult(RESULT_OK,intent)
                finish()
            }
        }

        /**
         * This is nine after fillImageList, and the position in onBindViewHolder indexes this same
         * list.
         */
        override fun getItemCount(): Int {
            return phoneImageList.size
        }
    }
}
