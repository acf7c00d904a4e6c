// Stand-in for the maker's ad and app SDK, an ad service that is not rebuilt here: sets the top
// margin of a title bar.
package com.gzh.luck.ext

import android.view.View
import android.view.ViewGroup

fun Int.setTitleCardMarginTop(view: View) {
    val params = view.layoutParams as ViewGroup.MarginLayoutParams
    params.topMargin = this
    view.layoutParams = params
}
