/*
 * True only when an active network exists and reports itself connected; no network gives false.
 */
package com.velbedor.weather.perspective.util

import android.content.Context
import android.net.ConnectivityManager

fun Context.isInternetAvailable() =
    getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true
