/*
 * Shows its layout as inflated; both init hooks do nothing.
 */
package com.velbedor.weather.perspective.ui.web

import com.velbedor.weather.perspective.R
import com.velbedor.weather.perspective.ui.base.BaseFragment

class BKWebFragment : BaseFragment() {

    override fun setLayoutResId() = R.layout.bk_fragment_web

    override fun initView() {}

    override fun initData() {}
}
