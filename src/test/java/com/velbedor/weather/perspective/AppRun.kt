/*
 * Activities are started through ActivityController and remembered, and the main looper is drained
 * after each action, so posted work has run before asserts. After each test the started activities
 * are torn down newest first, BKLocationUtils' observer list is cleared through reflection and
 * yIsShow goes back to true. BKLocationUtils is one instance for the whole process, so observers
 * left from one test would otherwise be told of the next test's fixes.
 */
package com.velbedor.weather.perspective

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velbedor.weather.perspective.ext.yIsShow
import com.velbedor.weather.perspective.ui.MainActivity
import com.velbedor.weather.perspective.util.BKLocationUtils
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** Runs the app under Robolectric as Android starts it, and closes what a test opened. */
@RunWith(RobolectricTestRunner::class)
abstract class AppRun {

    private val controllers = ArrayList<ActivityController<*>>()

    val app get() = RuntimeEnvironment.getApplication()

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): T {
        // The intent's component names the class, so start needs an intent with a component; a
        // null one throws.
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent)
        // setup() drives the activity through create, start, postCreate, resume and visible.
        controllers.add(controller.setup())
        idle()
        return controller.get()
    }

    /** The newest activity made again, as after a rotation, with its saved state. */
    fun recreate(): MainActivity = (controllers.last().recreate().get() as MainActivity).also { idle() }

    fun launch(): MainActivity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun <T : Activity> next(from: Activity): T = start(shadowOf(from).nextStartedActivity)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    fun dialogTexts() = texts(dialog().window!!.decorView)

    fun click(view: View) {
        view.performClick()
        idle()
    }

    /** A fix at the given place, as the device's location service and geocoder give it. */
    fun locate(district: String?) {
        val address = Address(Locale.CHINA).apply { adminArea = "浙江省"; locality = "杭州市"; subLocality = district }
        // For a null district the geocoder is given no address, so the fix reports a failure;
        // field reaches BKLocationUtils' private geocoder.
        shadowOf(field("geocoder") as android.location.Geocoder).setFromLocation(listOfNotNull(address.takeIf { district != null }))
        // The fix's coordinates are zero; only the shadow geocoder decides the address.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location("gps"))
        idle()
    }

    private fun field(name: String) =
        BKLocationUtils::class.java.getDeclaredField(name).apply { isAccessible = true }.get(BKLocationUtils.getInstance())

    @After
    fun close() {
        controllers.asReversed().forEach { it.pause().stop().destroy() }
        (field("observers") as MutableList<*>).clear()
        // yIsShow is a top-level var that outlives a test in the same process, so tests that clear
        // it rely on this reset.
        yIsShow = true
    }

    companion object {
        fun texts(view: View): List<String> = when {
            // Hidden views and their children give nothing, so texts lists only what a user could
            // see; e.g. a GONE delete button is left out.
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
