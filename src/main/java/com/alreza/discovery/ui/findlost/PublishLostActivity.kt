/*
 * Collects a lost-person report through dialogs and date pickers, stores each answer in a nullable
 * field, and sends everything through LostController when the publish button is tapped. Pictures
 * follow their own path. A picked image goes to onActivityResult, then go2CropImage launches a 3:4
 * crop into cropFile. The crop result is decoded, compressed and uploaded on a worker thread. Each
 * returned ImgID is added to picIds and shown as a LostPicView thumbnail, and onDelClick removes
 * it again. publish checks every field, joins picIds with commas and submits. Because go2CropImage
 * assigns cropFile, it must run before a crop result is read.
 */
package com.alreza.discovery.ui.findlost

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.koushikdutta.async.http.AsyncHttpResponse
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.AppUtils
import com.alreza.common.utils.FileUtils
import com.alreza.common.utils.LogUtils
import com.alreza.common.utils.ToastUtils
import com.alreza.common.widget.datePicker.CustomDatePicker
import com.alreza.discovery.R
import com.alreza.discovery.controller.LostController
import com.alreza.discovery.ui.findlost.dialog.InputDialog
import com.alreza.discovery.ui.findlost.dialog.SexDialog
import com.alreza.discovery.widget.LostPicView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject

/**
 * Registers as each thumbnail's OnFunctionClickListener, so delete taps on uploaded pictures come
 * back to onDelClick here.
 */
class PublishLostActivity : BaseMeActivity(), LostPicView.OnFunctionClickListener {

    /**
     * Assigned in onCreate before any click handler can run, and shared by publish and the image
     * upload.
     */
    private lateinit var lostController: LostController

    /**
     * These text fields stay null until the matching dialog or picker confirms a value, and
     * publish rejects any that are null or empty.
     */
    private var name: String? = null
    private var birthday: String? = null
    private var address: String? = null
    private var lostTime: String? = null
    private var contactPerson: String? = null
    private var phone: String? = null
    private var detail: String? = null
    /**
     * Both files are lateinit. cropFile is assigned in go2CropImage, which always runs before the
     * crop activity is launched, so the crop-result branch can read it.
     */
    private lateinit var galleryFile: File
    private lateinit var cropFile: File
    private val requestCameraCode = 101
    /**
     * Request codes used by onActivityResult to tell the picker result apart from the crop result.
     */
    private val requestPickImageCode = 102
    private val requestCropCode = 103
    /**
     * Server image ids in upload order. The add button is hidden at four entries and shown again
     * below four, which caps the count.
     */
    private val picIds = java.util.ArrayList<String>()
    /**
     * -1 means no sex chosen yet. publish blocks on any negative value, and SexDialog supplies the
     * chosen value.
     */
    private var sex = -1
    /**
     * Relative paths handed to FileUtils createFile/deleteFile, which resolve them to real files.
     */
    private val tempHeadPath = "/cache/tempHead.jpg"
    private val cropCachePath = "/cache/tempCrop.jpg"
    private val galleryCachePath = "/cache/gallCrop.jpg"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated into the container view provided by BaseMeActivity, not set with
        // setContentView.
        layoutInflater.inflate(R.layout.activity_publish_lost, container, true)
        lostController = LostController.getInstance(this)
        titleView.text = "发布"
        findViewById<ImageView>(R.id.iv_pic_add).setOnClickListener {
            // The gallery file is recreated on every tap, before the picker intent is built.
            galleryFile = FileUtils.getInstance().createFile(galleryCachePath)
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            // On N and later the target file is exposed as a FileProvider content uri, and the
            // grant flags let the picking app read and write it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, FileUtils.getFileProviderName(), galleryFile))
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivityForResult(intent, requestPickImageCode)
        }
        findViewById<LinearLayout>(R.id.rl_name).setOnClickListener {
            val inputDialog = InputDialog(this)
            val dialog: Dialog = inputDialog.getDialog()
            inputDialog.getEditText()?.setHint("请输入您的姓名")
            // The current value is prefilled so reopening the dialog edits the earlier answer
            // instead of starting blank. getEditText is nullable, so each call is skipped when it
            // returns null.
            inputDialog.getEditText()?.setText(name)
            inputDialog.getTitleView()?.setText("您的姓名")
            inputDialog.setOnConfirmListener(object : InputDialog.OnConfirmListener {
                override fun onConfirm(text: String) {
                    name = text
                    val view = findViewById<TextView>(R.id.tv_name)
                    view.text = name
                    dialog.dismiss()
                }

            })
            dialog.show()
        }

