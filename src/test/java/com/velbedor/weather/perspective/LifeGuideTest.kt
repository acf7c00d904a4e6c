/*
 * Exercises the life-guide screen under Robolectric, reached the way a user reaches it. open()
 * launches the main activity, clicks the life-guide entry in the home page's first child fragment
 * and returns the activity that starts next. The test then changes pages by a tab click and by
 * setting the pager directly, and checks each time which tab is highlighted and which background
 * is shown. It ends by pressing the toolbar's navigation button.
 */
package com.velbedor.weather.perspective

import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import com.velbedor.weather.perspective.ui.guide.LifeGuideActivity
import com.velbedor.weather.perspective.ui.home.BKHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LifeGuideTest : AppRun() {

    private val tabs = listOf(R.id.tv_clothes, R.id.tv_outside, R.id.tv_body_health)

    private fun open(): LifeGuideActivity {
        val main = launch()
        val home = main.supportFragmentManager.findFragmentById(R.id.fl_container) as BKHomeFragment
        click(home.childFragmentManager.fragments[0].requireView().findViewById(R.id.tv_life_guide))
        return next(main)
    }

    /** The highlighted tab, checking that the others are plain, and the background's resource. */
    private fun LifeGuideActivity.selected(): Pair<Int, Int> {
        // A tab counts as highlighted when its background is non-null; partition splits the three
        // tab TextViews on that, so exactly one may have a background.
        val (chosen, others) = tabs.map { findViewById<TextView>(it) }.partition { it.background != null }
        assertEquals(1, chosen.size)
        assertEquals(getColor(R.color.subtitle_select_color), chosen[0].currentTextColor)
        others.forEach { assertEquals(getColor(R.color.subtitle_color), it.currentTextColor) }
        // createdFromResId is Robolectric's record of the resource that the background drawable
        // was loaded from, so the pair can be compared with a tab id and drawable id.
        return chosen[0].id to shadowOf(findViewById<ImageView>(R.id.iv_background).background).createdFromResId
    }

    @Test
    fun tabsAndSwipesSelectTheGuidePages() {
        val guide = open()
        val pager = guide.findViewById<ViewPager2>(R.id.fragment_viewpage)
        assertEquals("", guide.supportActionBar!!.title)
        click(guide.findViewById(R.id.tv_outside))
        assertEquals(1, pager.currentItem)
        assertEquals(R.id.tv_outside to R.drawable.tqts_outside_guide, guide.selected())
        // Setting currentItem without touching a tab checks that the pager itself moves the
        // highlight and the background, for example to tv_body_health and tqts_life_guide_activity
        // for page 2.
        pager.currentItem = 2
        idle()
        assertEquals(R.id.tv_body_health to R.drawable.tqts_life_guide_activity, guide.selected())
        assertTrue("身体健康" in texts(pager))
        val toolbar = guide.findViewById<Toolbar>(R.id.title_life_guide)
        // The navigation button is taken as the toolbar's first ImageButton child, found by
        // scanning all its children.
        click((0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton })
        assertTrue(guide.isFinishing)
    }
}
