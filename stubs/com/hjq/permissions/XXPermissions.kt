// Stand-in for the XXPermissions library, which no registry here serves: runtime permissions are
// checked and asked for through the activity; notification-listener access is read from the
// enabled listener packages and asked for on its settings screen.
package com.hjq.permissions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

object Permission {
    const val BIND_NOTIFICATION_LISTENER_SERVICE = "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE"

    object Group {
        @JvmField
        val STORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    }
}

fun interface OnPermissionCallback {
    fun onGranted(permissions: MutableList<String>, all: Boolean)

    fun onDenied(permissions: MutableList<String>, never: Boolean) {}
}

class XXPermissions private constructor(private val activity: FragmentActivity) {

    private val permissions = ArrayList<String>()

    fun permission(permission: String) = apply { permissions.add(permission) }

    fun permission(permissions: Array<String>) = apply { this.permissions.addAll(permissions) }

    /**
     * The stub always launches a request, even when every permission is already granted, unlike
     * XXPermissions, which then calls onGranted(permissions, true) straight away without asking.
     */
    fun request(callback: OnPermissionCallback) {
        val registry = activity.activityResultRegistry
        if (Permission.BIND_NOTIFICATION_LISTENER_SERVICE in permissions) {
            registry.register("XXPermissions.special", ActivityResultContracts.StartActivityForResult()) { answer(callback) }
                .launch(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
        } else {
            registry.register("XXPermissions", ActivityResultContracts.RequestMultiplePermissions()) { answer(callback) }
                .launch(permissions.toTypedArray())
        }
    }

    private fun answer(callback: OnPermissionCallback) {
        val (granted, denied) = permissions.partition { isGranted(activity, it) }
        if (granted.isNotEmpty()) callback.onGranted(granted.toMutableList(), denied.isEmpty())
        if (denied.isNotEmpty()) {
            callback.onDenied(denied.toMutableList(), denied.none { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) })
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: FragmentActivity) = XXPermissions(activity)

        @JvmStatic
        fun isGranted(context: Context, permission: String) = if (permission == Permission.BIND_NOTIFICATION_LISTENER_SERVICE) {
            context.packageName in NotificationManagerCompat.getEnabledListenerPackages(context)
        } else {
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }

        @JvmStatic
        fun isGranted(context: Context, permissions: Array<String>) = permissions.all { isGranted(context, it) }
    }
}
