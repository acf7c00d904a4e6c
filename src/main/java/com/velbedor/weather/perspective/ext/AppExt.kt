package com.velbedor.weather.perspective.ext

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import com.gzh.base.YSky
import com.gzh.base.data.YDetailHelper
import com.gzh.base.ybuts.LogUtils
import com.hjq.permissions.XXPermissions
import com.velbedor.weather.perspective.app.BKMyApplication

/** The app's switch for its prompts and ads. */
var yIsShow = true

/** The app's small key-value store. */
class KeyValueStore(private val prefs: SharedPreferences) {
    fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)

    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value?.toString())
        editor.apply()
    }
}

val sp get() = KeyValueStore(BKMyApplication.CONTEXT.getSharedPreferences("sp", Context.MODE_PRIVATE))

/** Shows the ad placed between tab switches, when the ad SDK has one. */
fun showXV(activity: Activity) {
    if (!yIsShow) return
    YDetailHelper.findXBeanByPositionId(YSky.decode(""))?.let { LogUtils.e("show ${it.luckId} on $activity") }
}

fun Fragment.checkMinePermission() = XXPermissions.isGranted(
    requireContext(), arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
)
