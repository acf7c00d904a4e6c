/*
 * Holds one stored city, null until a caller sets it.
 */
package com.velbedor.weather.perspective.vm

import androidx.lifecycle.ViewModel
import com.velbedor.weather.perspective.bean.BKAdressManagerBean

class BKWeatherViewModel : ViewModel() {
    var addressBean: BKAdressManagerBean? = null
}
