/*
 * Lets the user add or edit one phone entry of a device, made of a name, a number and an image id,
 * and hands the old and new DevicePhoneModel back to the caller as the activity result. Launcher
 * starts the screen, and passing a model switches it to edit mode, which fills the fields and
 * shows the image row. The image comes either from a preset list screen, which supplies a short
 * id, or from the camera or gallery. In that second path the picture goes through the system crop
 * screen, is compressed and uploaded, and the server's ImgID becomes the id. The number can be
 * typed or taken from a contact, and a text watcher plus the result handlers enable or disable the
 * submit button as the name and number fields become empty or not.
 */
package com.alreza.device.ui.function.phone

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import com.koushikdutta.async.http.AsyncHttpResponse
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.dialog.ActionDialog
import com.alreza.common.group.ImageController
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.AppUtils
import com.alreza.common.utils.BitmapUtils
import com.alreza.common.utils.FileUtils
import com.alreza.common.utils.LogUtils
import com.alreza.common.utils.PathUtils
import com.alreza.common.utils.ToastUtils
import com.alreza.common.widget.CircleImageView
import com.alreza.device.R
import com.alreza.device.api.DeviceApi
import com.alreza.device.model.DevicePhoneModel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.HashSet
import java.util.regex.Pattern

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements the EasyPermissions callbacks so that permission results forwarded from
 * onRequestPermissionsResult reach onPermissionsGranted and onPermissionsDenied here.
 */
