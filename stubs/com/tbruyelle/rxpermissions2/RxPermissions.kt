// Stand-in for the RxPermissions library, which no registry here serves: asks through the
// XXPermissions stand-in and answers with one combined Permission.
package com.tbruyelle.rxpermissions2

import androidx.fragment.app.FragmentActivity
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import io.reactivex.Observable

class Permission(@JvmField val granted: Boolean)

class RxPermissions(private val activity: FragmentActivity) {

    fun requestEachCombined(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        XXPermissions.with(activity).permission(arrayOf(*permissions)).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                if (all) emitter.onNext(Permission(true))
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) = emitter.onNext(Permission(false))
        })
    }
}
