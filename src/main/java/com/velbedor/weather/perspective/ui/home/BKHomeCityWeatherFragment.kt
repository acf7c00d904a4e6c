/*
 * One city page: its header shows the label passed in by getInstance, its scroll position goes to
 * the parent BKHomeFragment so the toolbar can fade, and the life-guide link opens
 * LifeGuideActivity.
 */
package com.velbedor.weather.perspective.ui.home

import android.content.Intent
import androidx.core.os.bundleOf
import com.velbedor.weather.perspective.R
import com.velbedor.weather.perspective.bean.BKAdressManagerBean
import com.velbedor.weather.perspective.ui.base.BaseFragment
import com.velbedor.weather.perspective.ui.guide.LifeGuideActivity
import kotlinx.android.synthetic.main.bk_fragment_city_weather.*

/** One city's page on the weather tab. */
class BKHomeCityWeatherFragment : BaseFragment() {

    override fun setLayoutResId() = R.layout.bk_fragment_city_weather

    // The cast requires this page to sit as a child of BKHomeFragment; hosted elsewhere, scrolling
    // throws.
    override fun initView() {
        tv_city.text = requireArguments().getString("city")
        // The toolbar fades in over the height of the city's header.
        sv_city_weather.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            (parentFragment as BKHomeFragment).change(tv_city.height, scrollY)
        }
        tv_life_guide.setOnClickListener { startActivity(Intent(requireContext(), LifeGuideActivity::class.java)) }
    }

    override fun initData() {}

    companion object {
        fun getInstance(type: Int, selected: Boolean, bean: BKAdressManagerBean) = BKHomeCityWeatherFragment().apply {
            // Only the bean's label is kept, e.g. 杭州市 西湖区, not the bean itself.
            arguments = bundleOf("type" to type, "selected" to selected, "city" to bean.label)
        }
    }
}
