package com.torlanix.base.helper

import android.Manifest
import android.app.Activity
import android.os.Build
import com.tbruyelle.rxpermissions2.RxPermissions

/** Runtime permissions through RxPermissions. */
class PermissionHelperV2(private val rxPermissions: RxPermissions) {

    fun isGranted(vararg permissions: String): Boolean = permissions.all { rxPermissions.isGranted(it) }

    /** Asks for the permissions; onResult runs once the request is answered, granted or not. */
    fun request(activity: Activity, onResult: () -> Unit, vararg permissions: String) {
        if (activity.isFinishing) return
        rxPermissions.request(*permissions).subscribe({ onResult() }, { onResult() })
    }

    companion object {
        /** Posting notifications (a runtime permission from Android 13). */
        val notificationRuntimePermission: Array<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else emptyArray()

        /** Reading the photos, which screenshot detection needs. */
        val readMediaImagesPermission: Array<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
            else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }
}
