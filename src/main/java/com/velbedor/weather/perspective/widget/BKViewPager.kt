/*
 * With scrolling off, both touch handlers return false without calling super, so the pager neither
 * intercepts nor consumes touches, and its children still get them.
 */
package com.velbedor.weather.perspective.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** A ViewPager whose swiping can be turned off. */
class BKViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var scrollable = true

    fun setScroll(scroll: Boolean) {
        scrollable = scroll
    }

    override fun onTouchEvent(ev: MotionEvent) = scrollable && super.onTouchEvent(ev)

    override fun onInterceptTouchEvent(ev: MotionEvent) = scrollable && super.onInterceptTouchEvent(ev)
}
