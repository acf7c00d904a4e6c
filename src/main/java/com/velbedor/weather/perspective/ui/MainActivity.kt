/*
 * Hosts the bottom-tab screen, switches tab pages inside R.id.fl_container, reads push payloads
 * from launch intents, and leads the user through location, storage and notification permission
 * prompts. Every tab click follows one pattern: hide every page created so far, reset all tab
 * visuals through updateDefault, add the chosen page once or show it again, then commit.
 * handleOpenClick copies push JSON fields into intent extras that dealPushResponse then reads, so
 * the two must run in that order. Location results arrive through a java.util.Observer registered
 * on BKLocationUtils. Each location failure, a cancelled location dialog or a CheckPermissionEvent
 * moves the permission chain forward in checkNextPermission, whose progress is kept in
 * permissionStep.
 */
package com.velbedor.weather.perspective.ui

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentTransaction

import com.velbedor.weather.perspective.R
import com.velbedor.weather.perspective.bean.BKMessageEvent
import com.velbedor.weather.perspective.bean.BKNotifyMessageEvent
import com.velbedor.weather.perspective.bean.CheckPermissionEvent
import com.velbedor.weather.perspective.ext.setControlShow
import com.velbedor.weather.perspective.ext.showXV
import com.velbedor.weather.perspective.ext.sp
import com.velbedor.weather.perspective.ext.yIsShow
import com.velbedor.weather.perspective.ui.adress.dialog.BKLocationDialog
import com.velbedor.weather.perspective.ui.adress.dialog.BKRequestLocationPermissionDialog
import com.velbedor.weather.perspective.ui.air.BKPersonalWeatherFragment
import com.velbedor.weather.perspective.ui.base.BaseActivity
import com.velbedor.weather.perspective.ui.home.BKHomeFragment
import com.velbedor.weather.perspective.ui.mine.PersonalFragment
import com.velbedor.weather.perspective.ui.web.BKWebFragment
import com.velbedor.weather.perspective.util.BKCityUtils
import com.velbedor.weather.perspective.util.BKLocationUtils
import com.velbedor.weather.perspective.util.BKNotificationsUtils
import com.velbedor.weather.perspective.util.isInternetAvailable
import com.gyf.immersionbar.ImmersionBar
import com.gzh.base.YSky
import com.gzh.base.data.YDetailHelper
import com.gzh.base.mode.LuckTypeId
import com.gzh.base.ybuts.LogUtils
import com.gzh.base.ybuts.ObjectUtils
import com.gzh.base.ybuts.ToastUtils
import com.gzh.base.yuts.YIActivityUtil
import com.gzh.base.yuts.YMmkvUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.tbruyelle.rxpermissions2.RxPermissions

import io.github.ChinaVolvocars.common.dialogs.Builders
import io.github.ChinaVolvocars.common.dialogs.Dialogx
import io.github.ChinaVolvocars.common.dialogs.DialogxOnClickListener

import java.util.Observer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers with EventBus and as a BKLocationUtils observer in initView, and removes both in
 * onDestroy, so those two calls must stay paired.
 */
class MainActivity : BaseActivity(){

    var builder: NotificationCompat.Builder? = null
    var isReload = false
    /**
     * Push target, taken from a payload's url field or the "intent" extra; only the value "home"
     * gets special handling, in dealPushResponse.
     */
    private var action: String? = null
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private var firstTime: Long = 0
    private var isShowA = false
    private var isAError = false
    /**
     * Raw haotudata string from the push extras JSON or from the intent's haotudata extra; it is
     * stored as is and not parsed here.
     */
    private var haotudata: String? = null
    private var lastIntent: Intent? = null
    private var manufacturer: String? = null
    private var TAG = "MainActivity"
    val handler: Handler = Handler()
    private var lastPosition = 0
    /**
     * JSON keys read in handleOpenClick; a missing key gives "" or 0 through optString and optInt
     * instead of throwing.
     */
    private val KEY_MSGID = "msg_id"
    private val KEY_WHICH_PUSH_SDK = "rom_type"
    private val KEY_TITLE = "n_title"
    private val KEY_CONTENT = "n_content"
    private val KEY_EXTRAS = "n_extras"
    /**
     * Tab pages; each one is added at most once per activity instance and is then only hidden or
     * shown, so its state survives tab switches.
     */
    private var airFragment: BKPersonalWeatherFragment? = null
    private var weatherFragment: BKHomeFragment? = null
    private var mineFragment: PersonalFragment? = null
    private var webFragment: BKWebFragment? = null