class DevicePhoneEditActivity : BaseMeActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Target file for the camera's full-size photo; openCamera sets it before the capture intent
     * starts.
     */
    private var cameraFile: File? = null
    /**
     * Set by openGallery from gallCropPath and shared with the picker as its output uri.
     */
    private var galleryFile: File? = null
    /**
     * Output file for the crop screen; the crop result handler resolves tempCropPath again instead
     * of reading this field.
     */
    private var cropFile: File? = null

    /**
     * Request codes that onActivityResult compares to tell which screen returned, so they must
     * stay distinct. The permission requests use 202 and 205 on a separate channel.
     */
    private val imageRequestCode = 100
    private val cameraRequestCode = 101
    private val galleryRequestCode = 102
    private val cropRequestCode = 103
    private val contactRequestCode = 104
    /**
     * Paths handed to FileUtils.getInstance().getFile: the camera writes tempHeadPath, the crop
     * screen writes tempCropPath, and the gallery intent is given gallCropPath.
     */
    private val tempHeadPath = "/cache/tempHead.jpg"
    private val tempCropPath = "/cache/tempCrop.jpg"
    private val gallCropPath = "/cache/gallCrop.jpg"

    /**
     * Read from the deviceID extra in initViews and sent with every image upload.
     */
    private var deviceId: String? = ""
    /**
     * Entry being edited. It is null when the screen is opened through startEdit, which puts
     * initViews in add mode and makes the result's old extra null.
     */
    private var phoneModel: DevicePhoneModel? = null
    /**
     * Image id written into the new model. It is "0" for the default icon, a single digit for a
     * preset picture, or the ImgID returned by an upload. It starts at "0" so an entry added
     * without picking an image gets the default.
     */
    private var imageId: String? = "0"

    /**
     * Mirror the two text fields; isInputValid overwrites both on every check.
     */
    private var phoneNumber: String? = ""
    private var contactName: String? = ""

    private lateinit var deviceApi: DeviceApi
    private lateinit var imageController: ImageController

    override fun onFunctionClick() {

    }

    /**
     * Inflates the layout into the base activity's container before initViews runs, because every
     * findViewById there needs the inflated views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutInflater.from(this).inflate(R.layout.activity_device_phone_edit, container, true)
        initViews()
    }

    private fun initViews() {
        deviceApi = DeviceApi.getInstance(this)
        imageController = ImageController.getInstance(this)
        deviceId = intent.getStringExtra("deviceID")
        deviceId = intent.getStringExtra("deviceID")
        // A missing or wrongly typed extra becomes null through the safe cast, which means add
        // mode.
        phoneModel = intent.getSerializableExtra("phoneModel") as? DevicePhoneModel
        titleView.text = getString(R.string.device_txt_phone_edit_title)
        // The rl_image row offers the camera or gallery source through showImageSourceDialog.
        findViewById<RelativeLayout>(R.id.rl_image).setOnClickListener {
            showImageSourceDialog()
        }
        // The name row opens the preset image list. Its result comes back under imageRequestCode
        // and fills both the picture and the name.
        findViewById<RelativeLayout>(R.id.rl_name).setOnClickListener {
            DevicePhoneImageActivity.launch(this, imageRequestCode)
        }
        // Builds a fresh model from the current fields and imageId and returns it together with
        // the untouched original, so the caller can tell which entry to replace. In add mode the
        // old extra is null.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            val data = Intent()
            val newModel = DevicePhoneModel().apply {
                image = imageId
                name = findViewById<EditText>(R.id.et_name).text.toString()
                phoneNum = findViewById<EditText>(R.id.et_phone).text.toString()
            }
            data.putExtra("old", phoneModel)
            data.putExtra("new", newModel)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        findViewById<ImageView>(R.id.iv_phone_right).setOnClickListener {
            pickContactWithPermission()
        }
        // Edit mode only: shows the image row and gap and fills the form from the passed model.
        if (phoneModel != null) {
            findViewById<RelativeLayout>(R.id.rl_image).visibility = View.VISIBLE
            findViewById<View>(R.id.view_gap).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_name).setText(phoneModel?.name)
            findViewById<EditText>(R.id.et_phone).setText(phoneModel?.phoneNum)
            // Keeps the existing image id, so submitting without changing the picture returns the
            // same value.
            imageId = phoneModel!!.image
            if (!TextUtils.isEmpty(phoneModel?.image)) {
                // Image id decoding: "0" means the default icon, one character is a 1-based index
                // into the preset list, and anything longer is treated as a loadable image
                // reference.
                if (phoneModel?.image == "0") {
                    findViewById<CircleImageView>(R.id.iv_image).setImageResource(R.drawable.icon_device_default_img)
                } else {
                    val length = phoneModel?.image?.length ?: 0
                    if (length == 1) {
                        // Example: "3" gives index 2. If the preset list holds only two entries,
                        // the check below falls back to entry 0.
                        val index = phoneModel?.image!!.toInt() - 1
                        val resId =
                            if (index >= DevicePhoneListActivity.getImageResIds().size) 0 else index
                        findViewById<CircleImageView>(R.id.iv_image).setImageResource(
                            DevicePhoneListActivity.getImageResIds().get(
                                resId
                            )
                        )
                    } else {
                        // Longer ids, such as an ImgID from an upload, are loaded through
                        // ImageController.
                        imageController.loadImage(
                            phoneModel?.image,
                            findViewById<CircleImageView>(R.id.iv_image)
                        )
                    }
                }
            } else {
                findViewById<CircleImageView>(R.id.iv_image).setImageResource(R.drawable.icon_device_default_img)
            }
            // Called directly because the watchers are attached only after this block, so the
            // setText calls above do not trigger them.
            updateSubmitButton()
        }

        // Any edit of either field re-evaluates the submit button through textWatcher.
        findViewById<EditText>(R.id.et_name).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(textWatcher)
    }

    private fun showImageSourceDialog() {
        val dialog = ActionDialog(this)
        dialog.setItems(
            arrayOf(
                getString(R.string.ctrl_setting_avatar_from_camera),
                getString(R.string.ctrl_setting_avatar_from_grallery)
            )
        )
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelText(getString(R.string.ctrl_cancel))
        dialog.setOnActionListener(object : ActionDialog.ActionDialogListener {
            override fun onItemClick(
                dialog: ActionDialog?,
                item: ActionDialog.ActionItem?,
                position: Int
            ) {
                dialog?.dismiss()
                // Position 0 is the camera and 1 the gallery, matching the order of the items
                // array.
                when (position) {
                    0 -> {
                        // The camera needs the CAMERA permission first. Without it, an explanation
                        // dialog requests it, and onPermissionsGranted later opens the camera
                        // under code 202.
                        if (EasyPermissions.hasPermissions(
                                this@DevicePhoneEditActivity,
                                Manifest.permission.CAMERA
                            )
                        ) {
                            openCamera(cameraRequestCode)
                        } else {
                            showCameraPermissionDialog()
                        }
                    }

                    // The gallery path opens directly, with no permission check.
                    1 -> openGallery(galleryRequestCode)
                }
            }

            override fun onCancel(dialog: ActionDialog?) {
                dialog?.dismiss()
            }
        })
        dialog.show()
    }

    private fun showCameraPermissionDialog() {
        // OK requests the camera permission with code 202, which onPermissionsGranted maps back to
        // openCamera. The dialog is not cancelable, so only its two buttons close it.
        AlertDialog.Builder(this)
            .setTitle(R.string.common_tip_permission_dialog_tip)
            .setMessage(
                getString(
                    R.string.common_tip_permission_dialog_camera,
                    AppUtils.getAppName(this)
                )
            )
            .setPositiveButton(
                getString(com.alreza.common.R.string.ctrl_ok),
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.tip_permission_camera),
                        202,
                        Manifest.permission.CAMERA
                    )
                })
            .setNegativeButton(
                getString(com.alreza.common.R.string.ctrl_cancel),
                CameraPermissionCancelListener
            )
            .setCancelable(false)
            .create()
            .show()
    }

    private fun openCamera(requestCode: Int) {
        // Points the capture intent at the temp head file so the camera writes the full-size
        // picture there instead of returning a thumbnail in the result.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraFile = FileUtils.getInstance().getFile(tempHeadPath)
        // Creates the parent folder first, because the camera app cannot write into a folder that
        // does not exist.
        if (!cameraFile!!.parentFile.exists()) {
            try {
                cameraFile!!.parentFile.mkdirs()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, FileUtils.getAuthority(), cameraFile!!)
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile))
        }
        startActivityForResult(intent, requestCode)
    }

    private fun openGallery(requestCode: Int) {
        galleryFile = FileUtils.getInstance().getFile(gallCropPath)
        // Asks any app that serves openable images for one; the chosen image arrives as data.data
        // in onActivityResult under galleryRequestCode.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, FileUtils.getAuthority(), galleryFile!!)
            )
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivityForResult(intent, requestCode)
    }

    /**
     * 裁剪图片
     */
    private fun cropImage(uri: Uri?, requestCode: Int, outputSize: Int) {
        // Sends the image to the system crop screen and asks for a square JPEG of outputSize by
        // outputSize pixels written to tempCropPath, with the result returning under requestCode.
        // A null uri only logs a warning and returns, so no crop screen opens.
        cropFile = FileUtils.getInstance().getFile(tempCropPath)
        if (uri == null) {
            LogUtils.warn("go2CropImage", "The uri is not exist.")
            return
        }
        val intent = Intent("com.android.camera.action.CROP")
        // From Android 7 the output goes through a FileProvider uri. ClipData carries that uri
        // too, so the read and write grant flags cover the output as well as the source.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果大于等于7.0
            val cropuri: Uri = FileProvider.getUriForFile(this, FileUtils.getAuthority(), cropFile!!)
            intent.setDataAndType(uri, "image")
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropuri)
            intent.clipData = ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, cropuri)
            intent.putExtra("noFaceDetection", false)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            val outputUri: Uri = Uri.fromFile(cropFile)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val uripath = outputUri.let { getPathFromUri(it) }
                intent.setDataAndType(Uri.fromFile(File(uripath)), "image")
            } else {
                intent.setDataAndType(uri, "image")
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        }
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        // A 1:1 aspect with equal outputX and outputY produces the square picture; every caller
        // here passes 200.
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", outputSize)
        intent.putExtra("outputY", outputSize)
        intent.putExtra("outputFormat", "JPEG")
        startActivityForResult(intent, requestCode)
    }

    private fun getPathFromUri(uri: Uri?): String {
        // Resolves a uri to a file path through FileUtils and turns a null result into an empty
        // string, so callers always get a non-null path.
        val filePath = FileUtils.getPath(this, uri)
        return filePath ?: ""
    }

    /**
     * Dispatches on the request code: camera and gallery results feed cropImage, the crop result
     * is uploaded, and the preset and contact pickers fill the fields. Any exception inside is
     * only printed, so a failed step leaves the screen as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == cameraRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Rebuilds the content uri from tempHeadPath rather than reading data,
                        // because with EXTRA_OUTPUT set the photo sits in that file.
                        val contentUri = FileProvider.getUriForFile(
                            this,
                            FileUtils.getAuthority(),
                            FileUtils.getInstance().getFile(tempHeadPath)
                        )
                        cropImage(contentUri, cropRequestCode, 200)
                    } else {
                        cropImage(
                            Uri.fromFile(
                                if (FileUtils.getInstance().exists(tempHeadPath)) {
                                    FileUtils.getInstance().getFile(tempHeadPath)
                                } else {
                                    null
                                }
                            ), cropRequestCode, 200
                        )
                    }
                }
            } else if (requestCode == galleryRequestCode) {//相册返回
                if (resultCode == Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The picked content uri is resolved to a file path and re-wrapped in
                            // this app's FileProvider uri. A path outside the provider's folder, or
                            // the empty path getPathFromUri yields for an unresolved uri, passes the
                            // picked uri on as it is.
                            val originalUri = data!!.getData() //获得图片的uri
                            val originalPath = getPathFromUri(originalUri)
                            val originalFile = File(originalPath)
                            val contentUri = try { FileProvider.getUriForFile(
                                this,
                                FileUtils.getAuthority(),
                                originalFile
                            ) } catch (e: IllegalArgumentException) { originalUri }
                            cropImage(contentUri, cropRequestCode, 200)
                        } else {
                            // Before Android 7 the picked uri goes to the crop screen unchanged.
                            cropImage(data!!.data, cropRequestCode, 200)
                        }
                    }
                }
            } else if (requestCode == cropRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    var bitmap: Bitmap? = null
                    // The crop screen wrote to tempCropPath, so the picture is read back through
                    // the same FileProvider uri on every Android version.
                    val contentUri = FileProvider.getUriForFile(
                        this,
                        FileUtils.getAuthority(),
                        FileUtils.getInstance().getFile(tempCropPath)
                    )
                    try {
                        bitmap =
                            BitmapFactory.decodeStream(contentResolver.openInputStream(contentUri))
                    } catch (fileNotFoundException: FileNotFoundException) {
                        fileNotFoundException.printStackTrace()
                    }
                    // The camera's temp photo is removed once the crop result is in, whether or
                    // not decoding worked.
                    PathUtils.getInstance().delete(tempHeadPath)
                    // A null bitmap, from a missing file or undecodable data, ends the handling
                    // here with a toast and no upload.
                    if (bitmap == null) {
                        ToastUtils.showToast(
                            this,
                            getString(R.string.tip_avatar_get_failed)
                        )
                        return
                    }
                    val croppedBitmap = bitmap
                    // Compression and encoding run off the main thread; only the progress dialog
                    // is posted back through runOnUiThread.
                    Thread {
                        val compressedBitmap = BitmapUtils.compress(croppedBitmap)
                        val baos = ByteArrayOutputStream()
                        // PNG is lossless and ignores the quality value, so any size reduction
                        // comes from BitmapUtils.compress.
                        compressedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                        val bytes = baos.toByteArray()
                        runOnUiThread {
                            showProgressWithMessage(
                                true,
                                getString(R.string.tip_saving)
                            )
                        }
                        // Uploads the encoded bytes for this device. The returned future is added
                        // to pendingRequests, which the base activity holds.
                        val future = deviceApi.uploadPhoneImage(
                            deviceId, bytes,
                            object : ResponseCallback<JSONObject>() {
                                override fun onSuccess(
                                    e: Exception?,
                                    response: AsyncHttpResponse?,
                                    code: Int,
                                    json: JSONObject?,
                                    message: String?,
                                    body: String?
                                ) {
                                    showProgress(false)
                                    // Code 0 means success. The uploaded bytes are decoded again
                                    // for the preview, and ImgID from the response becomes
                                    // imageId, which submit then writes into the new model.
                                    if (code == 0) {
                                        findViewById<CircleImageView>(R.id.iv_image).setImageBitmap(
                                            if (bytes != null) BitmapFactory.decodeByteArray(
                                                bytes,
                                                0,
                                                bytes.size
                                            ) else BitmapFactory.decodeResource(
                                                resources,
                                                R.drawable.icon_device_default_img
                                            )
                                        )
                                        imageId = json!!.optString("ImgID")
                                    } else {
                                        ToastUtils.showToast(
                                            this@DevicePhoneEditActivity,
                                            getString(R.string.tip_avatar_uoload_failed)
                                        )
                                    }
                                }

                                override fun onFailure(
                                    e: Exception?,
                                    response: AsyncHttpResponse?,
                                    code: Int,
                                    error: String,
                                    message: String?,
                                    body: String?
                                ) {
                                    // Hides the progress dialog and shows the error text passed to
                                    // the callback.
                                    showProgress(false)
                                    ToastUtils.showErrorToast(this@DevicePhoneEditActivity, error)
                                }
                            })
                        pendingRequests.add(future)
                    }.start()
                }
            } else if (requestCode == imageRequestCode) {
                // The preset picker returns a PhoneImageModel under the data extra, and anything
                // else returns early. Its imageType becomes imageId and its name replaces the name
                // field.
                val model = data?.getSerializableExtra("data") as? DevicePhoneImageActivity.PhoneImageModel ?: return
                contactName = model.name
                imageId = model.imageType
                findViewById<CircleImageView>(R.id.iv_image).setImageResource(model.image)
                findViewById<EditText>(R.id.et_name).setText(contactName)
                updateSubmitButton()
            } else if (requestCode == contactRequestCode) {
                // The list holds the display name first, then the distinct numbers; a null or
                // empty list leaves the phone field unchanged.
                val phoneNumbersFromContact = getPhoneNumbersFromContact(data!!)
                if (phoneNumbersFromContact == null || phoneNumbersFromContact.size == 0) {
                    return
                }
                // Index 1 is the first number taken from a HashSet, so when a contact has several
                // numbers, which one is used follows set iteration order rather than the contact's
                // order. A contact with only a name gives a one-element list, and indexing it
                // throws into the catch below.
                phoneNumber = phoneNumbersFromContact[1]
                findViewById<EditText>(R.id.et_phone).setText(phoneNumber)
                updateSubmitButton()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateSubmitButton() {
        // Clickable and enabled are set from the same check, so the disabled look and ignored taps
        // stay in step.
        val clickAble = isInputValid()
        findViewById<TextView>(R.id.tv_submit).setClickable(clickAble)
        findViewById<TextView>(R.id.tv_submit).setEnabled(clickAble)
    }

    private fun isInputValid(): Boolean {
        // Both fields must be non-empty, and whitespace counts as content. As a side effect, the
        // current texts are stored in contactName and phoneNumber.
        contactName = findViewById<EditText>(R.id.et_name).text.toString()
        if (TextUtils.isEmpty(contactName)) {
            return false
        }
        phoneNumber = findViewById<EditText>(R.id.et_phone).text.toString()
        if (TextUtils.isEmpty(phoneNumber)) {
            return false
        }
        return true
    }

    private fun pickContactWithPermission() {
        // Opens the contact picker only when READ_CONTACTS is held; otherwise the explanation
        // dialog requests it under code 205.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            startContactPicker()
        } else {
            showContactsPermissionDialog()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String?>) {
        // 205 is the contacts request and 202 the camera request, both issued from the explanation
        // dialogs; other codes do nothing.
        if (requestCode == 205) {
            startContactPicker()
        }else if (requestCode==202){
            openCamera(cameraRequestCode)
        }
    }

    /**
     * A denial does nothing, so tapping the button again shows the explanation dialog once more.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {

    }

    /**
     * Cancel only closes the dialog without requesting the permission; the contacts dialog uses a
     * matching listener.
     */
    private object CameraPermissionCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }

    }

    private object ContactsPermissionCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }

    }

    private fun showContactsPermissionDialog() {
        // Mirrors the camera dialog: OK requests READ_CONTACTS with code 205, which
        // onPermissionsGranted maps back to startContactPicker.
        AlertDialog.Builder(this)
            .setTitle(R.string.common_tip_permission_dialog_tip)
            .setMessage(
                getString(
                    R.string.common_tip_permission_dialog_contact,
                    AppUtils.getAppName(this)
                )
            )
            .setPositiveButton(
                getString(com.alreza.common.R.string.ctrl_ok),
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.tip_permission_contacts),
                        205,
                        Manifest.permission.READ_CONTACTS
                    )
                })
            .setNegativeButton(
                getString(com.alreza.common.R.string.ctrl_cancel),
                ContactsPermissionCancelListener
            )
            .setCancelable(false)
            .create()
            .show()
    }

    private fun startContactPicker() {
        try {
            // ACTION_PICK on the contacts table returns the chosen contact's uri under
            // contactRequestCode. If starting it fails, the exception becomes a toast.
            startActivityForResult(
                Intent(
                    Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI
                ), contactRequestCode
            )
        } catch (e: Exception) {
            ToastUtils.showToast(
                this, R.string.tip_device_contace_fail
            )
        }
    }


    /**
     * Only onTextChanged does work; it re-checks both fields on every change.
     */
    private val textWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateSubmitButton()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
        }

    }

    /**
     * Returns the picked contact's display name first, followed by its distinct phone numbers.
     */
    private fun getPhoneNumbersFromContact(data: Intent): MutableList<String?>? {
        // managedQuery returns a cursor tied to this activity's lifecycle for the picked contact's
        // row. A null cursor gives null, and an empty one gives an empty list, which the caller
        // treats as nothing picked.
        val tempCursor = managedQuery(data.data, null, null, null, null)
        if (tempCursor == null) return null
        val pNumbers: MutableList<String?> = ArrayList()
        val hs = HashSet<String?>()
        if (tempCursor.moveToFirst()) {
            // The contact's _ID selects its rows in the phone data table.
            val id = tempCursor.getString(tempCursor.getColumnIndex(ContactsContract.Contacts._ID))
            val cur = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                "contact_id = ?", arrayOf(id), null
            )
            // The display name goes in first, so the numbers start at index 1.
            pNumbers.add(tempCursor.getString(tempCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)))
            while (cur!!.moveToNext()) {
                val phoneNo =
                    cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                // Numbers are reduced to digits and plus signs before entering the set, so one
                // number stored with different spacing or dashes appears once. For example, "+1
                // (23) 45-6" and "+123456" both become "+123456".
                hs.add(extractDigits(phoneNo))
            }
        }
        // The numbers follow the set's iteration order, not the query order.
        pNumbers.addAll(hs)
        // Logs the whole list, name included, as a JSON array.
        LogUtils.info(
            "DevicePhone50Activity",
            com.alibaba.fastjson.JSONObject.toJSONString(pNumbers)
        )
        return pNumbers
    }

    private fun extractDigits(string: String): String {

        // 正则表达式
        val pattern = Pattern.compile("([0-9]|\\+)+")

        // 获取 matcher 对象
        val matcher = pattern.matcher(string)
        val stringBuilder = StringBuilder()
        while(matcher.find()){
            stringBuilder.append(matcher.group())
        }
        return stringBuilder.toString()
    }

    companion object Launcher{
        fun startEdit(act: Activity, deviceID: String, requestCode: Int){
            // Add mode: only the device id is passed, so phoneModel stays null and the result's
            // old extra is null.
            act.startActivityForResult(Intent(act, DevicePhoneEditActivity::class.java).putExtra("deviceID", deviceID), requestCode)
        }
        fun startEditWithModel(act: Activity, deviceID: String, phoneModel: DevicePhoneModel, requestCode: Int){
            // Edit mode: the passed model fills the form and comes back unchanged as the old
            // extra.
            act.startActivityForResult(Intent(act, DevicePhoneEditActivity::class.java).putExtra("phoneModel", phoneModel).putExtra("deviceID", deviceID), requestCode)
        }
    }
}
