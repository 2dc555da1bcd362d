package com.torlanix.base.helper

import android.Manifest
import android.app.Activity
import android.os.Build
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

/** Runtime permissions through RxPermissions. */
class PermissionHelperV2(private val rxPermissions: RxPermissions) {

    fun isGranted(vararg permissions: String): Boolean = permissions.all { rxPermissions.isGranted(it) }

    /** Asks for the permissions; onResult runs once the request is answered, granted or not. */
    fun request(activity: Activity, onResult: () -> Unit, vararg permissions: String) {
        if (activity.isFinishing) return
        rxPermissions.request(*permissions).subscribe({ onResult() }, { onResult() })
    }

    /** What became of each permission of a [requestPermissions] call. */
    interface PermissionResultListener {
        fun onGranted(permission: Permission)

        /** Denied once; [requestAgainInvokable] asks again. */
        fun onDenied(requestAgainInvokable: () -> Unit)

        /** The system wants a reason shown first; [requestAgainInvokable] asks again. */
        fun onShowRationale(requestAgainInvokable: () -> Unit)

        /** Denied for good: only the system settings can grant it now. */
        fun onNeverAskAgain()

        /** Every permission has been answered. */
        fun onComplete()
    }

    /** Asks for each permission and tells [listener] what became of it. */
    fun requestPermissions(activity: Activity, listener: PermissionResultListener, vararg permissions: String) {
        if (activity.isFinishing) return
        val again = { requestPermissions(activity, listener, *permissions) }
        rxPermissions.requestEach(*permissions).subscribe({ permission ->
            when {
                permission.granted -> listener.onGranted(permission)
                permission.shouldShowRequestPermissionRationale -> listener.onDenied(again)
                else -> listener.onNeverAskAgain()
            }
        }, { listener.onComplete() }, { listener.onComplete() })
    }

    companion object {
        /** The device's position while the app is in use. */
        val foregroundLocationPermission: Array<String> =
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        /** Posting notifications (a runtime permission from Android 13). */
        val notificationRuntimePermission: Array<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else emptyArray()

        /** Reading the photos, which screenshot detection needs. */
        val readMediaImagesPermission: Array<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
            else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }
}
