/*
 * Owns the app-wide ViewModelStore that applicationViewModels reaches by casting the application,
 * and sets CONTEXT in onCreate; CONTEXT is lateinit, so reading it before onCreate throws.
 */
package com.velbedor.weather.perspective.app

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class BKMyApplication : Application(), ViewModelStoreOwner {

    private val store = ViewModelStore()

    override fun getViewModelStore(): ViewModelStore = store

    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
    }

    companion object {
        lateinit var CONTEXT: Context
    }
}
