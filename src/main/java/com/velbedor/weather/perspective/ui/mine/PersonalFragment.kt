/*
 * Shows its layout as inflated, with nothing bound and nothing loaded.
 */
package com.velbedor.weather.perspective.ui.mine

import com.velbedor.weather.perspective.R
import com.velbedor.weather.perspective.ui.base.BaseFragment

class PersonalFragment : BaseFragment() {

    override fun setLayoutResId() = R.layout.bk_fragment_personal

    override fun initView() {}

    override fun initData() {}
}
