// Stand-in for the maker's ad and app SDK, an ad service that is not rebuilt here: logging, empty
// checks and toasts (shown on the application that YIActivityUtil keeps).
package com.gzh.base.ybuts

import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.gzh.base.yuts.YIActivityUtil

object LogUtils {
    @JvmStatic
    fun e(message: String) = Log.e("LogUtils", message)
}

object ObjectUtils {
    @JvmStatic
    fun isNotEmpty(text: String?) = !TextUtils.isEmpty(text)
}

object ToastUtils {
    @JvmStatic
    fun showLong(text: CharSequence) = Toast.makeText(YIActivityUtil.getInstance().app, text, Toast.LENGTH_LONG).show()
}