        findViewById<LinearLayout>(R.id.rl_bir).setOnClickListener {
            // now, formatted as yyyy-MM-dd HH:mm, is both the latest selectable moment and the
            // initial selection, so dates run from 1951-01-01 00:00 up to the present.
            val now = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date())
            val picker = CustomDatePicker(this, object : CustomDatePicker.DatePickerListener {
                // Example: a picked "1990-05-12 00:00" is split on the space, keeping "1990-05-12"
                // as birthday.
                override fun onTimeSelected(time: String) {
                    // Keep only the date part of the selected time
                    birthday = time.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                    val view = findViewById<TextView>(R.id.tv_bd)
                    view.text = birthday
                }


            }, "1951-01-01 00:00", now)
            // The birthday picker is configured with setShowTime(false), while the lost-time
            // picker below passes true.
            picker.setShowTime(false)
            picker.setLoop(true)
            picker.show(now)
        }

        findViewById<LinearLayout>(R.id.rl_sex).setOnClickListener {
            val sexDialog = SexDialog(this)
            // Passes the stored value, -1 when nothing was chosen yet.
            sexDialog.setSex(sex)
            sexDialog.setOnSexSelectedListener(object : SexDialog.OnSexSelectedListener {
                override fun onSexSelected(i: Int) {
                    sex = i
                    val view = findViewById<TextView>(R.id.tv_sex)
                    // Only 1 gets the first label; every other value the dialog reports gets the
                    // second.
                    view.text = if (1 == i) "男" else "女"
                }

            })
            sexDialog.getDialog().show()
        }
        findViewById<LinearLayout>(R.id.rl_address).setOnClickListener {
            val inputDialog = InputDialog(this)
            val dialog: Dialog = inputDialog.getDialog()
            inputDialog.getEditText()?.setHint("请输入您的丢失地点")
            inputDialog.getEditText()?.setText(address)
            // Replacing the filters array caps the place at 25 characters and drops any filters
            // the edit text had before.
            inputDialog.getEditText()?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(25))
            inputDialog.getTitleView()?.setText("丢失地点")
            inputDialog.setOnConfirmListener(object : InputDialog.OnConfirmListener {
                override fun onConfirm(text: String) {
                    address = text
                    val view = findViewById<TextView>(R.id.tv_address)
                    view.text = address
                    dialog.dismiss()
                }

            })
            dialog.show()
        }
        findViewById<LinearLayout>(R.id.rl_time).setOnClickListener {
            val now = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date())
            val picker = CustomDatePicker(this, object : CustomDatePicker.DatePickerListener {
                override fun onTimeSelected(time: String) {
                    // Unlike birthday, the full "yyyy-MM-dd HH:mm" string is kept, e.g.
                    // "2020-03-01 14:30".
                    lostTime = time
                    val view = findViewById<TextView>(R.id.tv_time)
                    view.text = lostTime
                }

            }, "1951-01-01 00:00", now)
            picker.setTitle("丢失时间")
            picker.setShowTime(true)
            picker.setLoop(true)
            picker.show(now)
        }
        findViewById<LinearLayout>(R.id.rl_persion).setOnClickListener {
            val inputDialog = InputDialog(this)
            val dialog: Dialog = inputDialog.getDialog()
            inputDialog.getEditText()?.setHint("请输入您的紧急联系人")
            inputDialog.getEditText()?.setText(contactPerson)
            inputDialog.getTitleView()?.setText("紧急联系人")
            inputDialog.setOnConfirmListener(object : InputDialog.OnConfirmListener {
                override fun onConfirm(text: String) {
                    contactPerson = text
                    val view = findViewById<TextView>(R.id.tv_person)
                    view.text = contactPerson
                    dialog.dismiss()
                }

            })
            dialog.show()
        }
        findViewById<LinearLayout>(R.id.rl_phone).setOnClickListener {
            val inputDialog = InputDialog(this)
            val dialog: Dialog = inputDialog.getDialog()
            inputDialog.getEditText()?.setHint("请输入您的联系电话")
            inputDialog.getEditText()?.setText(phone)
            inputDialog.getTitleView()?.setText("联系电话")
            inputDialog.setOnConfirmListener(object : InputDialog.OnConfirmListener {
                override fun onConfirm(text: String) {
                    phone = text
                    val view = findViewById<TextView>(R.id.tv_phone)
                    view.text = phone
                    dialog.dismiss()
                }

            })
            dialog.show()
        }
        findViewById<LinearLayout>(R.id.rl_detial).setOnClickListener {
            val inputDialog = InputDialog(this)
            val dialog: Dialog = inputDialog.getDialog()
            inputDialog.getEditText()?.setHint("请输入内容")
            inputDialog.getEditText()?.setText(detail)
            // Details are capped at 100 characters. The minimum height of 150dp is converted to
            // pixels for the screen density.
            inputDialog.getEditText()?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
            inputDialog.getTitleView()?.setText("详情")
            inputDialog.getEditText()?.minHeight = AppUtils.dp2px(this, 150f)
            inputDialog.setOnConfirmListener(object : InputDialog.OnConfirmListener {
                override fun onConfirm(text: String) {
                    detail = text
                    val view = findViewById<TextView>(R.id.tv_detail)
                    view.text = detail
                    dialog.dismiss()
                }

            })
            dialog.show()
        }
        findViewById<TextView>(R.id.rl_publish).setOnClickListener {
            publish()
        }
    }

    /**
     * Validation runs in a fixed order: pictures, name, birthday, sex, place, lost time, contact,
     * phone, details. The first failure shows its toast and returns, so nothing is sent until
     * every check passes.
     */
    fun publish() {
        // Equivalent to an empty list, since size is never negative.
        if (picIds.size <= 0) {
            ToastUtils.show(this, "至少上传一张图片")
            return
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(this, "请输入姓名")
            return
        }
        if (TextUtils.isEmpty(birthday)) {
            ToastUtils.show(this, "请选择生日")
            return
        }
        // The initial -1 fails here until SexDialog reports a choice.
        if (sex < 0) {
            ToastUtils.show(this, "请选择性别")
            return
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtils.show(this, "请输入丢失地点")
            return
        }
        if (TextUtils.isEmpty(lostTime)) {
            ToastUtils.show(this, "请选择丢失时间")
            return
        }
        if (TextUtils.isEmpty(contactPerson)) {
            ToastUtils.show(this, "请输入紧急联系人")
            return
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(this, "请输入联系电话")
            return
        }
        if (TextUtils.isEmpty(detail)) {
            ToastUtils.show(this, "请输入详情")
            return
        }
        // Joins ids with commas and no trailing comma: ["a","b","c"] gives "a,b,c", and a single
        // id gives "a".
        val stringBuilder = StringBuilder()
        for (i in 0 until picIds.size) {
            stringBuilder.append(picIds[i])
            if (i != picIds.size - 1) stringBuilder.append(",")
        }
        // Shows the progress indicator. Both callbacks hide it with showProgress(false) before
        // showing their message.
        updateProgress(false, true, "")
        lostController.publishLost(detail, stringBuilder.toString(), name, sex, birthday, address, lostTime, contactPerson, phone, object : ResponseCallback<JSONObject>() {
            override fun onSuccess(e: Exception?, response: AsyncHttpResponse?, statusCode: Int, data: JSONObject, apiController: String, apiAction: String) {
                showProgress(false)
                // Only statusCode 0 counts as accepted. Any other code reaching onSuccess shows a
                // generic failure toast and keeps the form open with its data.
                if (statusCode == 0) {
                    ToastUtils.show(this@PublishLostActivity, "已提交，系统客服人员审核通过后会即刻发布")
                    // The isFinishing check avoids calling finish on an activity already closing.
                    if (!isFinishing)
                        finish()
                } else {
                    ToastUtils.show(this@PublishLostActivity, "提交失败")
                }
            }

            // Transport or server errors show the err text directly and leave the form unchanged,
            // so the user can retry.
            override fun onFailure(e: Exception?, response: AsyncHttpResponse?, statusCode: Int, err: String, apiController: String, apiAction: String) {
                showProgress(false)
                ToastUtils.show(this@PublishLostActivity, err)
            }

        })
    }

    /**
     * Casts the tapped view's tag to String and removes the first equal entry from picIds, so the
     * tag must hold that picture's id. The view itself is removed from ll_pic.
     */
    override fun onDelClick(view: View) {
        val tag = view.tag as String
        picIds.remove(tag)
        findViewById<LinearLayout>(R.id.ll_pic).removeView(view)
        // Dropping back below four pictures makes the add button visible again.
        if (picIds.size < 4) {
            findViewById<ImageView>(R.id.iv_pic_add).visibility = View.VISIBLE
        }
    }

    override fun onFunctionClick() {
    }

    /**
     * The source uri from data may be null. The pick branch forwards it as is, and go2CropImage
     * logs and stops on null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == requestPickImageCode) {
            // Before N the picked uri goes straight to the cropper.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                go2CropImage(uri, requestCropCode, 200)
                return
            }
            // On N and later the uri is resolved to a file path. An empty path means nothing is
            // launched. getUriForFile throws IllegalArgumentException for files outside the
            // provider's paths, and then the original uri is used.
            if (!(TextUtils.isEmpty(getPathFromUri(uri)))) {
                val file = File(getPathFromUri(uri))
                go2CropImage(
                        try { FileProvider.getUriForFile(this, FileUtils.getFileProviderName(), file) } catch (e: IllegalArgumentException) { uri },
                        requestCropCode, 200)
            }
        } else if (requestCode == requestCropCode) {
            // Results other than RESULT_OK, such as a cancelled crop, are ignored.
            if (resultCode == RESULT_OK) {
                val b: Bitmap?
                val imgUri = FileProvider.getUriForFile(this, FileUtils.getFileProviderName(), cropFile)
                b = try {
                    BitmapFactory.decodeStream(contentResolver.openInputStream(imgUri))
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    null
                }

                // The temp file is deleted before the null check, so it is removed on both success
                // and failure.
                FileUtils.getInstance().deleteFile(tempHeadPath)
                // A missing or undecodable crop output shows a toast and uploads nothing.
                if (null == b) {
                    ToastUtils.show(this, getString(R.string.tip_avatar_get_failed))
                    return
                }
                // Compression and the upload call run off the main thread. bytes is kept so the
                // thumbnail can be rebuilt after b is recycled.
                Thread {
                    val baos = ByteArrayOutputStream()
                    // PNG is lossless, so the quality argument 100 has no effect on the output.
                    b.compress(Bitmap.CompressFormat.PNG, 100, baos)
                    val bytes = baos.toByteArray()
                    // b is released right after compression, and the thumbnail below is decoded
                    // from bytes rather than from b.
                    b.recycle()
                    lostController.uploadImage(bytes, object : ResponseCallback<JSONObject>() {
                        override fun onSuccess(e: Exception?, response: AsyncHttpResponse?, statusCode: Int, data: JSONObject, apiController: String, apiAction: String) {
                            showProgress(false)
                            if (statusCode == 0) {
                                // optString returns an empty string when ImgID is absent, and that
                                // empty id is still added.
                                val picid = data.optString("ImgID")
                                picIds.add(picid)
                                // No more pictures can be added once four are uploaded
                                if (picIds.size >= 4) {
                                    val view = findViewById<ImageView>(R.id.iv_pic_add)
                                    view.visibility = View.GONE
                                }
                                val picView = LostPicView(this@PublishLostActivity)
                                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                                picView.setImage(bitmap, picid)
                                picView.setFunctionOnclick(this@PublishLostActivity)
                                val layout = findViewById<LinearLayout>(R.id.ll_pic)
                                // Inserting at childCount - 1 places each new thumbnail just
                                // before the last child of ll_pic, so that last view stays at the
                                // end.
                                layout.addView(picView, findViewById<LinearLayout>(R.id.ll_pic).childCount - 1)
                            } else {
                                ToastUtils.show(this@PublishLostActivity, getString(R.string.tip_avatar_uoload_failed))
                            }
                        }

                        override fun onFailure(e: Exception?, response: AsyncHttpResponse?, statusCode: Int, err: String, apiController: String, apiAction: String) {
                            showProgress(false)
                            ToastUtils.show(this@PublishLostActivity, err)
                        }

                    })
                }.start()

            }
        }
    }

    /**
     * Builds the system crop intent for the given source uri. cropFile is created first, even when
     * uri turns out to be null. The crop is requested at a 3:4 aspect with JPEG output, and a
     * missing cropper is handled by a toast.
     */
    private fun go2CropImage(uri: Uri?, requestCode: Int, outputWidth: Int) {
        cropFile = FileUtils.getInstance().createFile(cropCachePath)
        var outputUri: Uri?
        if (uri == null) {
            LogUtils.error("go2CropImage", "The uri is not exist.")
            return
        }
        val intent = Intent("com.android.camera.action.CROP")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later the output goes through a FileProvider uri. Putting it in ClipData
            // lets the read/write grant flags also cover the output uri, not only the intent data.
            outputUri = FileProvider.getUriForFile(this, FileUtils.getFileProviderName(), cropFile)
            intent.clipData = ClipData.newRawUri(null, outputUri)
            intent.setDataAndType(uri, "image")
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            intent.putExtra("noFaceDetection", false)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            // Before N a plain file uri to cropFile is used as the output.
            outputUri = Uri.fromFile(cropFile)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val pathFromUri = getPathFromUri(outputUri)
                intent.setDataAndType(Uri.fromFile(File(pathFromUri)), "image")
            } else {
                intent.setDataAndType(uri, "image")
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        }
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 3)
        intent.putExtra("aspectY", 4)
        intent.putExtra("outputFormat", "JPEG") // 输出图片格式

        // Devices without an activity for the crop action throw ActivityNotFoundException, which
        // becomes the same failure toast used for unreadable images.
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            // no cropper on this phone
            ToastUtils.show(this, getString(R.string.tip_avatar_get_failed))
        }
    }

    /**
     * Maps a null path from FileUtils.getPath to "", so callers only need an emptiness check.
     */
    private fun getPathFromUri(uri: Uri?): String {
        val filePath = FileUtils.getPath(this, uri)
        return filePath ?: ""
    }

}
