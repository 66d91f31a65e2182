/*
 * Runs the splash startup sequence. On first visibility it sets up push and device info, waiting
 * for a device id if none is cached, then continues down one of two user-init paths that both end
 * in loadData. A non-null nav-tabs result initialises the SDK and opens the next page based on the
 * agreement flag. Observers on the activity-scoped MainViewModel are removed when the view is
 * destroyed.
 */
package com.cynemex.weather.component

import ad.repository.AdConfigManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.cynemex.weather.R
import com.cynemex.weather.viewmodule.MainViewModel
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.SdkManager
import com.zm.common.router.Router
import com.zm.common.util.Logger
import com.zm.common.util.TaskExecutor
import configs.Constants
import configs.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import selviria.device.DeviceManager
import repository.PageTrackRepository
import service.IMineService

@Route(path = "/app/splash")
class SplashFragment : BaseFragment() {
    /**
     * Scoped to the host activity rather than this fragment, so its LiveData outlives this view;
     * activity!! throws if read while detached.
     */
    private val viewModel by lazy { ViewModelProviders.of(activity!!).get(MainViewModel::class.java) }

    private val executor by lazy { TaskExecutor() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Observers were registered with the fragment as owner, so they are removed here to avoid
        // stacking duplicates if the view is recreated.
        viewModel.tokenLiveData.removeObservers(this)
        viewModel.navTabsLiveData.removeObservers(this)
        PageTrackRepository.onPageEnd("startup_home_page")
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initDeviceInfo()
        PageTrackRepository.onPageStart("startup_home_page")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("SplashFragment")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("SplashFragment")
    }

    private fun loadData() {
        viewModel.loadNavTabs()
        viewModel.loadCityList()
    }


    private fun initDeviceInfo() {

        viewModel.initPush()

        DeviceManager.initialize()

        // An empty udi means no device id is cached yet, so navigation waits for
        // requestDeviceInfo's callback; otherwise it proceeds immediately.
        if (Constants.appConfig.udi.isEmpty()) {
            DeviceManager.requestDeviceInfo {
                Logger.tag("Constants.UDI").d("splashFragment Constants.UDI=${Constants.appConfig.udi}")
                if (Constants.appConfig.udi.isNotEmpty()) {
                    // MainScope runs jumpFragment on the main dispatcher, whichever thread the
                    // callback arrived on.
                    MainScope().launch {
                        jumpFragment()
                    }
                } else {
                    toast("初始化设备信息失败，请稍后再试！")
                }
            }
        } else {
            jumpFragment()
        }


    }

    private fun jumpFragment() {
        Router.navigate("/mine/service")

        MainScope().launch {
            DeviceManager.setOnQidUpdateListener(QidUpdateListener)
        }

        AdConfigManager.logSplash("tc_kaiping1")

        if (TokenManager.getToken(BaseApplication.getApp()).isEmpty()) {
            // No token yet: initialise the user off the main scope, then continue on the executor
            GlobalScope.launch (Dispatchers.IO) {
                // initUserInfo runs on the IO dispatcher. Its result chooses between loading data
                // and a failure toast, each handed to the executor.
                if ((Router.getService("/mine/service") as IMineService).initUserInfo()) {
                    executor.execute {
                        loadData()
                    }
                } else {
                    executor.execute {
                        toast("初始化用户信息失败，请稍后再试！")
                    }
                }
            }
        } else {
            // The observer is attached before requestToken, and loadData runs on each emission of
            // tokenLiveData.
            viewModel.tokenLiveData.observe(this@SplashFragment, Observer {
                loadData()
            })
            viewModel.requestToken()
        }

        // The agreement page opens independently of the token path; moving on to the main page
        // still depends on navTabsLiveData below.
        if (!Constants.appConfig.isAgreed()) {
            Router.navigate("/pre_secretary/activity")
        }
        // Only a non-null nav-tabs value advances, and SDK initialisation precedes navigateToMain
        // on every such emission.
        viewModel.navTabsLiveData.observe(this@SplashFragment, Observer {
            if (it != null) {
                SdkManager.initialize(activity!!)


                navigateToMain()
            }
        })
    }

    private fun navigateToMain() {
        // Users who have agreed go straight to the index page; others are sent to the splash-ad
        // page.
        if (Constants.appConfig.isAgreed()) {
            router.openPage("/app/index")
        } else {
            router.openPage("/app/splashAd")
        }

    }


}
