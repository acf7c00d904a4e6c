package com.velbedor.weather.perspective.util

import android.annotation.SuppressLint
import android.location.Geocoder
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.velbedor.weather.perspective.app.BKMyApplication
import com.velbedor.weather.perspective.bean.BKCityBean
import java.io.IOException
import java.util.Observable
import java.util.Observer

/** Locates the device once and tells its observers the city it is in (state 1), or a failure. */
class BKLocationUtils private constructor() : Observable() {

    var city = BKCityBean()

    // Told in the order they were set (Observable's own loop runs newest first), so MainActivity,
    // set before its home page, stores a new location city first.
    private val observers = ArrayList<Observer>()

    fun setObserver(observer: Observer) {
        observers.add(observer)
    }

    override fun deleteObserver(observer: Observer?) {
        observers.remove(observer)
    }

    private val geocoder = Geocoder(BKMyApplication.CONTEXT)

    // One listener, so a new request replaces one still waiting for its fix.
    private val listener = LocationListener { location ->
        val address = try {
            geocoder.getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
        } catch (e: IOException) {
            null
        }
        located(BKCityBean(if (address == null) null else 1, address?.adminArea, address?.locality, address?.subLocality))
    }

    @SuppressLint("MissingPermission")
    fun startLocation() {
        val manager = BKMyApplication.CONTEXT.getSystemService(LocationManager::class.java)
        try {
            val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .firstOrNull { manager.isProviderEnabled(it) } ?: return located(BKCityBean())
            manager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
        } catch (e: SecurityException) {
            located(BKCityBean())
        }
    }

    private fun located(bean: BKCityBean) {
        city = bean
        ArrayList(observers).forEach { it.update(this, null) }
    }

    companion object {
        private val instance = BKLocationUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
