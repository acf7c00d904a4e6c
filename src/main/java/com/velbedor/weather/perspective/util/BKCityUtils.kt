/*
 * The cities are one JSON array string under the key cities in its own preferences file. Each
 * change reads the whole list, edits it in memory and writes it all back through save, so no list
 * is held between calls. cityId 1 is kept for the located city, which getSelectCitys puts first.
 */
package com.velbedor.weather.perspective.util

import android.content.Context
import android.text.TextUtils
import com.velbedor.weather.perspective.app.BKMyApplication
import com.velbedor.weather.perspective.bean.BKAdressManagerBean
import com.velbedor.weather.perspective.bean.BKCityBean
import org.json.JSONArray
import org.json.JSONObject

/** The stored cities, kept as JSON in SharedPreferences; the location city has cityId 1. */
object BKCityUtils {

    const val LOCATION_CITY_ID = 1

    private val prefs get() = BKMyApplication.CONTEXT.getSharedPreferences("cities", Context.MODE_PRIVATE)

    /** The stored cities, the location city first. */
    fun getSelectCitys(): MutableList<BKAdressManagerBean> {
        // A missing entry reads as an empty array, so no stored cities gives an empty list.
        val array = JSONArray(prefs.getString("cities", "[]"))
        val cities = (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            // save puts null values, which org.json's put treats as removing the key, so those
            // fields are absent and read back as null through the null fallback.
            BKAdressManagerBean(json.optString("city", null), json.optString("code", null)).apply {
                cityId = json.getInt("cityId")
                province = json.optString("province", null)
                district = json.optString("district", null)
                current = json.optBoolean("current")
            }
        }
        // sortedBy on a Boolean puts false first, so cityId 1 leads; the sort is stable, so the
        // rest keep their stored order.
        return cities.sortedBy { it.cityId != LOCATION_CITY_ID }.toMutableList()
    }

    private fun save(cities: List<BKAdressManagerBean>) {
        val array = JSONArray()
        for (bean in cities) {
            array.put(
                JSONObject().put("cityId", bean.cityId).put("city", bean.city).put("code", bean.code)
                    .put("province", bean.province).put("district", bean.district).put("current", bean.current)
            )
        }
        prefs.edit().putString("cities", array.toString()).apply()
    }

    fun queryLocationCity() = getSelectCitys().firstOrNull { it.cityId == LOCATION_CITY_ID }

    /** 0: no usable city; 1: stored as the new location city; 2: the same as the stored one. */
    fun updateLocation(bean: BKCityBean): Int {
        // Fails only when city and district are both null or empty, e.g. city null with district
        // empty gives 0.
        if (TextUtils.isEmpty(bean.city) && TextUtils.isEmpty(bean.district)) return 0
        val (old, others) = getSelectCitys().partition { it.cityId == LOCATION_CITY_ID }
        // The same means equal city and district; province is not compared.
        if (old.any { it.city == bean.city && it.district == bean.district }) return 2
        val located = BKAdressManagerBean(bean.city, null).apply {
            cityId = LOCATION_CITY_ID
            province = bean.province
            district = bean.district
        }
        // The new location city replaces the old one at the front and starts with current false,
        // since it is built fresh.
        save(listOf(located) + others)
        return 1
    }

    /** Marks the bean's city as the current one (or not); the others stop being current. */
    fun updateCityBean(bean: BKAdressManagerBean, current: Boolean) {
        // With current true, the bean's city becomes current and every other loses it; with
        // current false, only the bean's city is cleared and the others keep theirs.
        save(getSelectCitys().onEach { it.current = if (it.cityId == bean.cityId) current else it.current && !current })
    }

    fun addCity(name: String) {
        val cities = getSelectCitys()
        // The new id is one past the largest stored and at least 2, so 1 stays free for the
        // location city: ids 1 and 4 give 5, an empty list gives 2.
        save(cities + BKAdressManagerBean(name, null).apply { cityId = maxOf(LOCATION_CITY_ID, cities.maxOfOrNull { it.cityId } ?: 0) + 1 })
    }

    /**
     * An id that is not stored leaves the list unchanged, but it is still written back.
     */
    fun removeCity(cityId: Int) = save(getSelectCitys().filter { it.cityId != cityId })
}
