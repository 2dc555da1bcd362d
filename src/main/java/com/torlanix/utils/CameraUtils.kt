/*
 * Gets a photo for a web page's file input. A dialog offers the camera or files. The camera path
 * checks the camera permission and, if it is missing, only asks for it through the caller's
 * launcher. With the permission, openCamera creates an empty JPEG entry in the media store off the
 * main thread, hands its Uri to the caller, then launches the capture. The caller owns the
 * launchers, the coroutine scope and the web view's ValueCallback, and the last two dialogs serve
 * a refused permission.
 */
package com.torlanix.utils

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.webkit.ValueCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.torlanix.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Photos for a web page's file input: the choice of camera or files, the camera permission, the shot. */
object CameraUtils {
    /** Asks where the picture comes from; backing out cancels the input. */
    fun showImageSourcePicker(context: Context, onCamera: () -> Unit, onFiles: () -> Unit, onCancel: () -> Unit) {
        // Item 0 is the camera and item 1 the files. Picking an item dismisses the dialog without
        // cancelling, so onCancel runs only when the user backs out or taps outside.
        AlertDialog.Builder(context)
            .setItems(arrayOf(context.getString(R.string.webview_image_source_camera), context.getString(R.string.webview_image_source_files))) { _, which ->
                if (which == 0) onCamera() else onFiles()
            }
            .setOnCancelListener { onCancel() }
            .show()
    }

    /** Opens the camera, asking for its permission first when the app does not have it yet. */
    fun requestCameraAndOpen(
        context: Context,
        permissionLauncher: ActivityResultLauncher<String>,
        scope: CoroutineScope,
        takePictureLauncher: ActivityResultLauncher<Uri>,
        callback: ValueCallback<Array<Uri>>?,
        onPhotoUri: (Uri) -> Unit,
    ) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera(context, scope, onPhotoUri, takePictureLauncher, callback)
        } else {
            // Nothing here continues after this request. Whatever handles permissionLauncher's
            // result decides whether the camera opens, and callback is not answered on this path.
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /** Makes an empty picture in the media store and has the camera fill it. */
    fun openCamera(
        context: Context,
        scope: CoroutineScope,
        onPhotoUri: (Uri) -> Unit,
        takePictureLauncher: ActivityResultLauncher<Uri>,
        callback: ValueCallback<Array<Uri>>?,
    ) {
        scope.launch {
            // The insert runs on the IO dispatcher, and the result comes back on the scope's own
            // dispatcher before the launch.
            val uri = withContext(Dispatchers.IO) {
                context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    ContentValues().apply { put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg") },
                )
            }
            // A null insert leaves nothing for the camera to write into, so the web view's
            // callback gets null and its file input ends without a file.
            if (uri == null) {
                callback?.onReceiveValue(null)
            } else {
                // onPhotoUri runs before the launch so the caller already holds the Uri when the
                // TakePicture result arrives, which reports only success or failure.
                onPhotoUri(uri)
                takePictureLauncher.launch(uri)
            }
        }
    }

    fun showPermissionRationale(context: Context) {
        AlertDialog.Builder(context).setMessage(R.string.webview_camera_permission_rationale)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    fun showOpenSettingsDialog(context: Context) {
        AlertDialog.Builder(context).setMessage(R.string.webview_camera_permission_settings)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)),
                )
            }
            .setNegativeButton(android.R.string.cancel, null).show()
    }
}
