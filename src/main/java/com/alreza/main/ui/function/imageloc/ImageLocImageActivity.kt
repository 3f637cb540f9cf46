/*
 * Lets the user take or pick a photo, uploads it through ShareController and, once the server
 * returns a non-empty FileID, hands the local path and that id to ImageLocActivity and closes.
 * Tapping rl_image opens a camera-or-gallery chooser only when getVIP() returns 1, and otherwise
 * starts SOSDialog. The camera path first needs the CAMERA permission, which is requested through
 * EasyPermissions with request code 202; a grant reopens the camera. Both pickers report back in
 * onActivityResult, keyed by two request codes. cameraFile is shared between openCamera and
 * onActivityResult and is kept in the saved instance state.
 */
package com.alreza.main.ui.function.imageloc

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.widget.Toast

import androidx.core.content.FileProvider

import com.alibaba.android.arouter.facade.annotation.Route
import com.koushikdutta.async.http.AsyncHttpResponse
import com.umeng.analytics.MobclickAgent
import com.alreza.common.base.BaseActivity
import com.alreza.common.group.ImageController
import com.alreza.common.dialog.ActionDialog
import com.alreza.common.dialog.SOSDialog
import com.alreza.common.network.callback.JsonResponseCallback
import com.alreza.common.utils.AppUtils
import com.alreza.common.utils.FileUtils
import com.alreza.common.utils.ToastUtils
import com.alreza.main.R
import com.alreza.main.controller.ShareController

import java.io.File

import kotlinx.android.synthetic.main.activity_image_loc_image.*

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

