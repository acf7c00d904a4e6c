/*
 * Walks the three permission groups in list order, skipping granted ones and requesting the rest
 * one at a time through XXPermissions. Each answer, grant or denial, posts
 * BKPermisssionMessageEvent, refreshes the status text and moves on to the next group.
 */
package com.velbedor.weather.perspective.ui.home

import android.Manifest
import android.os.Bundle
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.velbedor.weather.perspective.R
import com.velbedor.weather.perspective.bean.BKPermisssionMessageEvent
import com.velbedor.weather.perspective.ui.base.BaseActivity
import kotlinx.android.synthetic.main.apply_permission_activity.*
import org.greenrobot.eventbus.EventBus

/** Asks in turn for each permission that the home's icon finds missing. */
class ApplyPermissionActivity : BaseActivity() {

    private val permissions = listOf(
        "存储权限" to Permission.Group.STORAGE,
        "通知栏权限" to arrayOf(Permission.BIND_NOTIFICATION_LISTENER_SERVICE),
        "定位权限" to arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    )

    override fun setLayoutId() = R.layout.apply_permission_activity

    override fun initView(savedInstanceState: Bundle?) = showStates()

    override fun initData() = ask(0)

    private fun ask(index: Int) {
        // An index equal to the size ends the chain, e.g. 3 after the location group.
        if (index == permissions.size) return
        // A granted group is skipped without a request by recursing to the next index.
        if (XXPermissions.isGranted(this, permissions[index].second)) return ask(index + 1)
        XXPermissions.with(this).permission(permissions[index].second).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // A grant advances only when every permission of the group was granted.
                if (all) answered(index)
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) = answered(index)
        })
    }

    private fun answered(index: Int) {
        EventBus.getDefault().post(BKPermisssionMessageEvent())
        showStates()
        ask(index + 1)
    }

    private fun showStates() {
        // Each group gets its own line, its name followed by 已开启 or 未开启 as checked now.
        tv_permissions.text = permissions.joinToString("\n") { (name, group) ->
            name + if (XXPermissions.isGranted(this, group)) "：已开启" else "：未开启"
        }
    }
}
