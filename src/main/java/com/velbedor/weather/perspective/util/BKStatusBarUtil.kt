/*
 * Adds the status bar's height to a view's existing top padding.
 */
package com.velbedor.weather.perspective.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

object BKStatusBarUtil {

    /** Moves the view's content below the status bar. */
    fun setPaddingSmart(activity: Activity, view: View) {
        // Padding is added rather than set, so two calls on one view push it down by two heights.
        view.setPadding(
            view.paddingLeft, view.paddingTop + ImmersionBar.getStatusBarHeight(activity), view.paddingRight, view.paddingBottom
        )
    }
}
