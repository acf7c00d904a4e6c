package com.velbedor.weather.perspective

import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/**
 * The start: runs the app under Robolectric as Android starts it (the manifest's launcher activity and
 * its Application) and prints the texts that the screen shows. Not named *Test, so the suite skips it.
 */
class Launcher : AppRun() {

    @Test
    fun start() {
        println("Screen: " + texts(launch().window.decorView))
        ShadowDialog.getLatestDialog()?.let { println("Dialog: " + dialogTexts()) }
    }
}
