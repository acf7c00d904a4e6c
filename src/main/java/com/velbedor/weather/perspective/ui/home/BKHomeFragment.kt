/*
 * Shows the selected cities as a horizontal pager with one weather page per city, and puts the
 * current city's most specific place name in the toolbar. The city list is the shared state.
 * initView loads it from BKCityUtils, and it is reloaded when a location result updates it or an
 * EventBus message reports a selection change. Each reload notifies the adapter, which rebuilds
 * every page. Selecting a page records that city in preferences and in the application-scoped
 * weather view model. The permission icon, the toolbar fade and toolbar hiding are driven by
 * onResume, events, and the public change, setTrans and hidden calls.
 */
package com.velbedor.weather.perspective.ui.home

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.applicationViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.velbedor.weather.perspective.R
import com.velbedor.weather.perspective.app.BKMyApplication
import com.velbedor.weather.perspective.bean.BKAdressManagerBean
import com.velbedor.weather.perspective.bean.BKCityBean
import com.velbedor.weather.perspective.bean.BKMessageEvent
import com.velbedor.weather.perspective.bean.BKPermisssionMessageEvent
import com.velbedor.weather.perspective.bean.CheckPermissionEvent
import com.velbedor.weather.perspective.ext.checkMinePermission
import com.velbedor.weather.perspective.ext.sp
import com.velbedor.weather.perspective.ext.yIsShow
import com.velbedor.weather.perspective.ui.adress.BKCityManagerActivity
import com.velbedor.weather.perspective.ui.base.BaseFragment
import com.velbedor.weather.perspective.util.BKCityUtils
import com.velbedor.weather.perspective.util.BKLocationUtils
import com.velbedor.weather.perspective.util.BKRxUtils
import com.velbedor.weather.perspective.util.BKStatusBarUtil
import com.velbedor.weather.perspective.vm.BKWeatherViewModel
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import java.util.Observable
import java.util.Observer
import kotlinx.android.synthetic.main.bk_fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BKHomeFragment : BaseFragment() {

    /**
     * True only between hidden(true) and hidden(false), while the toolbar is gone and pager
     * scrolling is switched off.
     */
    var isTop = false
    /**
     * The color with its alpha byte cleared (only the RGB bits survive the mask), so change can OR
     * a computed alpha into the top byte.
     */
    var color = ContextCompat.getColor(BKMyApplication.CONTEXT, R.color.color_ff497BFF) and 0x00ffffff
    /**
     * Scoped to the application, so the addressBean written here is read from one instance shared
     * beyond this fragment.
     */
    private val weatherVM: BKWeatherViewModel by applicationViewModels { ViewModelProvider.NewInstanceFactory() }
    /**
     * Replaced as a whole on every reload; the adapter and page listener read it through cities!!,
     * so it must be set before the pager gets its adapter.
     */
    private var cities: MutableList<BKAdressManagerBean>? = null
    private lateinit var viewpagerAdapter: MyViewPagerAdapter
    /**
     * Page index last reported by onPageSelected; toCityManager uses it to pick the city to pass
     * on.
     */
    private var mPosition = 0
    /**
     * Holds the exact instance handed to the location singleton, so onDestroyView can remove that
     * same observer.
     */
    private var locationObserver: Observer? = null
    override fun setLayoutResId(): Int {
        return R.layout.bk_fragment_home
    }

    override fun initData() {

    }

    override fun initView() {
        EventBus.getDefault().register(this)

        cities = BKCityUtils.getSelectCitys()
        // A default entry keeps the list non-empty, so page 0 and the label lookups below always
        // have an element.
        if (cities!!.size == 0) {
            cities!!.add(BKAdressManagerBean("杭州市", "330100"))
        }
        BKStatusBarUtil.setPaddingSmart(requireActivity(), toolbar)

        // childFragmentManager ties the page fragments to this fragment rather than to the
        // activity.
        viewpagerAdapter = MyViewPagerAdapter(childFragmentManager)
        viewpager.adapter = viewpagerAdapter
        indicator.setViewPager(viewpager)
        toolbar.visibility = View.VISIBLE
        setIndicatorVisibility()


        if (cities!!.size == 0) {
            ll_net_error.visibility = View.VISIBLE
            tvHeadAddress.text = getString(R.string.app_name)
        } else {
            ll_net_error.visibility = View.GONE
            viewpager.offscreenPageLimit = 1
            // Picks the most specific non-empty name. For example, an empty district and a city
            // "X" give "X". If all three are null, the elvis at the next assignment shows "".
            val text = if (!TextUtils.isEmpty(cities!![0].district)) {
                cities!![0].district
            } else if (!TextUtils.isEmpty(cities!![0].city)) {
                cities!![0].city
            } else {
                cities!![0].province
            }
            tvHeadAddress.text = text ?: ""
            // Called after viewpagerAdapter is assigned, because the location observer calls
            // notifyDataSetChanged on that lateinit adapter.
            requestLocation()
        }
        // Lets the indicator hear of the adapter's data changes, so its page count follows each
        // reload.
        viewpagerAdapter.registerDataSetObserver(indicator.dataSetObserver)
        viewpager.addOnPageChangeListener( object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                mPosition = position
                // The preference key and the view model are also written in getItem; both paths
                // keep them pointing at the visible city.
                sp.put("current_city", cities!![position].city)
                weatherVM.addressBean = cities!![position]
                val text = if (!TextUtils.isEmpty(cities!![position].district)) {
                    cities!![position].district
                } else if (!TextUtils.isEmpty(cities!![position].city)) {
                    cities!![position].city
                } else {
                    cities!![position].province
                }
                tvHeadAddress.text = text ?: ""
                // Announces the newly visible city's id with the "up" tag to EventBus subscribers.
                EventBus.getDefault().post(BKMessageEvent(cities!![position].cityId, "up"))
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        BKRxUtils.doubleClick(ivHomeAddAddress, object : BKRxUtils.OnEvent {
            override fun onEventClick() {
                toCityManager()
            }
        })

        BKRxUtils.doubleClick(llAddress, object : BKRxUtils.OnEvent {
            override fun onEventClick() {
                toCityManager()
            }
        })

        BKRxUtils.doubleClick(iv_apply_permission, object : BKRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(requireContext(), ApplyPermissionActivity::class.java))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs again on every resume, so returning from ApplyPermissionActivity refreshes the
        // icon.
        checkApplyPermission()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(s: BKPermisssionMessageEvent) {
        checkApplyPermission()
    }

    private fun checkApplyPermission() {
        // The icon is shown only when yIsShow is true and at least one of the three checks
        // (storage group, notification listener, checkMinePermission) fails. In every other case
        // it is hidden.
        if (yIsShow) {
            if (!(XXPermissions.isGranted(
                    requireContext(),
                    Permission.Group.STORAGE
                ) && XXPermissions.isGranted(
                    requireContext(),
                    "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE"
                ) && checkMinePermission()
                        )
            ) {
                iv_apply_permission.visibility = View.VISIBLE
            } else {
                iv_apply_permission.visibility = View.GONE
            }
        } else {
            iv_apply_permission.visibility = View.GONE
        }
    }


    private fun setIndicatorVisibility() {
        if (cities!!.size > 0) {
            ll_net_error.visibility = View.GONE
        }
        // Dots appear only for two or more cities.
        if (cities!!.size == 0 || cities!!.size == 1) {
            indicator.visibility = View.GONE
        } else {
            indicator.visibility = View.VISIBLE
        }
    }

    private fun requestLocation() {
        //定位
        BKLocationUtils.getInstance().setObserver(object : Observer {
            override fun update(o: Observable?, arg: Any?) {
                val result: BKCityBean = (o as BKLocationUtils).city
                val state: Int? = result.state
                // Acts only when the location state is 1 and updateLocation reports 1. Only then
                // is the list reloaded and the pager reset to page 0; every other result leaves
                // the screen unchanged.
                if ((state != null) && state == 1) {
                    if (1 == BKCityUtils.updateLocation(result)) {
                        cities = BKCityUtils.getSelectCitys()
                        viewpagerAdapter.notifyDataSetChanged()
                        viewpager.offscreenPageLimit = 1
                        viewpager.currentItem = 0
                        val text = if (!TextUtils.isEmpty(cities!![0].district)) {
                            cities!![0].district
                        } else if (!TextUtils.isEmpty(cities!![0].city)) {
                            cities!![0].city
                        } else {
                            cities!![0].province
                        }
                        tvHeadAddress.text = text ?: ""
                        setIndicatorVisibility()
                    }
                }
            }
        }.also { locationObserver = it })
        // The observer is registered before location starts, so an early result still reaches it.
        BKLocationUtils.getInstance().startLocation()
    }

    private fun toCityManager() {
        // The bounds check covers an mPosition left over from a longer list after a reload
        // shortened it.
        if (cities != null && cities!!.size > mPosition) {
            BKCityUtils.updateCityBean(cities!![mPosition], true)
        }
        startActivity(Intent(activity!!, BKCityManagerActivity::class.java))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(s: BKMessageEvent) {
        if (s.login == "city_select") {
            showWeatherUI(s.code)
            // Follows the city switch with a CheckPermissionEvent for other subscribers. Tags
            // other than the two handled here are ignored.
            EventBus.getDefault().post(CheckPermissionEvent())
        } else if (s.login == "city_select_change") {
            Log.i("HomeFragment", "===city_select_change");
            cities = BKCityUtils.getSelectCitys()
            viewpagerAdapter.notifyDataSetChanged()
            viewpager.offscreenPageLimit = 1
            // After a change to the selection, the pager always returns to the first city, and the
            // title is recomputed from that entry.
            viewpager.currentItem = 0
            val text = if (!TextUtils.isEmpty(cities!![0].district)) {
                cities!![0].district
            } else if (!TextUtils.isEmpty(cities!![0].city)) {
                cities!![0].city
            } else {
                cities!![0].province
            }
            tvHeadAddress.text = text ?: ""
            setIndicatorVisibility()
        }
    }

    private fun showWeatherUI(code: Int) {
        Log.i("HomeFragment", "===$code");
        cities = BKCityUtils.getSelectCitys()
        viewpagerAdapter.notifyDataSetChanged()
        viewpager.offscreenPageLimit = 1
        var index = 0
        // If no city matches the code, index stays 0 and the toolbar color is not touched. Each
        // match jumps there without animation.
        for (bean in cities!!) {
            if (bean.cityId == code) {
                index = cities!!.indexOf(bean)
                viewpager.setCurrentItem(
                    index,
                    false
                )
                toolbar.setBackgroundColor(resources.getColor(R.color.transparent))
                Log.i("HomeFragment", "===to" + cities!!.indexOf(bean))
            }
        }

        val text = if (!TextUtils.isEmpty(cities!![index].district)) {
            cities!![index].district
        } else if (!TextUtils.isEmpty(cities!![index].city)) {
            cities!![index].city
        } else {
            cities!![index].province
        }
        tvHeadAddress.text = text ?: ""
        setIndicatorVisibility()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    inner class MyViewPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // This runs each time a page is created, also for a preloaded neighbour, so
            // "current_city" and weatherVM.addressBean are set only for the visible page here and
            // in onPageSelected.
            if (position == viewpager.currentItem) {
                sp.put("current_city", cities!![position].city)
                weatherVM.addressBean = cities!![position]
            }
            val selected = position == 0
            // Every page gets the constant 1, and only the page at position 0 is flagged as
            // selected, whichever page is visible.
            return BKHomeCityWeatherFragment.getInstance(1, selected, cities!![position])
        }

        override fun getCount(): Int {
            return cities!!.size
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes the pager discard and recreate every page on
            // notifyDataSetChanged, since the list object itself is swapped.
            return POSITION_NONE
        }

    }


    fun getCurrentCity() {
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The observer touches this view, so it goes with it; initView sets a new one.
        BKLocationUtils.getInstance().deleteObserver(locationObserver)
    }

    fun change(h: Int, scrollY: Int) {
        // Scroll past h is capped, so alpha runs from 0 to 255. For example, h=200 and scrollY=100
        // give 100*255/200=127, shifted into the top byte and ORed with the RGB of color;
        // scrollY=300 gives 255, a fully opaque toolbar.
        val full = Math.min(h, scrollY)
        toolbar.setBackgroundColor(full * 255 / h shl 24 or color)
    }

    /**
     * Clears the toolbar background outright, unlike change, which sets a scroll-based alpha.
     */
    fun setTrans(){
        toolbar.setBackgroundColor(resources.getColor(R.color.transparent))
    }
    /**
     * Hiding also calls setScroll(false) on the pager and sets isTop; showing reverses all three.
     */
    fun hidden(hide:Boolean){
        if(hide){
            toolbar.visibility=View.GONE
            isTop = true
            viewpager.setScroll(false)

        }else{
            toolbar.visibility=View.VISIBLE
            viewpager.setScroll(true)
            isTop = false
        }
    }

}