@Route(path = "/main/fun/imageloc")
class ImageLocImageActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Both controllers are lateinit and assigned in initViews, so no upload can start before
     * onCreate has run it.
     */
    private lateinit var shareController: ShareController
    private lateinit var imageController: ImageController
    private val REQUEST_CODE_CAMERA = 0x65
    /**
     * Target file the camera app writes into; it is set by openCamera and checked in
     * onActivityResult.
     */
    private var cameraFile: File? = null
    private val REQUEST_CODE_GALLERY = 0x66
    /**
     * Holds the FileID from the last successful upload; it is null when the response carried no
     * JSON body.
     */
    private var fileId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restoring the path here means a camera result that arrives after the activity was
        // recreated still finds its target file.
        savedInstanceState?.getString("cameraFile")?.let { cameraFile = File(it) }
        setContentView(R.layout.activity_image_loc_image)
        initViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The camera app runs in front of this activity, which may be destroyed meanwhile, so the
        // pending path is stored as a plain string.
        cameraFile?.let { outState.putString("cameraFile", it.absolutePath) }
    }


    private fun initViews() {
        shareController = ShareController.getInstance(this)
        imageController = ImageController.getInstance(this)
        rl_image.setOnClickListener {
            // Only the value 1 opens the source chooser; any other value starts SOSDialog with
            // these extras instead.
            if (mUserPreference.getVIP() == 1) {
                showSourceDialog()
            } else {
                startActivity(Intent(this, SOSDialog::class.java).apply {
                    putExtra("TYPE", 10)
                    putExtra("csource", "location_photo")
                    putExtra("position", "my_tab")
                })
            }
        }
        iv_back.setOnClickListener { finish() }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CAMERA) {
            // The file must also exist, so an OK result that wrote
            // nothing to cameraFile is not uploaded.
            if (resultCode == Activity.RESULT_OK && cameraFile != null && (cameraFile as File).exists()) {
                uploadImage(cameraFile!!.absolutePath)
            }
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            // A gallery result is only handled when it is OK and carries a Uri; a cancelled pick
            // does nothing.
            if (Activity.RESULT_OK == resultCode && null != data) {
                data.data?.let {
                    handleSelectedUri(it)
                }
            }
        }
    }

    private fun uploadImage(imagePath: String) {
        // The progress indicator stays up until one of the two callbacks hides it.
        showProgress(true)
        shareController.uploadImage(imagePath, object : JsonResponseCallback() {
            override fun onSuccess(e: Exception?, asyncHttpResponse: AsyncHttpResponse?, code: Int, json: JSONObject?, message: String?, extra: String?) {
                // The views are gone once the activity has been destroyed
                if (iv_img == null) {
                    return
                }
                showProgress(false)
                // optString yields an empty string when the key is absent, and the safe call
                // yields null when json is null; isEmpty below rejects both.
                fileId = json?.optString("FileID")
                MobclickAgent.onEvent(this@ImageLocImageActivity, "V6_ACTION_ME_IMAGE_LOC_UPLOAD_IMAGE")
                // With an empty id the progress is hidden but no message is shown, and the screen
                // stays open.
                if (!TextUtils.isEmpty(fileId)) {
                    ImageLocActivity.start(this@ImageLocImageActivity, imagePath, fileId!!)
                    finish()
                }
            }

            override fun onFailure(e: Exception?, asyncHttpResponse: AsyncHttpResponse?, code: Int, message: String?, info: String?, extra: String?) {
                // Failure hides the progress and shows the message passed to the callback, so the
                // user can pick again.
                showProgress(false)
                ToastUtils.show(this@ImageLocImageActivity, message)
            }
        })
    }

    /**
     * Turns a picked Uri into a filesystem path, because uploadImage takes a path rather than a
     * Uri.
     */
    private fun handleSelectedUri(uri: Uri) {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(uri, proj, null, null, null)
        val notFoundImage = resources.getString(R.string.tip_cant_find_pictures)

        if (cursor != null) {
            // moveToFirst is false for an empty result and getColumnIndex returns -1 when the
            // column is absent; either case leaves picturePath null.
            val hasRow = cursor.moveToFirst()
            val column_index = cursor.getColumnIndex(proj[0])
            val picturePath = if (hasRow && column_index >= 0) cursor.getString(column_index) else null
            // The cursor is closed before any upload starts, so it is not held while the request
            // runs.
            cursor.close()
            // The literal text "null" is rejected as well as a real null, and both show the
            // centered not-found toast.
            if (picturePath == null || picturePath == "null") {
                val toast = Toast.makeText(applicationContext, notFoundImage, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            } else {
                uploadImage(picturePath)
            }
        } else {
            if (!File(uri.path!!).exists()) {
                val toast = Toast.makeText(applicationContext, notFoundImage, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            } else {
                uploadImage(uri.path!!)
            }
        }
    }


    private fun showSourceDialog() {
        val dialog = ActionDialog(this)
        // Item order matters: index 0 is the camera and index 1 is the gallery, matching the when
        // branches below.
        dialog.setItems(arrayOf(this.getString(R.string.ctrl_setting_avatar_from_camera), this.getString(R.string.ctrl_setting_avatar_from_grallery)))
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelText(this.getString(R.string.ctrl_cancel))
        dialog.setOnActionListener(object : ActionDialog.ActionDialogListener {
            override fun onCancel(actionDialog: ActionDialog?) {
                actionDialog?.dismiss()
            }

            override fun onItemClick(actionDialog: ActionDialog?, actionItem: ActionDialog.ActionItem?, i: Int) {
                actionDialog?.dismiss()
                when (i) {
                    0 -> {
                        if (EasyPermissions.hasPermissions(this@ImageLocImageActivity, Manifest.permission.CAMERA)) {
                            openCamera()
                        } else {
                            //没有权限
                            showPermissionRationale()
                        }
                    }
                    1 -> {
                        openGallery()
                    }
                }
            }
        })
        dialog.show()
    }

    private fun showPermissionRationale() {
        // Confirming asks for CAMERA with code 202, which onPermissionsGranted matches; cancelling
        // closes without a request, and the dialog cannot be dismissed any other way.
        AlertDialog.Builder(this@ImageLocImageActivity)
                .setTitle(R.string.common_tip_permission_dialog_tip)
                .setMessage(getString(R.string.common_tip_permission_dialog_camera, AppUtils.getAppName(this@ImageLocImageActivity)))
                .setPositiveButton(getString(com.alreza.common.R.string.ctrl_ok)) { dialog, _ ->
                    dialog.dismiss()
                    EasyPermissions.requestPermissions(this@ImageLocImageActivity, getString(R.string.tip_permission_camera), 202, Manifest.permission.CAMERA)
                }
                .setNegativeButton(getString(com.alreza.common.R.string.ctrl_cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .create()
                .show()
    }


    fun openCamera() {
        val state = Environment.getExternalStorageState()
        // Without mounted external storage there is nowhere to write the photo, so a toast is
        // shown and no camera is opened.
        if (state != Environment.MEDIA_MOUNTED) {
            val sdcardDontExist = resources.getString(R.string.tip_sd_card_does_not_exist)
            ToastUtils.show(this, sdcardDontExist)
            return
        }
        // Naming the file after the current milliseconds gives each capture a new file.
        cameraFile = File(FileUtils.getPhotoDir(), System.currentTimeMillis().toString() + ".jpg")
        cameraFile!!.parentFile.mkdirs()
        val uri: Uri = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Uri.fromFile(cameraFile)
        } else {
            FileProvider.getUriForFile(this, FileUtils.getFileProviderAuthority(), cameraFile!!)
        }
        // With EXTRA_OUTPUT set, the image goes to the file and the result intent may be empty,
        // which is why onActivityResult checks the file and not data.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), REQUEST_CODE_CAMERA)
    }


    fun openGallery() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            startActivityForResult(intent, REQUEST_CODE_GALLERY)
        } else {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent, REQUEST_CODE_GALLERY)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what routes the result to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this@ImageLocImageActivity)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            // 202 is the code used in showPermissionRationale, so a grant goes straight on to the
            // camera.
            202 -> {
                openCamera()
            }
        }
    }

    /**
     * A denial leaves the screen as it is and opens no camera.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

}
