/*
 * Hosts a swipeable pager with a row of three text tabs that act as page selectors. Clicking a tab
 * or swiping to a page takes the same path: setSubTitle highlights that page's tab and resets the
 * other two, and setActivityBackGround swaps the full-screen background image. initView configures
 * the toolbar and pager before setListener runs, so the adapter is attached before any callback
 * can fire. Tab indexes 0, 1 and 2 map to tv_clothes, tv_outside and tv_body_health in both the
 * click handlers and the page callback.
 */
package com.velbedor.weather.perspective.ui.guide

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2
import com.velbedor.weather.perspective.R
import com.velbedor.weather.perspective.adapter.GuideViewPageAdapter
import com.velbedor.weather.perspective.ext.click
import com.velbedor.weather.perspective.ui.base.BaseActivity
import com.gyf.immersionbar.ktx.statusBarHeight
import com.gzh.luck.ext.setTitleCardMarginTop

class LifeGuideActivity : BaseActivity() {

    /**
     * Built on first access in initView, and the page callback reuses this same instance, so the
     * pager and the callback share one adapter.
     */
    private val viewPagerAdapter: GuideViewPageAdapter by lazy {
        GuideViewPageAdapter(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        //设置标题距顶部高度
        statusBarHeight.setTitleCardMarginTop(findViewById<Toolbar>(R.id.title_life_guide))
        // The toolbar becomes the action bar with an empty title, so only the custom back arrow
        // shows and up navigation is enabled.
        setSupportActionBar(findViewById(R.id.title_life_guide))
        supportActionBar?.apply {
            title = ""
            setHomeAsUpIndicator(R.drawable.tqts_ic_back)
            setDisplayHomeAsUpEnabled(true)
        }
        //预加载三个视图
        findViewById<ViewPager2>(R.id.fragment_viewpage).apply {
            adapter = viewPagerAdapter
            isUserInputEnabled = true
            offscreenPageLimit = 3
        }
        setListener()
    }

    private fun setListener() {
        // The toolbar's navigation arrow runs the normal back handling, so it acts the same as the
        // system back button.
        findViewById<Toolbar>(R.id.title_life_guide)
            .setNavigationOnClickListener {
                onBackPressed()
            }
        // Each tab click jumps to its page with smooth scrolling, then styles it directly. When
        // the page actually changes, onPageSelected below applies the same styling again.
        findViewById<TextView>(R.id.tv_clothes).click {
            findViewById<ViewPager2>(R.id.fragment_viewpage).setCurrentItem(0, true)
            setSubTitle(
                clothesBackGround = ContextCompat.getDrawable(
                    this,
                    R.drawable.tqts_bg_subtitle
                ),
                clothesTextColor = R.color.subtitle_select_color
            )
            // Pages 0 and 2 share one background image and only page 1 uses a different one, so
            // the three branches must stay in step with those in onPageSelected.
            setActivityBackGround(R.drawable.tqts_life_guide_activity)
        }
        findViewById<TextView>(R.id.tv_outside).click {
            findViewById<ViewPager2>(R.id.fragment_viewpage).setCurrentItem(1, true)
            setSubTitle(
                outsideBackGround = ContextCompat.getDrawable(
                    this,
                    R.drawable.tqts_bg_subtitle
                ),
                outsideTextColor = R.color.subtitle_select_color
            )
            setActivityBackGround(R.drawable.tqts_outside_guide)
        }
        findViewById<TextView>(R.id.tv_body_health).click {
            findViewById<ViewPager2>(R.id.fragment_viewpage).setCurrentItem(2, true)
            setSubTitle(
                bodyBackGround = ContextCompat.getDrawable(
                    this,
                    R.drawable.tqts_bg_subtitle
                ),
                bodyTextColor = R.color.subtitle_select_color
            )
            setActivityBackGround(R.drawable.tqts_life_guide_activity)
        }
        // Handles swipes, which do not go through the tab click handlers, so the tabs and
        // background still follow the visible page.
        findViewById<ViewPager2>(R.id.fragment_viewpage)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    viewPagerAdapter.createFragment(position)
                    // Positions other than 0 to 2 match no branch, so the tabs and background keep
                    // their last state.
                    when (position) {
                        0 -> {
                            setSubTitle(
                                clothesBackGround = ContextCompat.getDrawable(
                                    this@LifeGuideActivity,
                                    R.drawable.tqts_bg_subtitle
                                ),
                                clothesTextColor = R.color.subtitle_select_color
                            )
                            setActivityBackGround(R.drawable.tqts_life_guide_activity)
                        }
                        1 -> {
                            setSubTitle(
                                outsideBackGround = ContextCompat.getDrawable(
                                    this@LifeGuideActivity,
                                    R.drawable.tqts_bg_subtitle
                                ),
                                outsideTextColor = R.color.subtitle_select_color
                            )
                            setActivityBackGround(R.drawable.tqts_outside_guide)
                        }
                        2 -> {
                            setSubTitle(
                                bodyBackGround = ContextCompat.getDrawable(
                                    this@LifeGuideActivity,
                                    R.drawable.tqts_bg_subtitle
                                ),
                                bodyTextColor = R.color.subtitle_select_color
                            )
                            setActivityBackGround(R.drawable.tqts_life_guide_activity)
                        }
                    }
                }
            })
    }

    /**
     * Takes a drawable resource id, not a Drawable, and loads it with a null theme.
     */
    private fun setActivityBackGround(drawable: Int) {
        findViewById<ImageView>(R.id.iv_background)
            .background = ResourcesCompat.getDrawable(
            resources,
            drawable, null
        )
    }

    /**
     * Every call restyles all three tabs at once. Any tab not passed as an argument falls back to
     * a null background and R.color.subtitle_color. For example, setSubTitle(outsideBackGround =
     * d, outsideTextColor = R.color.subtitle_select_color) highlights only tv_outside and clears
     * the other two. Callers therefore only name the selected tab. The text colors are resource
     * ids, resolved through ContextCompat.getColor.
     */
    private fun setSubTitle(
        clothesBackGround: Drawable? = null,
        outsideBackGround: Drawable? = null,
        bodyBackGround: Drawable? = null,
        clothesTextColor: Int = R.color.subtitle_color,
        outsideTextColor: Int = R.color.subtitle_color,
        bodyTextColor: Int = R.color.subtitle_color
    ) {
        findViewById<TextView>(R.id.tv_clothes).apply {
            background = clothesBackGround
            setTextColor(ContextCompat.getColor(this@LifeGuideActivity, clothesTextColor))
        }
        findViewById<TextView>(R.id.tv_outside).apply {
            background = outsideBackGround
            setTextColor(ContextCompat.getColor(this@LifeGuideActivity, outsideTextColor))
        }
        findViewById<TextView>(R.id.tv_body_health).apply {
            background = bodyBackGround
            setTextColor(ContextCompat.getColor(this@LifeGuideActivity, bodyTextColor))
        }
    }

    override fun initData() {
    }

    override fun setLayoutId(): Int {
        return R.layout.life_guide_activity
    }
}
