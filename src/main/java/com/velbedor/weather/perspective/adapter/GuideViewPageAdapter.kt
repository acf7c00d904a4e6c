/*
 * ViewPager2 gets one GuidePageFragment per entry of titles, and the page count is that list's
 * size, so adding a title adds a page; each page is built from its title alone.
 */
package com.velbedor.weather.perspective.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.velbedor.weather.perspective.ui.guide.GuidePageFragment

/** The life guide's pages: clothes, outside, body health. */
class GuideViewPageAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    private val titles = listOf("穿衣指南", "出行指南", "身体健康")

    override fun getItemCount() = titles.size

    override fun createFragment(position: Int): Fragment = GuidePageFragment.getInstance(titles[position])
}
