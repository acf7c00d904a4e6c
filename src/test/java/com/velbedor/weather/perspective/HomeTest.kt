/*
 * Drives MainActivity's home from the package's launch intent and checks its city pages, header,
 * page dots, toolbar fading and permission icon against what BKCityUtils and the permission state
 * hold. Tests that seed storage or permissions do it before launching. The test object itself
 * subscribes to BKMessageEvent for a window around one action and records each event as code then
 * kind, e.g. 2 up.
 */
package com.velbedor.weather.perspective

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.ComponentName
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.hjq.permissions.Permission
import com.velbedor.weather.perspective.bean.BKCityBean
import com.velbedor.weather.perspective.bean.BKMessageEvent
import com.velbedor.weather.perspective.bean.BKPermisssionMessageEvent
import com.velbedor.weather.perspective.ext.sp
import com.velbedor.weather.perspective.ext.yIsShow
import com.velbedor.weather.perspective.ui.MainActivity
import com.velbedor.weather.perspective.ui.adress.BKCityManagerActivity
import com.velbedor.weather.perspective.ui.home.ApplyPermissionActivity
import com.velbedor.weather.perspective.ui.home.BKHomeFragment
import com.velbedor.weather.perspective.util.BKCityUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class HomeTest : AppRun() {

    /**
     * Filled only while this object is registered, so only events from that window are recorded.
     */
    private val events = ArrayList<String>()

    @Subscribe
    fun on(event: BKMessageEvent) {
        events.add("${event.code} ${event.login}")
    }

    /**
     * The home is the fragment in fl_container; view looks ids up inside the home's own view.
     */
    private fun home(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.fl_container) as BKHomeFragment

    private fun <T : View> MainActivity.view(id: Int): T = home(this).requireView().findViewById(id)

    private fun MainActivity.header() = view<TextView>(R.id.tvHeadAddress).text.toString()

    private fun MainActivity.pages() = view<ViewPager>(R.id.viewpager)

    /**
     * Stores a location city in 浙江省 杭州市 with the given district and returns updateLocation's 0, 1
     * or 2.
     */
    private fun locationCity(district: String?) = BKCityUtils.updateLocation(BKCityBean(1, "浙江省", "杭州市", district))

    /**
     * Notification access counts as granted when a listener component is listed in this secure
     * setting; an empty string lists none.
     */
    private fun notificationAccess(granted: Boolean) = Settings.Secure.putString(
        app.contentResolver, "enabled_notification_listeners", if (granted) ComponentName(app, "Listener").flattenToString() else ""
    )

    @Test
    fun onePagePerStoredCity() {
        // The location city takes cityId 1, then 北京市 gets cityId 2, giving two pages.
        locationCity("西湖区")
        BKCityUtils.addCity("北京市")
        val main = launch()
        assertEquals(2, main.pages().adapter!!.count)
        // With a district, the header shows the district.
        assertEquals("西湖区", main.header())
        assertEquals(View.VISIBLE, main.view<View>(R.id.indicator).visibility)
        EventBus.getDefault().register(this)
        main.pages().currentItem = 1
        EventBus.getDefault().unregister(this)
        assertEquals("北京市", main.header())
        // Moving to page 1 posts exactly one event, carrying that page's cityId 2 and up.
        assertEquals(listOf("2 up"), events)
    }

    @Test
    fun headerFallsBackAndOneCityHasNoDots() {
        // Nothing is seeded, yet one page headed 杭州市 is expected, with no district to show.
        val main = launch()
        assertEquals(1, main.pages().adapter!!.count)
        assertEquals("杭州市", main.header())
        assertEquals(View.GONE, main.view<View>(R.id.indicator).visibility)
        BKCityUtils.updateLocation(BKCityBean(1, "浙江省", "宁波市", null))
        // A fresh launch picks up the stored location city, here 宁波市.
        assertEquals("宁波市", launch().header())
    }

    @Test
    fun newLocationCityReloadsToTheFirstPage() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        sp.put("agree_location", true)
        BKCityUtils.addCity("北京市")
        launch()
        // Made again, as after a rotation: the page that was torn down is no longer told.
        val main = recreate()
        assertEquals("北京市", main.header())
        // The location city takes cityId 1, which sorts ahead of 北京市 at cityId 2, so it becomes
        // the new page 0 that the pager returns to.
        locate("西湖区")
        assertEquals(2, main.pages().adapter!!.count)
        assertEquals(0, main.pages().currentItem)
        assertEquals("西湖区", main.header())
    }

    @Test
    fun cityManagerAddsRemovesAndSelects() {
        locationCity("西湖区")
        val main = launch()
        click(main.view(R.id.ivHomeAddAddress))
        // next builds and runs the activity from the intent the add icon started.
        val manager = next<BKCityManagerActivity>(main)
        val list = manager.findViewById<LinearLayout>(R.id.ll_city_list)
        // A lone city has no delete button.
        assertEquals(listOf("杭州市 西湖区（当前）"), texts(list))
        click(manager.findViewById(R.id.btn_add_city))
        // An empty name only toasts.
        assertEquals("请输入城市名", ShadowToast.getTextOfLatestToast())
        manager.findViewById<EditText>(R.id.et_city_name).setText("北京市")
        click(manager.findViewById(R.id.btn_add_city))
        // With two cities each row gets its delete button; texts walks the rows in order, name
        // then 删除.
        assertEquals(listOf("杭州市 西湖区（当前）", "删除", "北京市", "删除"), texts(list))
        // The home has already gained the second page, after the change event the manager posted.
        assertEquals(2, main.pages().adapter!!.count)
        main.pages().currentItem = 1
        // Deletes row 0, the location city, while page 1 shows.
        click((list.getChildAt(0) as LinearLayout).getChildAt(1))
        assertEquals(listOf("北京市"), texts(list))
        // Only 北京市 is left: one page at index 0, and the header follows it.
        assertEquals(listOf(0, 1, "北京市"), listOf(main.pages().currentItem, main.pages().adapter!!.count, main.header()))
        locationCity("西湖区")
        // After the location city is stored again, a second manager lists it first, so row 1 is
        // 北京市 and tapping its name selects it.
        val rows = start<Activity>(manager.intent).findViewById<LinearLayout>(R.id.ll_city_list)
        click((rows.getChildAt(1) as LinearLayout).getChildAt(0))
        assertEquals(listOf(1, "北京市"), listOf(main.pages().currentItem, main.header()))
        // The newest dialog is then expected to be the storage prompt, checked by its first
        // visible text.
        assertEquals("需要获取存储空间权限，用于配置信息本地存储、异常闪退日志上传等功能。", dialogTexts()[0])
    }

    @Test
    fun permissionIconAsksForEachMissingOne() {
        val main = launch()
        val icon = main.view<View>(R.id.iv_apply_permission)
        // Nothing is granted yet, so the icon shows.
        assertEquals(View.VISIBLE, icon.visibility)
        click(icon)
        val apply = next<ApplyPermissionActivity>(main)
        // null stands for notification access, which is answered through the settings and an
        // activity result rather than a runtime request.
        for (group in listOf(Permission.Group.STORAGE, null, arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION))) {
            // The icon stays up until the last group is answered.
            assertEquals(View.VISIBLE, icon.visibility)
            if (group == null) {
                notificationAccess(true)
                // Returning RESULT_OK to the activity that was started for a result counts as the
                // answer.
                shadowOf(apply).receiveResult(shadowOf(apply).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
            } else {
                val request = shadowOf(apply).lastRequestedPermission
                // Each runtime group is requested whole and in list order.
                assertEquals(group.toList(), request.requestedPermissions.toList())
                shadowOf(app).grantPermissions(*group)
                // The zero-filled result array reports every permission granted, since
                // PERMISSION_GRANTED is 0.
                apply.onRequestPermissionsResult(request.requestCode, group, IntArray(group.size))
            }
            idle()
        }
        // Once the location group is answered the icon hides.
        assertEquals(View.GONE, icon.visibility)
    }

    @Test
    fun permissionIconShowsWhileAnyIsMissing() {
        val all = Permission.Group.STORAGE + ACCESS_COARSE_LOCATION + ACCESS_FINE_LOCATION
        shadowOf(app).grantPermissions(*all)
        notificationAccess(true)
        val icon = launch().view<View>(R.id.iv_apply_permission)
        assertEquals(View.GONE, icon.visibility)
        // Each case removes one piece: one storage permission, fine location, or notification
        // access for null.
        for (missing in listOf(Permission.Group.STORAGE[1], ACCESS_FINE_LOCATION, null)) {
            if (missing == null) notificationAccess(false) else shadowOf(app).denyPermissions(missing)
            // The icon checks again on this event, so each removal shows it.
            EventBus.getDefault().post(BKPermisssionMessageEvent())
            assertEquals(View.VISIBLE, icon.visibility)
            // Runtime permissions are restored so the next case lacks only its own piece.
            shadowOf(app).grantPermissions(*all)
        }
        // Notification access is still off at this point, so hiding the icon shows that yIsShow
        // false wins over a missing permission.
        yIsShow = false
        EventBus.getDefault().post(BKPermisssionMessageEvent())
        assertEquals(View.GONE, icon.visibility)
    }

    @Test
    fun toolbarFadesInWithScrollAndHides() {
        val main = launch()
        val toolbar = main.view<View>(R.id.toolbar)
        val page = home(main).childFragmentManager.fragments[0].requireView() as ScrollView
        val h = page.findViewById<View>(R.id.tv_city).height
        page.scrollTo(0, h / 2)
        // The alpha is scrollY times 255 over the header height, e.g. height 100 scrolled to 50
        // gives 127, so the colour is 0x7F497BFF.
        assertEquals((h / 2 * 255 / h shl 24) or 0x497BFF, (toolbar.background as ColorDrawable).color)
        page.scrollTo(0, h * 2)
        // Past the header height the alpha stays at 255.
        assertEquals(0xFF497BFF.toInt(), (toolbar.background as ColorDrawable).color)
        home(main).setTrans()
        // setTrans clears both alpha and colour, leaving 0.
        assertEquals(0, (toolbar.background as ColorDrawable).color)
        val down = { MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10f, 10f, 0) }
        home(main).hidden(true)
        assertEquals(View.GONE, toolbar.visibility)
        // While hidden, the toolbar is GONE and the pager takes no touches.
        assertFalse(main.pages().onTouchEvent(down()))
        home(main).hidden(false)
        assertEquals(View.VISIBLE, toolbar.visibility)
        assertTrue(main.pages().onTouchEvent(down()))
    }

    @Test
    fun updateLocationTellsNoneNewAndSame() {
        BKCityUtils.addCity("北京市")
        // City null and district empty count as unusable, giving 0.
        assertEquals(0, BKCityUtils.updateLocation(BKCityBean(1, "浙江省", null, "")))
        assertEquals(1, locationCity("西湖区"))
        assertEquals(2, locationCity("西湖区"))
        // A new location gives 1, the same one again gives 2, and a different district replaces it
        // and gives 1.
        assertEquals(1, locationCity("滨江区"))
        // Only one location city is left, at the front, and 北京市 keeps cityId 2 with no district.
        assertEquals(listOf("滨江区" to 1, null to 2), BKCityUtils.getSelectCitys().map { it.district to it.cityId })
    }
}
