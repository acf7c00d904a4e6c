/*
 * Checks the main activity under Robolectric: the bottom tab bar and its pages, also after the
 * activity is made again, the double back press to quit, how a push payload in the starting intent
 * is read, and the chain of start-up prompts. The prompts come in order: location, then storage,
 * then notification-listener access. Each test drives one branch of that chain by clicking dialog
 * buttons, granting or denying permissions through the shadows and posting CheckPermissionEvent on
 * EventBus. The shadow only records a permission request, so the tests read the last request and
 * pass its result to onRequestPermissionsResult themselves.
 */
package com.velbedor.weather.perspective

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.hjq.permissions.Permission
import com.velbedor.weather.perspective.bean.CheckPermissionEvent
import com.velbedor.weather.perspective.ext.sp
import com.velbedor.weather.perspective.ui.MainActivity
import com.velbedor.weather.perspective.ui.air.BKPersonalWeatherFragment
import com.velbedor.weather.perspective.ui.home.BKHomeFragment
import com.velbedor.weather.perspective.ui.mine.PersonalFragment
import com.velbedor.weather.perspective.ui.web.BKWebFragment
import com.velbedor.weather.perspective.util.BKCityUtils
import com.velbedor.weather.perspective.util.BKLocationUtils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppRun() {

    /**
     * The expected messages of the storage and notification prompts; comparing them with
     * dialogTexts()[0] tells which prompt is showing.
     */
    private val storageAsk = "需要获取存储空间权限，用于配置信息本地存储、异常闪退日志上传等功能。"
    private val notifyAsk = "需要获取通知栏权限，用于通知栏快捷显示天气功能"

    private fun tab(main: MainActivity, id: Int) = main.findViewById<ViewGroup>(id)

    /**
     * A selected tab is a group whose child 0 is the icon, which must come from the given
     * resource, and whose child 1 is the label, in color333333.
     */
    private fun styled(main: MainActivity, id: Int, icon: Int) {
        assertTrue(tab(main, id).isSelected)
        assertEquals(main.getColor(R.color.color333333), (tab(main, id).getChildAt(1) as TextView).currentTextColor)
        assertEquals(icon, shadowOf((tab(main, id).getChildAt(0) as ImageView).drawable).createdFromResId)
    }

    /**
     * With the three location permissions granted before launch, accepting the first prompt goes
     * straight on to locating, with no request to answer.
     */
    private fun launchAndAgreeToLocate(): MainActivity {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, ACCESS_LOCATION_EXTRA_COMMANDS)
        val main = launch()
        click(dialog().getButton(BUTTON_POSITIVE))
        return main
    }

    @Test
    fun startsOnTheWeatherTab() {
        val main = launch()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fl_container) is BKHomeFragment)
        styled(main, R.id.ll_five, R.mipmap.tqts_icon_weather_selected)
        assertEquals("天气", main.findViewById<TextView>(R.id.tv_five).text)
        // Only four tabs are in use: ll_three is hidden, and the others are checked below.
        assertEquals(View.GONE, tab(main, R.id.ll_three).visibility)
        assertEquals(View.VISIBLE, tab(main, R.id.ll_two).visibility)
        assertEquals(View.VISIBLE, tab(main, R.id.ll_four).visibility)
    }

    @Test
    fun bottomTabsShowTheirPages() {
        val main = launch()
        // Every fragment hosted in fl_container, whether shown or hidden.
        val pages = { activity: MainActivity -> activity.supportFragmentManager.fragments.filter { it.id == R.id.fl_container } }
        click(tab(main, R.id.ll_five))
        // Clicking the tab that is already selected must not add a second weather page.
        assertEquals(1, pages(main).size)
        val tabs = listOf(
            Triple(R.id.ll_one, BKPersonalWeatherFragment::class, R.mipmap.tqts_icon_calendar_selected),
            Triple(R.id.ll_two, BKWebFragment::class, R.mipmap.tqts_icon_news_selected),
            Triple(R.id.ll_four, PersonalFragment::class, R.mipmap.tqts_ic_mine_selected),
            Triple(R.id.ll_five, BKHomeFragment::class, R.mipmap.tqts_icon_weather_selected)
        )
        for ((id, page, icon) in tabs) {
            click(tab(main, id))
            // After each click exactly one page is visible, and it has the tab's class; the pages
            // left behind are hidden, not removed.
            assertEquals(listOf(page), pages(main).filter { !it.isHidden }.map { it::class })
            styled(main, id, icon)
            assertEquals(listOf(id), tabs.map { it.first }.filter { tab(main, it).isSelected })
            // Of the four tabs, the three that are not selected show their label in color_999999.
            assertEquals(3, tabs.count { (tab(main, it.first).getChildAt(1) as TextView).currentTextColor == main.getColor(R.color.color_999999) })
        }
        // Made again with its saved pages: the restored ones are reused, and only the weather shows.
        click(tab(main, R.id.ll_four))
        val again = recreate()
        assertEquals(listOf(BKHomeFragment::class), pages(again).filter { !it.isHidden }.map { it::class })
        click(tab(again, R.id.ll_four))
        assertEquals(listOf(PersonalFragment::class), pages(again).filter { !it.isHidden }.map { it::class })
        // Four pages in all, one for each tab in the list.
        assertEquals(tabs.size, pages(again).size)
    }

    @Test
    fun secondBackWithinTwoSecondsFinishes() {
        val main = launch()
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // No clock is moved between the two presses, so the second falls inside the two-second
        // window and finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun readsPushPayload() {
        // The payload is JSON in the JMessageExtra extra; its n_extras.haotudata value, here d1,
        // must end up as the haotudata extra of the activity's intent.
        val push = Intent(app, MainActivity::class.java).putExtra("JMessageExtra", """{"n_extras":{"haotudata":"d1"}}""")
        assertEquals("d1", start<MainActivity>(push).intent.getStringExtra("haotudata"))
        // The same JSON can also arrive as the intent's data; with url home no intent extra may be
        // set.
        val home = Intent(app, MainActivity::class.java).setData(Uri.parse("""{"n_extras":{"url":"home"}}"""))
        assertNull(start<MainActivity>(home).intent.getStringExtra("intent"))
        // Truncated JSON must not stop the start, and then no haotudata extra is set.
        val bad = Intent(app, MainActivity::class.java).putExtra("JMessageExtra", "{\"n_extras\":")
        assertNull(start<MainActivity>(bad).intent.getStringExtra("haotudata"))
    }

    @Test
    fun locationPromptAtFirstStart() {
        val main = launch()
        assertEquals("开启定位，自动获取所在城市的天气", dialogTexts()[0])
        click(dialog().getButton(BUTTON_POSITIVE))
        // Nothing was granted, so accepting the prompt asks for the three location permissions, in
        // this order.
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, ACCESS_LOCATION_EXTRA_COMMANDS), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // IntArray(3) holds three zeros, each PERMISSION_GRANTED, so the answer is that all three
        // were granted, and the locating dialog follows.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(3))
        idle()
        assertEquals(listOf("正在定位…", "确定"), dialogTexts())

        launch()
        // Declining the prompt gives a toast telling the user to pick a city by hand, and the
        // chain moves on to the storage prompt.
        click(dialog().getButton(BUTTON_NEGATIVE))
        assertEquals("您已取消自动定位，请手动选择城市", ShadowToast.getTextOfLatestToast())
        assertEquals(storageAsk, dialogTexts()[0])
    }

    @Test
    fun locatedCityIsStoredAndSelected() {
        launchAndAgreeToLocate()
        val locating = dialog()
        locate("西湖区")
        // The same dialog object now reports success with the district name, for example 定位成功 西湖区.
        assertEquals("定位成功 西湖区", texts(locating.window!!.decorView)[0])
        assertTrue(sp.getBoolean("agree_location", false))
        // One located city is stored as the selection, with city id 1.
        assertEquals(listOf(1), BKCityUtils.getSelectCitys().map { it.cityId })
        assertEquals(storageAsk, dialogTexts()[0])

        // A second location run reuses the kept dialog, which then shows the success text without
        // the district.
        BKLocationUtils.getInstance().startLocation()
        locate("西湖区")
        assertEquals("定位成功", texts(locating.window!!.decorView)[0])
    }

    @Test
    fun failedLocationGoesOnToTheNextPrompt() {
        // With no active network the location fails and the toast asks for a network connection.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        launchAndAgreeToLocate()
        val locating = dialog()
        locate(null)
        assertEquals("定位失败", texts(locating.window!!.decorView)[0])
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast())
        // The default here is true, so reading false shows that agree_location was written as
        // false and not merely left unset.
        assertFalse(sp.getBoolean("agree_location", true))
        assertEquals(storageAsk, dialogTexts()[0])
    }

    @Test
    fun gpsOffOffersItsSettings() {
        // With GPS off, accepting the first prompt brings a second dialog whose positive button
        // opens the location-source settings for a result.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val main = launchAndAgreeToLocate()
        click(dialog().getButton(BUTTON_POSITIVE))
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(main).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun storageThenNotificationPrompts() {
        val main = launch()
        // Posting CheckPermissionEvent brings up the storage prompt; its negative button is the
        // one that leads to the storage request.
        EventBus.getDefault().post(CheckPermissionEvent())
        assertEquals(listOf(storageAsk, "授权", "取消"), dialogTexts())
        click(dialog().getButton(BUTTON_NEGATIVE))
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(Permission.Group.STORAGE.toList(), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // IntArray(2) marks both storage permissions as granted, PERMISSION_GRANTED being 0, which
        // moves the chain on to the notification prompt.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2))
        idle()
        assertEquals(notifyAsk, dialogTexts()[0])
        click(dialog().getButton(BUTTON_NEGATIVE))
        // The notification prompt's negative button opens the notification-listener settings
        // screen for a result.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).nextStartedActivityForResult.intent.action)
        val last = dialog()
        EventBus.getDefault().post(CheckPermissionEvent())
        // A second event shows no new prompt: the latest dialog is still the same object.
        assertTrue(last === dialog())
    }

    @Test
    fun storageDeniedForEverIsNotAskedAgainAndCancelOnlyCloses() {
        val main = launch()
        EventBus.getDefault().post(CheckPermissionEvent())
        // On the storage prompt the positive button only closes the dialog and asks for nothing.
        click(dialog().getButton(BUTTON_POSITIVE))
        assertFalse(dialog().isShowing)
        assertNull(shadowOf(main).lastRequestedPermission)

        val second = launch()
        EventBus.getDefault().post(CheckPermissionEvent())
        click(dialog().getButton(BUTTON_NEGATIVE))
        val request = shadowOf(second).lastRequestedPermission
        // Both storage permissions are answered with -1, PERMISSION_DENIED; after that, posting
        // the event again opens no new dialog.
        second.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
        idle()
        val denied = dialog()
        EventBus.getDefault().post(CheckPermissionEvent())
        assertTrue(denied === dialog())
    }
}
