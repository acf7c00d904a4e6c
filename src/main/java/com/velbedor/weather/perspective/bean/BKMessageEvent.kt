package com.velbedor.weather.perspective.bean

/** code: a city's cityId; login: what happened ("city_select", "city_select_change", "up"). */
class BKMessageEvent(val code: Int, val login: String)
