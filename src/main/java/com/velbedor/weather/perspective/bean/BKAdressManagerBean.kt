package com.velbedor.weather.perspective.bean

/** A stored city; cityId 1 is the location city, current marks the one the home last showed. */
class BKAdressManagerBean(var city: String?, var code: String?) {
    var cityId = 0
    var province: String? = null
    var district: String? = null
    var current = false

    /** How the city is named on its page and in the city manager. */
    val label get() = listOfNotNull(city, district).joinToString(" ")
}