    /**
     * Set once in initView; the channel flag stays false below Android O, where notification
     * channels do not exist.
     */
    private var notificationEnabled = false
    private var notificationChannelEnabled = false
    private var isHaveXfc = false
    private var isNotSplash = false
    /**
     * Preference key that records whether automatic location last succeeded; the observer writes
     * it with true or false.
     */
    private val AGREE_LOCATION = "agree_location"
    /**
     * Progress of the permission chain: 1 after the storage dialog is requested, 2 after the
     * notification dialog; at 2, checkNextPermission returns at once, so the notification dialog
     * appears at most once per instance.
     */
    var permissionStep = 0
    /**
     * Last dialog built by showPermissionDialog; onPause dismisses it and onDestroy also drops the
     * reference.
     */
    var permissionsDialog: Dialogx? = null

    private var locationDialog: BKLocationDialog? = null

    fun loadCP() {}
    private fun loadNext() {

    }

    /**
     * Read once, on first access; later writes by the observer do not change what isLocationAgreed
     * returns for this activity instance.
     */
    private val isLocationAgreedValue by lazy {
        sp.getBoolean(AGREE_LOCATION,false)
    }

    override fun setLayoutId(): Int = R.layout.bk_activity_main

    /**
     * Sets up registrations, the default page and the tab listeners, then starts the permission
     * chain; the home page must exist before setDefaultFragment runs.
     */
    override fun initView(savedInstanceState: Bundle?) {
        YIActivityUtil.getInstance().addActivity(this)
        BKLocationUtils.getInstance().setObserver(observer)
        EventBus.getDefault().register(this)
        loadNext()
        // After a rotation or process restore the saved pages come back: track them, not new ones.
        val restored = supportFragmentManager.fragments
        airFragment = restored.filterIsInstance<BKPersonalWeatherFragment>().firstOrNull()
        webFragment = restored.filterIsInstance<BKWebFragment>().firstOrNull()
        mineFragment = restored.filterIsInstance<PersonalFragment>().firstOrNull()
        weatherFragment = restored.filterIsInstance<BKHomeFragment>().firstOrNull()
        // The home page is the default tab and setDefaultFragment dereferences it with !!, so it
        // is created here when it was not restored.
        if (weatherFragment == null) weatherFragment = BKHomeFragment()
        setDefaultFragment()
        setListener()
        checkPermissions()
        notificationEnabled = BKNotificationsUtils.areNotificationsEnabled(this)
        // Notification channels exist only from API 26, so the "Notifa" channel is checked only
        // there.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) notificationChannelEnabled = BKNotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
        setControlShow(false, findViewById<LinearLayout>(R.id.ll_three))

        setControlShow(true, findViewById<LinearLayout>(R.id.ll_two))
        setControlShow(true, findViewById<LinearLayout>(R.id.ll_four))
    }

    fun preLoad() {
        if (yIsShow) {
            mutableMapOf(
                (YDetailHelper.findXBeanByPositionId(YSky.decode(""))?.luckId ?: "") to LuckTypeId.INSERT,
                (YDetailHelper.findXBeanByPositionId(YSky.decode(""))?.luckId ?: "") to LuckTypeId.NATIVE,
                (YDetailHelper.findXBeanByPositionId(YSky.decode(""))?.luckId ?: "") to LuckTypeId.REWARD
            )
        }
    }

