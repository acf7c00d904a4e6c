// Stand-in for the maker's ad and app SDK, an ad service that is not rebuilt here: keeps the
// application of the activities it is given, and a key-value store kept in SharedPreferences.
package com.gzh.base.yuts

import android.app.Activity
import android.content.Context

class YIActivityUtil private constructor() {

    internal lateinit var app: Context
        private set

    fun addActivity(activity: Activity) {
        app = activity.application
    }

    companion object {
        private val instance = YIActivityUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}

object YMmkvUtils {
    private val prefs get() = YIActivityUtil.getInstance().app.getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(key: String) = prefs.getBoolean(key, false)

    @JvmStatic
    fun set(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
