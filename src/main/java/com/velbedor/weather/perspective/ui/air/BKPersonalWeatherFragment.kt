/*
 * Shows its layout as inflated; both init hooks are empty, so nothing is bound or loaded.
 */
package com.velbedor.weather.perspective.ui.air

import com.velbedor.weather.perspective.R
import com.velbedor.weather.perspective.ui.base.BaseFragment

class BKPersonalWeatherFragment : BaseFragment() {

    override fun setLayoutResId() = R.layout.bk_fragment_personal_weather

    override fun initView() {}

    override fun initData() {}
}
