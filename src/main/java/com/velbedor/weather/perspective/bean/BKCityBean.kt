package com.velbedor.weather.perspective.bean

/** A located place; state 1 when locating succeeded. */
class BKCityBean(
    var state: Int? = null,
    var province: String? = null,
    var city: String? = null,
    var district: String? = null
)
