/*
 * setControlShow hides with GONE, so a hidden view takes no layout space.
 */
package com.velbedor.weather.perspective.ext

import android.view.View

fun setControlShow(show: Boolean, view: View) {
    view.visibility = if (show) View.VISIBLE else View.GONE
}

fun View.click(action: (View) -> Unit) = setOnClickListener(action)
