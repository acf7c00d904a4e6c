package com.velbedor.weather.perspective.util

import android.view.View
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

object BKRxUtils {

    interface OnEvent {
        fun onEventClick()
    }

    /** Passes on the first click and ignores the ones that follow it within a second. */
    fun doubleClick(view: View, onEvent: OnEvent) {
        Observable.create<View> { emitter -> view.setOnClickListener { emitter.onNext(it) } }
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { onEvent.onEventClick() }
    }
}
