/*
 * Each edit goes through BKCityUtils and then changed(), which posts city_select_change with code
 * 0 and rebuilds the list from storage, so the rows always match what was saved. Tapping a city's
 * name posts city_select with its cityId and closes the screen.
 */
package com.velbedor.weather.perspective.ui.adress

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.velbedor.weather.perspective.R
import com.velbedor.weather.perspective.bean.BKMessageEvent
import com.velbedor.weather.perspective.ui.base.BaseActivity
import com.velbedor.weather.perspective.util.BKCityUtils
import kotlinx.android.synthetic.main.bk_activity_city_manager.*
import org.greenrobot.eventbus.EventBus

/** Lists the stored cities: add one by name, remove one, or tap one to show it on the home. */
class BKCityManagerActivity : BaseActivity() {

    override fun setLayoutId() = R.layout.bk_activity_city_manager

    override fun initView(savedInstanceState: Bundle?) {
        btn_add_city.setOnClickListener {
            val name = et_city_name.text.toString().trim()
            // The name is trimmed first, so a blank or whitespace-only name gets only the toast
            // and nothing is stored.
            if (name.isEmpty()) {
                Toast.makeText(this, "请输入城市名", Toast.LENGTH_SHORT).show()
            } else {
                BKCityUtils.addCity(name)
                et_city_name.setText("")
                changed()
            }
        }
    }

    override fun initData() = showCities()

    private fun changed() {
        EventBus.getDefault().post(BKMessageEvent(0, "city_select_change"))
        showCities()
    }

    private fun showCities() {
        // Rows are rebuilt from scratch on every call, so the old rows and their listeners go
        // first.
        ll_city_list.removeAllViews()
        val cities = BKCityUtils.getSelectCitys()
        for (bean in cities) {
            val row = LinearLayout(this)
            // Width 0 with weight 1 lets the name fill the row, leaving the delete button its
            // natural width at the end. The current city is marked, e.g. 杭州市 西湖区 shows as 杭州市
            // 西湖区（当前）.
            row.addView(TextView(this).apply {
                text = bean.label + if (bean.current) "（当前）" else ""
                textSize = 18f
                setPadding(0, 24, 0, 24)
                setOnClickListener {
                    EventBus.getDefault().post(BKMessageEvent(bean.cityId, "city_select"))
                    finish()
                }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            // The home always keeps one city page, so the last city stays.
            if (cities.size > 1) row.addView(TextView(this).apply {
                text = "删除"
                setPadding(24, 24, 0, 24)
                setOnClickListener {
                    BKCityUtils.removeCity(bean.cityId)
                    changed()
                }
            })
            ll_city_list.addView(row)
        }
    }
}