    /**
     * Each tab handler returns early when its LinearLayout is already selected, so a repeat tap
     * neither rebuilds the transaction nor posts another BKNotifyMessageEvent.
     */
    private fun setListener() {
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
                return@setOnClickListener
            } else {
                val transaction = supportFragmentManager.beginTransaction()
                // Hiding every page before adding or showing the chosen one keeps exactly one page
                // visible in the shared container.
                hideFragment(transaction)
                updateDefault()
                ImmersionBar.with(this).statusBarDarkFont(true).init()
                if (airFragment == null) {
                    airFragment = BKPersonalWeatherFragment()
                    // Created on the first click of this tab and added to the container; later
                    // clicks only show it.
                    transaction.add(R.id.fl_container, airFragment!!)
                } else {
                    transaction.show(airFragment!!)
                }
                findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.color333333))
                findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tqts_icon_calendar_selected)
                findViewById<LinearLayout>(R.id.ll_one).isSelected = true
                transaction.commit()
                showXV(this)
            }
        }
        findViewById<LinearLayout>(R.id.ll_five).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_five).isSelected) {
                return@setOnClickListener
            } else {
                val transaction = supportFragmentManager.beginTransaction()
                hideFragment(transaction)
                updateDefault()
                ImmersionBar.with(this).statusBarDarkFont(true).init()
                if (weatherFragment == null) {
                    weatherFragment = BKHomeFragment()
                    // Normally already set by initView, so this branch runs only if the home page
                    // reference was cleared.
                    transaction.add(R.id.fl_container, weatherFragment!!)
                } else {
                    transaction.show(weatherFragment!!)
                }
                findViewById<TextView>(R.id.tv_five).setTextColor(resources.getColor(R.color.color333333))
                findViewById<TextView>(R.id.tv_five).text = "天气"
                findViewById<ImageView>(R.id.iv_five).setImageResource(R.mipmap.tqts_icon_weather_selected)
                findViewById<LinearLayout>(R.id.ll_five).isSelected = true
                transaction.commit()
                showXV(this)
            }
        }
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
                return@setOnClickListener
            } else {
                val transaction = supportFragmentManager.beginTransaction()
                hideFragment(transaction)
                updateDefault()
                ImmersionBar.with(this).statusBarDarkFont(true).init()

                if (webFragment == null) {
                    webFragment = BKWebFragment()
                    transaction.add(R.id.fl_container, webFragment!!)
                } else {
                    transaction.show(webFragment!!)
                }
                findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.color333333))
                findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tqts_icon_news_selected)
                findViewById<LinearLayout>(R.id.ll_two).isSelected = true
                transaction.commit()
                showXV(this)
            }
        }
        // This tab hides every page and adds none, so the container shows no page while it is
        // selected.
        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
                return@setOnClickListener
            } else {
                val transaction = supportFragmentManager.beginTransaction()
                hideFragment(transaction)
                updateDefault()
                ImmersionBar.with(this).statusBarDarkFont(true).init()

                findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.color333333))
                findViewById<ImageView>(R.id.iv_three)
                    .setImageResource(R.mipmap.tqts_icon_news_selected)
                findViewById<LinearLayout>(R.id.ll_three).isSelected = true
                transaction.commit()
                showXV(this)
            }
        }
        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
                return@setOnClickListener
            } else {
                val transaction = supportFragmentManager.beginTransaction()
                hideFragment(transaction)
                updateDefault()
                // The mine tab is the only one that passes false to statusBarDarkFont; every other
                // tab and the default page pass true.
                ImmersionBar.with(this).statusBarDarkFont(false).init()

                if (mineFragment == null) {
                    mineFragment = PersonalFragment()
                    transaction.add(R.id.fl_container, mineFragment!!)
                } else {
                    transaction.show(mineFragment!!)
                }
                findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.color333333))
                findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.tqts_ic_mine_selected)
                findViewById<LinearLayout>(R.id.ll_four).isSelected = true
                transaction.commit()
                showXV(this)
            }
        }
    }

    override fun initData() {}

    override fun onStart() {
        super.onStart()

    }

    /**
     * Posts BKNotifyMessageEvent, then puts all five tabs in the unselected state (grey text,
     * unselected icons), so the caller only needs to highlight the chosen tab.
     */
    private fun updateDefault() {
        EventBus.getDefault().post(BKNotifyMessageEvent())
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<LinearLayout>(R.id.ll_five).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<TextView>(R.id.tv_one).setTextColor(
            resources.getColor(
                R.color.color_999999
            )
        )
        findViewById<TextView>(R.id.tv_two).setTextColor(
            resources.getColor(
                R.color.color_999999
            )
        )
        findViewById<TextView>(R.id.tv_four).setTextColor(
            resources.getColor(
                R.color.color_999999
            )
        )
        findViewById<TextView>(R.id.tv_five).setTextColor(
            resources.getColor(
                R.color.color_999999
            )
        )
        findViewById<TextView>(R.id.tv_three).setTextColor(
            resources.getColor(
                R.color.color_999999
            )
        )
        findViewById<TextView>(R.id.tv_five).text = "天气"
        findViewById<ImageView>(R.id.iv_one)
            .setImageResource(R.mipmap.tqts_icon_calendar_unselected)
        findViewById<ImageView>(R.id.iv_two)
            .setImageResource(R.mipmap.tqts_icon_news_unselected)
        findViewById<ImageView>(R.id.iv_three)
            .setImageResource(R.mipmap.tqts_icon_news_unselected)
        findViewById<ImageView>(R.id.iv_four)
            .setImageResource(R.mipmap.tqts_ic_mine_unselected)
        findViewById<ImageView>(R.id.iv_five).setImageResource(R.mipmap.tqts_icon_weather_unselected)
    }

    /**
     * Shows the home page and highlights tab five; a restored page that is already added is shown
     * again instead of being added a second time.
     */
    private fun setDefaultFragment() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        val transaction = supportFragmentManager.beginTransaction()
        // After a restore the other restored pages may still be visible, so they are hidden before
        // the home page is shown.
        if (weatherFragment!!.isAdded) {
            hideFragment(transaction)
            transaction.show(weatherFragment!!).commit()
        } else transaction.add(
            R.id.fl_container,
            weatherFragment!!
        ).commit()
        findViewById<TextView>(R.id.tv_five).setTextColor(resources.getColor(R.color.color333333))
        findViewById<TextView>(R.id.tv_five).text = "天气"
        findViewById<ImageView>(R.id.iv_five)
            .setImageResource(R.mipmap.tqts_icon_weather_selected)
        findViewById<LinearLayout>(R.id.ll_five).isSelected = true
    }

    /**
     * Exit needs two presses within 2000 ms: a press at 10000 ms with firstTime 0 shows the toast
     * and stores 10000; a press at 11500 ms gives a gap of 1500, so finish runs.
     */
    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }



    /**
     * Removing the observer and the EventBus registration here undoes initView, so location
     * results and events stop reaching a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        BKLocationUtils.getInstance().deleteObserver(observer)
        EventBus.getDefault().unregister(this)
        permissionsDialog?.dismiss()
        permissionsDialog = null
    }

    /**
     * The dialog is only dismissed here, not cleared, so onDestroy can still dismiss it and drop
     * the reference.
     */
    override fun onPause() {
        super.onPause()
        permissionsDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * handleOpenClick must run first: it writes the "intent" and "haotudata" extras that
     * dealPushResponse reads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleOpenClick(intent)
        dealPushResponse(intent)
    }

    /**
     * Same order as onCreate, applied to the intent delivered to the running activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleOpenClick(intent)
        dealPushResponse(intent)
    }

    /**
     * Reads the "intent" and "haotudata" extras; "home" sets isNotSplash and clears lastIntent,
     * and any other non-empty action starts lastIntent if it is set.
     */
    private fun dealPushResponse(intent: Intent?) {
        // Reset on every call, so isNotSplash reflects only the latest intent.
        isNotSplash = false
        if (intent != null) {
            action = intent.getStringExtra("intent")
            haotudata = intent.getStringExtra("haotudata")
            if (ObjectUtils.isNotEmpty(action)) {
                if (action == "home") {
                    isNotSplash = true
                    lastIntent = null
                }
                lastIntent?.let { startActivity(it) }
                // Removes the extra from getIntent(), which in onNewIntent is the activity's
                // stored intent rather than the parameter unless setIntent was called.
                this.intent.removeExtra("intent")
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // lastPosition is written under "last_position" and read back in onRestoreInstanceState.
        outState.putInt("last_position", lastPosition)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        lastPosition = savedInstanceState.getInt("last_position")
    }

    /**
     * Only non-null pages are hidden, so callers need not know which tabs have been opened yet.
     */
    private fun hideFragment(fragmentTransaction: FragmentTransaction) {
        if (airFragment != null) fragmentTransaction.hide(airFragment!!)
        if (weatherFragment != null) fragmentTransaction.hide(weatherFragment!!)
        if (webFragment != null) fragmentTransaction.hide(webFragment!!)
        if (mineFragment != null) fragmentTransaction.hide(mineFragment!!)
    }

    /**
     * Reads the payload from the intent's data string, or else from the "JMessageExtra" extra;
     * with neither, or with an empty string, it returns early, and a JSONException clears action.
     */
    private fun handleOpenClick(intent: Intent) {
        val msgContent: String? =
            if (intent.data != null) intent.dataString!! else if (intent.extras != null) intent.extras!!.getString("JMessageExtra") else null
        if (TextUtils.isEmpty(msgContent)) return
        try {
            val andJExtra = JSONObject(msgContent!!)
            val msgId = andJExtra.optString(KEY_MSGID)
            val whichPushSDK = andJExtra.optInt(KEY_WHICH_PUSH_SDK)
            var title: String = andJExtra.optString(KEY_TITLE)
            var content: String = andJExtra.optString(KEY_CONTENT)
            var extrasStr: String = andJExtra.optString(KEY_EXTRAS)
            // n_extras holds a JSON string; optString gives "" when it is missing, which leaves
            // extJson null and skips both branches.
            var extJson: JSONObject? = if (extrasStr.isEmpty()) null else JSONObject(extrasStr)
            // haotudata takes priority: when both haotudata and url are present, url is ignored.
            if (extJson != null && extJson.has("haotudata")) {
                haotudata = extJson.getString("haotudata")
                intent.putExtra("haotudata", haotudata)
            } else {
                if (extJson != null && extJson.has("url")) {
                    // Example: n_extras {"url":"home"} sets action to "home" and the "intent"
                    // extra to "home", which dealPushResponse then handles as the home target.
                    action=extJson.getString("url");
                    // An empty url is stored as null, so the "intent" extra is written as null and
                    // dealPushResponse later sees an empty action.
                    if (TextUtils.isEmpty( action)) {
                        action = null
                    }
                    intent.putExtra("intent", action)
                }
            }
        } catch (e: JSONException) {action = null}
    }

    /**
     * Starts the chain with the location prompt only when yIsShow is true and location has not
     * been agreed; otherwise nothing further is asked here.
     */
    private fun checkPermissions() {
        EventBus.getDefault().post(BKNotifyMessageEvent())
        if (yIsShow) {
            Log.e("wey", "isLocationAgreed: "+isLocationAgreed())
            if (!isLocationAgreed()) {showLocationPermissionDialog()}
        }
    }

    /**
     * Lets other screens move the permission chain forward.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(s: CheckPermissionEvent) {checkNextPermission()}

    /**
     * Asks for one permission per call: storage while it is missing, then the notification
     * permission; when both are granted it only posts BKNotifyMessageEvent.
     */
    private fun checkNextPermission() {
        // Once the notification dialog has been offered, later calls stop here.
        if (permissionStep>=2) return
        if (yIsShow) {
            if (XXPermissions.isGranted(this@MainActivity, Permission.Group.STORAGE)) {
                if (!XXPermissions.isGranted(this@MainActivity, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                    permissionStep=2
                    showPermissionDialog("需要获取通知栏权限，用于通知栏快捷显示天气功能") { requestNotifyPermission() }
                } else EventBus.getDefault().post(BKNotifyMessageEvent())
            }else{
                // The step stays below 2, so a storage denial that is not permanent calls back
                // here and offers the storage dialog again.
                permissionStep=1
                showStoragePermissionDialog()
            }
        }
    }

    private fun showStoragePermissionDialog(){
        // After a permanent storage denial, only a log is written and the chain stops without
        // showing a dialog.
        if (YMmkvUtils.getBoolean("write_external_storage_denied")) Log.e("yk", "storgewrite_external_storage_denied")
        else  showPermissionDialog("需要获取存储空间权限，用于配置信息本地存储、异常闪退日志上传等功能。") { requestStoragePermission() }
    }
    /**
     * The negative-slot button, labelled 授权, dismisses the dialog and runs block; the
     * positive-slot button, labelled 取消, only dismisses it.
     */
    private fun showPermissionDialog(message: String, block: ()->Unit ) {
        permissionsDialog = Builders.x(this)
            .withMessage(message)
            .setCanceledOutsideClick(false)
            .withNegativeText("授权")
            .withNegativeListener(object : DialogxOnClickListener{
                override fun onClick(v: View?, dialog: Dialog?) {
                    dialog?.dismiss()
                    block()
                }
            })
            .withPositiveText("取消")
            .withPositiveListener(object : DialogxOnClickListener{
                override fun onClick(v: View?, dialog: Dialog?) {
                    dialog?.dismiss()
                }
            })
            .build()
        // Showing a dialog while the activity is finishing would attach it to a closing window, so
        // the show is skipped then.
        if (!isFinishing) permissionsDialog?.show()
    }

    private fun requestStoragePermission() {
        XXPermissions.with(this).permission(Permission.Group.STORAGE).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                Log.e("yk","xxpermissions   STORAGE  onGranted")
                checkNextPermission()
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                Log.e("yk","xxpermissions   STORAGE  onDenied")
                // Stores whether the denial is permanent, which showStoragePermissionDialog checks
                // before offering the dialog again.
                YMmkvUtils.set("write_external_storage_denied",never)
                checkNextPermission()
            }

        })
    }

    /**
     * Reached with permissionStep at 2, so the checkNextPermission call in the callback returns at
     * once; the event is posted only when all requested permissions were granted.
     */
    private fun requestNotifyPermission(){
        XXPermissions.with(this)
            .permission("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")
            .request { permissions, all ->
                checkNextPermission()
                if (all) { EventBus.getDefault().post(BKNotifyMessageEvent()) }
            }
    }

    private fun isLocationAgreed(): Boolean {
        return isLocationAgreedValue
    }

    /**
     * One BKLocationDialog is reused per activity, so the observer's setState calls reach the
     * dialog shown here.
     */
    private fun showLocationDialog() {
        if (locationDialog == null) locationDialog = BKLocationDialog()
        locationDialog?.show(supportFragmentManager, "")
    }

    /**
     * With a network but GPS off, it offers the system location settings; without a network it
     * shows a toast asking to connect; in both cases the dialog is set to state 3.
     */
    private fun updateLocationFailed() {
        LogUtils.e("test 0000")
        if (isInternetAvailable()) { if (!isGps()) { toSystemGPS() } }
        else ToastUtils.showLong("请连接网络")

        locationDialog?.setState(3)
    }

    /**
     * Checks only the GPS provider, so network-based location being on still counts as off here.
     */
    private fun isGps(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun toSystemGPS() {
        val dialog = BKRequestLocationPermissionDialog()
        dialog.setOnLocationDialogClickListener(object : BKRequestLocationPermissionDialog.OnLocationDialogClickListener {
            override fun onLocationDialogConfirm() {
                val intent = Intent("android.settings.LOCATION_SOURCE_SETTINGS")
                // Opens the system location settings with request code 999.
                startActivityForResult(intent, 999)
            }
            override fun onLocationDialogCancel() {
                ToastUtils.showLong("请手动选择城市")
            }
        })
        dialog.show(supportFragmentManager, "")
    }

    /**
     * Sets the dialog to state 2 with the address, then posts BKMessageEvent(1, "city_select").
     */
    private fun showLocationSuccessDialog(address: String) {
        locationDialog?.setState(2, address)
        EventBus.getDefault().post(BKMessageEvent(1, "city_select"))
    }



    /**
     * Confirm requests the location permissions; cancel shows a toast and moves straight on to the
     * storage and notification steps.
     */
    private fun showLocationPermissionDialog() {
        val dialog = BKRequestLocationPermissionDialog()
        dialog.setOnLocationDialogClickListener(object: BKRequestLocationPermissionDialog.OnLocationDialogClickListener{
            override fun onLocationDialogConfirm() {
                requestPermission()
            }
            override fun onLocationDialogCancel() {
                ToastUtils.showLong("您已取消自动定位，请手动选择城市")
                checkNextPermission()
            }
        })
        dialog.show(supportFragmentManager, "")
    }

    /**
     * requestEachCombined emits one combined result, so granted is true only when every listed
     * permission was granted; a refusal ends the flow without a message.
     */
    protected fun requestPermission() {
        val rxPermission = RxPermissions(this)

        rxPermission.requestEachCombined(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
            .subscribe {
                if (it.granted) { requestLocation() }
            }
    }


    /**
     * The dialog is shown before location starts so that the observer's setState calls have a
     * dialog to update.
     */
    private fun requestLocation() {
        showLocationDialog()
        BKLocationUtils.getInstance().startLocation()
    }

    /**
     * Runs on each BKLocationUtils notification: a state other than 1 or a result code of 0 counts
     * as failure and records false; codes 1 and 2 record true, and any other code changes nothing.
     */
    private val observer = Observer { observable, arg ->
        val city = (observable as BKLocationUtils).city
        val state = city.state
        // A null state is treated the same as any value other than 1.
        if (  state == null || state != 1) {
            updateLocationFailed()
            checkNextPermission()
            sp.put(AGREE_LOCATION, false)
        } else {
            BKCityUtils.queryLocationCity()
            val result = BKCityUtils.updateLocation(city)
            when (result) {
                // Failure leads to the same handling as a failed location state: update the
                // dialog, record false and continue the chain.
                0 -> {
                    updateLocationFailed()
                    sp.put(AGREE_LOCATION, false)
                    checkNextPermission()
                }
                1 -> {
                    // Falls back from district to city to an empty string, e.g. district null and
                    // city "Lyon" give "Lyon".
                    var address = city.district
                    if (address == null) {
                        address = city.city
                        if (address == null) {
                            address = ""
                        }
                    }
                    showLocationSuccessDialog(address)
                    sp.put(AGREE_LOCATION, true)
                }
                // Sets the dialog to state 2 without an address and posts no city_select event.
                2 -> {
                    locationDialog?.setState(2)
                    sp.put(AGREE_LOCATION, true)
                }
                else -> {}
            }

        }
    }





}
