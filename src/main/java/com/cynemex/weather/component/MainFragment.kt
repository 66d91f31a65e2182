/*
 * Hosts the bottom-navigation home screen: it builds one child fragment per tab from the tab list
 * MainViewModel publishes, and shows one at a time in the main_pager container. currentIndex,
 * fragments and pathsByTab together map a tab position to its fragment and route path. switchTab
 * is the one place that hides the old tab, adds or shows the new one and moves page tracking.
 * onFragmentFirstVisible wires the rest once: event-bus observers, notification requests, widget
 * refresh and a dialog pool keyed "main" that onDestroy releases. Push routes from the launching
 * intent or a sticky PUSHGO event become tab selections or page navigation.
 */
package com.cynemex.weather.component

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.forEachIndexed
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.MyApplication
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.ixrefen.module.weather.operate.OperateManager
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cynemex.module.weather.component.WidgetProvider
import com.cynemex.weather.R
import com.cynemex.weather.data.NotificationEntity
import com.cynemex.weather.utils.DailyDateChecker
import com.cynemex.weather.utils.NotificationHelper
import com.cynemex.weather.viewmodule.MainViewModel
import com.cynemex.weather.worker.SysNotifyWorkerManager
import com.mx.weather.datareport.BigDataReportKey
import com.mx.weather.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.SdkManager
import com.zm.common.component.TabFragment
import com.zm.common.router.Router
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolHolder
import com.zm.common.util.Logger
import component.BackDialog
import component.GdtInstallDialog
import configs.AppEnvironment
import configs.Constants
import helpers.EventTracker
import kotlinx.android.synthetic.main.fragment_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import magic.oaid.OaidHelper
import repository.PageTrackRepository
import service.TaskFragment2
import utils.AudioHelper
import utils.GdtInstallUtil
import utils.RingUtils
import utils.XFVoiceUtils
import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicBoolean
import java.util.Date
import kotlin.collections.listOf
import kotlin.collections.mapOf
import kotlin.lazy

@Route(path = "/app/index")
class MainFragment : BaseFragment() {

    /**
     * Scoped to the activity, so every fragment of that activity that asks for MainViewModel gets
     * this same instance. The lazy delegate defers the lookup until the fragment is attached,
     * because activity!! would throw before then.
     */
    private val viewModelLazy = lazy { ViewModelProviders.of(this.activity!!).get(MainViewModel::class.java) }
    private val viewModel get() = viewModelLazy.value

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet, so
     * the first press always falls outside the 5000 ms window.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Kept in a field because it is registered with observeForever, which is not tied to a
     * lifecycle; onDestroy needs this same reference to remove it.
     */
    private var notificationObserver: Observer<NotificationEntity>? = null

    /**
     * Position in fragments of the tab now shown; -1 until the first switchTab, and every reader
     * checks for that before indexing.
     */
    private var currentIndex = -1
    private var fragments: MutableList<Fragment> = mutableListOf()
    /**
     * Keys are positions in fragments and values are route paths without their query part.
     * mutableMapOf keeps insertion order, which selectTabByPath relies on when it counts entries
     * to find a position.
     */
    private var pathsByTab = mutableMapOf<Int, String>()
    /**
     * Position i of fragments is shown by the menu item tabIds[i], so at most five tabs can be
     * created.
     */
    private val tabIds = listOf(
        R.id.navigation_0, R.id.navigation_1,
        R.id.navigation_2, R.id.navigation_3,
        R.id.navigation_4
    )

    // 额外的Tab ID
    private val extraTabIds = listOf(R.id.navigation_news, R.id.navigation_video)

    private val tag = "MainFragment"

    /**
     * Adds or removes a dot view on one bottom-bar item. A dot is taken to exist when the item
     * view has a child at index 2, so calling with isShow true twice adds it only once. Any
     * failure, such as a child that is not the expected view type, is printed and ignored.
     */
    private fun updateBadge(
        bottomNavigationView: BottomNavigationView,
        position: Int,
        isShow: Boolean
    ) {
        try {
            if (position > bottomNavigationView.itemIconSize || position < 0) {
                return
            }
            val bottomNavigationMenuView =
                bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
            val view = bottomNavigationMenuView.getChildAt(position)
            val itemView = view as BottomNavigationItemView
            val badgeDot = itemView.getChildAt(2)
            if (badgeDot == null) {
                //不存在角标则判断是否传入true
                if (isShow) {
                    itemView.addView(
                        LayoutInflater.from(bottomNavigationView.context)
                            .inflate(R.layout.bottom_bar_item_badge, bottomNavigationMenuView, false)
                    )
                }
            } else {
                //存在角标，根据传入值判断是否显示
                if (isShow) {
                    return
                } else {
                    itemView.removeView(badgeDot)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Set by the qid-change event and consumed by takeQidChanged, so the homepage-only event is
     * posted at most once per change.
     */
    private var qidChanged = AtomicBoolean(false)
    private fun takeQidChanged(): Boolean {
        // Reads and clears the flag atomically: with the flag set, the first call returns true and
        // every later call returns false until the next change.
        return qidChanged.getAndSet(false)
    }

    /**
     * The dialog is not shown directly; it is queued in the "main" pool with key "back" and the
     * number 1. The pool decides when it appears, and it starts only once onFragmentFirstVisible
     * has run.
     */
    private fun showBackDialog() {
        val fragmentManager = this.fragmentManager
        if (fragmentManager != null) {
            val backDialog = BackDialog.newInstance()
            backDialog.isCancelable = false
            val dialogPool = DialogPoolHolder.get("main")
            dialogPool.enqueue(
                DialogPool.DialogEntry(
                    backDialog, "back", fragmentManager, 1
                )
            )
        }
    }

    private var audioHelper: AudioHelper? = null

    /**
     * The stored value is a time in milliseconds after which the prompt is due again. A missing
     * key reads as 0, so until something stores a time the prompt is always due.
     */
    private fun isExitPromptDue(): Boolean {
        val v = Kue.instance.sharedPreferences.getLong("onBackPress_" + Constants.backPressSuffix, 0)
        return System.currentTimeMillis() > v
    }

    /**
     * Re-selecting the shown position does nothing. Positions outside fragments throw
     * IndexOutOfBoundsException, which is caught and logged. Nothing then commits, although
     * currentIndex may already have moved.
     */
    fun switchTab(position: Int) {
        try {
            if (currentIndex == position) return
            val transaction = childFragmentManager.beginTransaction()
            val fragment = fragments[position]
            (if (currentIndex >= 0) fragments[currentIndex] else null)?.let {
                transaction.hide(it)
            }
            val lastFragment = if (currentIndex >= 0) {
                fragments[currentIndex]
            } else {
                null
            }
            if (lastFragment is TabFragment) {
                PageTrackRepository.onPageEnd(lastFragment.pageName)
            }
            // Updated before the new tab's page tracking starts, so onPause and onResume from here
            // on refer to the new tab.
            currentIndex = position
            if (!fragment.isAdded) {
                // A fragment not yet added is first removed in its own transaction, which clears
                // any pending state for it, and then added to main_pager in the main transaction.
                childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                transaction.add(
                    R.id.main_pager,
                    fragment
                )
            }
            transaction.show(fragment)
            // commitAllowingStateLoss lets a switch that arrives after the host saved its state go
            // through instead of throwing.
            transaction.commitAllowingStateLoss()
            if (fragment is TabFragment) {
                PageTrackRepository.onPageStart(fragment.pageName)
            }

            pathsByTab[position]?.let {
                // The task tab's onTabSelected runs on every switch to it. The cast throws
                // ClassCastException, which is not caught here, if that path makes another
                // fragment type.
                if (it.startsWith("/module_task/index")) {
                    (fragment as TaskFragment2).onTabSelected()
                } else if (it.startsWith("/module_task/active")) {
                    // The badge at position 2 stays until the active tab is opened on a given day.
                    // Example: the badge is shown on Monday, the tab is opened at noon, and
                    // today's date is stored, so the badge is cleared and the check stays false
                    // for the rest of Monday.
                    if (DailyDateChecker.isNotToday("navigation_badge_show_date")) {
                        updateBadge(bottom_navigation, 2, false)
                        Kue.instance.sharedPreferences.edit {
                            putString(
                                    "navigation_badge_show_date",
                                    SimpleDateFormat("yyyy-MM-dd").format(Date())
                            )
                        }
                    }
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            Log.e(tag, e.toString())
        }
    }

    /**
     * Runs on every tap of a bottom item. It finds the tapped item's menu position, switches to it
     * and reports a click event for it. Returning true tells BottomNavigationView to mark the item
     * selected.
     */
    private val navigationListener =
        BottomNavigationView.OnNavigationItemSelectedListener { menuItem ->
            RingUtils.startBtnRing()
            onItemSelected(menuItem.itemId)
            val menu = bottom_navigation.menu
            menu.forEachIndexed { index, item ->
                if (menuItem.itemId == item.itemId) {
                    switchTab(index)
                    if (menuItem.itemId == R.id.navigation_0) {
                        // Only the first tab posts the homepage-only qid event, and only once per
                        // change because takeQidChanged clears the flag.
                        if (takeQidChanged()) {
                            LiveEventBus.get(
                                "key_myapplication_qid_change_only_homepage",
                                Boolean::class.java
                            )
                                .post(true)
                        }
                    }
                    when (index) {
                        0 -> {
                            EventTracker.track("user_action", listOf("null", "tq_click", "null", "null"))
                            BigDataReportV2.report(BigDataReportKey.HOMEPAGE_EN.value, "tq_c")

                        }

                        1 -> {
                            EventTracker.track("user_action", listOf("null", "tq_calendar_click", "null", "null"))
                            BigDataReportV2.report(BigDataReportKey.CALENDAR_PAGE_EN.value, "ca_c")
                        }

                        2 -> {
                            EventTracker.track("user_action", listOf("null", "ll_click", "null", "null"))
                            BigDataReportV2.report(BigDataReportKey.ACTIVITY_PAGE_EN.value, "ll_c")
                        }

                        3 -> {
                            EventTracker.track("user_action", listOf("null", "zz_click", "null", "null"))
                            BigDataReportV2.report(BigDataReportKey.ZZ_PAGE_EN.value, "zz_c")
                        }

                        4 -> {
                            EventTracker.track("user_action", listOf("null", "wd_click", "null", "null"))
                            // Position 4 reports under the homepage key with its own "wd_c" value.
                            BigDataReportV2.report(BigDataReportKey.HOMEPAGE_EN.value, "wd_c")
                        }
                    }
                }
            }
            return@OnNavigationItemSelectedListener true
        }

    /**
     * The first onResume comes before any tab exists, so its page-start is skipped; each later
     * resume restarts tracking for the current tab after onPause ended it.
     */
    private var skipResume = true

    /**
     * Walks pathsByTab in insertion order, counting entries, until it finds an exact path match.
     * Setting selectedItemId goes through the bottom bar's selection, which calls the installed
     * listener and so switchTab. With no match the first fragment is returned and nothing changes;
     * null only when no tabs exist.
     */
    fun selectTabByPath(path: String): Fragment? {
        if (fragments.isEmpty()) return null
        var index = 0
        var fragment = fragments[index]
        for (entry in pathsByTab) {
            if (entry.value == path) {
                bottom_navigation?.selectedItemId = tabIds[index]
                fragment = fragments[index]

                break
            }
            index++
        }

        return fragment
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onBackPressed(): Boolean {
        EventTracker.track("user_action", listOf("mysterious_box", "back", "null", "null"))
        BigDataReportV2.report(BigDataReportKey.MYSTERIOUS_BOX_EN.value, "ht_c")
        try {
            // The first tab gets the back press first, but only while this fragment is the
            // router's current page; if it handles the press, nothing else here runs.
            if (Router.currentFragment() == this && currentIndex == 0) {
                val fragment = fragments[0]
                if ((fragment as BaseFragment).onBackPressed()) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Outside lite mode, a due exit prompt wins over the double-press exit.
        if (!Constants.isLiteMode && isExitPromptDue()) {
            showBackDialog()
            return true
        }

        // Press twice within 5000 ms to leave. Example: a press at 0 s shows the toast; a press at
        // 4.9 s calls super and then starts the home screen; a press at 6 s shows the toast again
        // and restarts the window. Every path returns true, so the caller never handles back
        // itself.
        if (System.currentTimeMillis() - lastBackPressTime < 5000) {
            super.onBackPressed()
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
        } else {
            val toast = Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM, 0, 300)
            toast.show()
            lastBackPressTime = System.currentTimeMillis()
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The SDK setup is posted to the main dispatcher, so it runs after onCreate returns; the
        // activity?.let skips it if the fragment is detached by then.
        GlobalScope.launch(Dispatchers.Main) {
            activity?.let { context ->
                SdkManager.let {
                    it.setup(context)
                    it.refresh(activity!!)
                    it.setEnabled(activity!!, true)
                }
            }
        }

        // Push handling is started from onCreate, so a push extra on the launching intent is read
        // before the first frame of this screen.
        startPushGo()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The observeForever registration would otherwise outlive this fragment and keep it
        // reachable from the view model.
        if (notificationObserver != null) {
            viewModel.notification
                    .removeObserver(notificationObserver!!)
        }
        // The dialog pool is keyed by name, so releasing "main" here ends it for every caller that
        // used that key.
        DialogPoolHolder.release("main")

        XFVoiceUtils.destroy()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // The "main" dialog pool starts here; dialogs queued earlier, such as the back prompt,
        // wait until this point.
        DialogPoolHolder.get("main").start()

        GlobalScope.launch {
            // The online report runs 3 seconds after first visibility on a background coroutine;
            // its day-alive value is "2" in lite mode and "1" otherwise.
            delay(3000)
            EventTracker.trackNow(
                "online",
                listOf(
                    Constants.userId, Constants.channel,
                    Constants.versionName,
                    OaidHelper.getOaid(BaseApplication.getApp())
                )
            )
            BigDataReportV2.reportDayAlive("o", listOf(if (Constants.isLiteMode) "2" else "1"))
            MyApplication.onReportOnline()
        }

        LiveEventBus.get("key_myapplication_qid_change", Boolean::class.java)
            .observeSticky(this, Observer {
                Logger.tag("qidChange").i("MainFragment qid changed  OperateManager.loadConfig()")
                OperateManager.loadConfig()

                qidChanged.set(true)
            })

        // 接收功能后台通知
        notificationObserver = Observer<NotificationEntity> { notification ->
            if (notification == null || notification.air_level == null) {
                // A missing notification and one without air_level are both reported as return
                // count 0, and no notification is shown.
                EventTracker.track("user_action", listOf("null", "tc_notice_return_0", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.WEATHER_PUSH_EN.value, "re_0")
                return@Observer
            }
            // The times value goes into the event name, so times 3 reports "tc_notice_return_3"
            // and "re_3".
            EventTracker.track("user_action", listOf("null", "tc_notice_return_${notification.times}", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.WEATHER_PUSH_EN.value, "re_${notification.times}")
            context?.let {
                NotificationHelper.showNotification(it, notification)
            }
        }

        if (activity != null) {
            // The window background colour is set on BaseActivity.activity, not on this fragment's
            // own activity reference.
            BaseActivity.activity.window.decorView.background = ColorDrawable(ContextCompat.getColor(activity!!, R.color.light_white))
            SdkManager.let {
                it.setup(activity!!)
                it.refresh(activity!!)
                it.setEnabled(activity!!, true)
            }
        }

        context?.apply {
            XFVoiceUtils.initialize(this)
        }

        if (Constants.isLiteMode) {
            // In lite mode the bar is hidden, but the tabs are still built and the first one is
            // still shown through switchTab.
            bottom_navigation?.visibility = View.GONE
        }

        viewModel.navTabsLiveData.observe(this, Observer { tabs ->
            var positionSelect = 0
            val menu = bottom_navigation.menu
            // Each tab path may carry a query: the part before "?" becomes the route key and the
            // full path is parsed for arguments. Example: "/module_task/index?x=1" is created from
            // "/module_task/index" with x=1 as an argument.
            tabs?.forEach { tab ->
                val arguments = router.parseParams(tab.path)
                val scheme = tab.path.split("?")[0]
                router.createFragment(scheme, arguments)?.run {
                    // A tab whose page has no route is skipped, so positions count created tabs.
                    val index = fragments.size
                    pathsByTab[index] = scheme
                    val menuItem = menu.findItem(tabIds[index])
                    menuItem.title = tab.name
                    menuItem.isVisible = true
                    // If several tabs are marked selected, the last one wins; if none is, position
                    // 0 is shown.
                    if (tab.selected == 1) {
                        positionSelect = index
                    }
                    fragments.add(this)
                }
            }
            // 预加载任务页面
            pathsByTab.forEach { (index, path) ->
                if (path.startsWith("/module_task/index")) {
                    // The task page is added at once but hidden, so it is created before the user
                    // first opens its tab.
                    ensureFragmentAdded(index)
                }
            }

            // The selected item is set before the listener is installed, so this does not trigger
            // click reports; switchTab is called directly instead.
            bottom_navigation?.selectedItemId = tabIds[positionSelect]
            switchTab(positionSelect)
            bottom_navigation?.setOnNavigationItemSelectedListener(navigationListener)
            // The same stored date that switchTab writes when the active tab is opened decides
            // here whether the badge appears.
            if (DailyDateChecker.isNotToday("navigation_badge_show_date")) {
                updateBadge(bottom_navigation, 2, true)
            }
        })

        // A null tint list makes the bar draw its icons in their own colours.
        bottom_navigation.itemIconTintList = null

        if (!Constants.isLiteMode) {
            context?.let { SysNotifyWorkerManager(it).start() }
        }

        LiveEventBus.get("notification", Boolean::class.java).observe(this, Observer { flag ->
            if (flag!!) {
                GlobalScope.launch {
                    // Waits a random whole number of seconds from 0 to 9 before requesting.
                    // Example: Math.random() gives 0.734, times 10 is 7.34, toLong gives 7, so the
                    // delay is 7000 ms.
                    delay((Math.random() * 10).toLong() * 1000)
                    EventTracker.track("user_action", listOf("null", "tc_notice_request", "null", "null"))
                    BigDataReportV2.report(BigDataReportKey.WEATHER_PUSH_EN.value, "rq")
                    viewModel.requestNotification()
                }
            }
        })

        EventTracker.track("user_action", listOf("null", "tc_notice_request", "null", "null"))
        BigDataReportV2.report(BigDataReportKey.WEATHER_PUSH_EN.value, "rq")
        // One request is made right away on first visibility, separate from any later ones
        // triggered by the "notification" event.
        viewModel.requestNotification()
        if (notificationObserver != null) {
            // Registered after the request call; any value the request has already placed in
            // notification is still delivered, because LiveData hands its current value to a new
            // observer.
            viewModel.notification
                    .observeForever(notificationObserver!!)
        }

        // Widget data is loaded for today's date, formatted as yyyy-MM-dd.
        viewModel.loadWidgetData(
                SimpleDateFormat("yyyy-MM-dd").format(
                        Date()
                )
        )

        viewModel.widgetDataUpdated.observe(this, Observer {
            if (it) {
                // Addressed to the widget with its ids: an implicit broadcast reaches no manifest
                // receiver, and AppWidgetProvider updates only the ids the intent names.
                val widget = ComponentName(requireContext(), WidgetProvider::class.java)
                context?.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(widget)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(requireContext()).getAppWidgetIds(widget)))
            }
        })

        // 应用内安装弹窗
        LiveEventBus.get("update_gdtinstall", Int::class.java)
                .observeSticky(this, Observer { dialogStyle ->
                    GdtInstallUtil.checkInstall(true) { gdtApk ->
                        if (!(Router.currentFragment() is SplashAdFragment || Router.currentFragment() is SplashFragment)) {
                            val gdtDialog = GdtInstallDialog.newInstance()

                            // The stored flag blocks a second install dialog from being queued; it
                            // is set to true just before queuing, so every later event is only
                            // logged.
                            if (Kue.instance.sharedPreferences.getBoolean("gdksdkdialog_add_pool", false)) {
                                Log.d("GdtInstallTag", "应用内 安装弹窗正在展示")
                            } else {
                                Logger.tag("GdtInstallTag")
                                        .d("应用内安装弹窗没展示，加入dialog池等待弹窗")
                                val fragmentManager = this.childFragmentManager
                                if (gdtDialog.isAdded) {
                                    gdtDialog.dismissAllowingStateLoss()
                                }
                                Kue.instance.sharedPreferences.edit {
                                    putBoolean("gdksdkdialog_add_pool", true)
                                }
                                gdtDialog.isCancelable = false
                                gdtDialog.setDialogStyle(dialogStyle)
                                gdtDialog.setApk(gdtApk)
                                val dialogPool = DialogPoolHolder.get("main")
                                // Queued in the same "main" pool as the back prompt, with key
                                // "install" and the number 101, using this fragment's child
                                // fragment manager.
                                dialogPool.enqueue(
                                    DialogPool.DialogEntry(
                                        gdtDialog, "install", fragmentManager, 101
                                    )
                                )
                            }

                        }
                    }
                })
    }

    override fun onHidden() {
        super.onHidden()

        // This and onVisible pair the "main_page" tracking with this fragment's own hide and show,
        // while onPause and onResume handle the current tab.
        PageTrackRepository.onPageEnd("main_page")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Child fragments are not told when their parent's hidden state changes, so the current
        // tab gets the same flag passed on; the bounds check covers the time before tabs exist.
        if (currentIndex >= 0 && fragments.size > currentIndex) {
            fragments[currentIndex].onHiddenChanged(hidden)
        }
    }

    override fun onPause() {
        super.onPause()
        val lastFragment = if (currentIndex >= 0) {
            fragments[currentIndex]
        } else {
            null
        }
        if (lastFragment is TabFragment) {
            PageTrackRepository.onPageEnd(lastFragment.pageName)
        }

        // Ends both the current tab's page and "main_page", so an app pause closes both tracking
        // spans.
        PageTrackRepository.onPageEnd("main_page")
    }

    override fun onResume() {
        super.onResume()
        if (!skipResume) {
            val lastFragment = if (currentIndex >= 0) {
                fragments[currentIndex]
            } else {
                null
            }
            if (lastFragment is TabFragment) {
                PageTrackRepository.onPageStart(lastFragment.pageName)
            }
        }
        skipResume = false
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onVisible() {
        super.onVisible()
        PageTrackRepository.onPageStart("main_page")
    }

    /**
     * Uses the same remove-then-add step as switchTab but adds the fragment hidden and leaves
     * currentIndex alone. The transaction commits even when the fragment was already added, in
     * which case it is empty.
     */
    private fun ensureFragmentAdded(position: Int) {
        val trans = childFragmentManager.beginTransaction()
        val f = fragments[position]
        if (!f.isAdded) {
            childFragmentManager.beginTransaction().remove(f).commitAllowingStateLoss()
            trans.add(R.id.main_pager, f)
            trans.hide(f)
        }
        trans.commitAllowingStateLoss()
    }

    /**
     * The positions are fixed per path, so this holds only when tabs were created in this order;
     * the last branch needs five fragments. An unknown path gives the first fragment.
     */
    fun getFragmentForPath(path: String): Fragment? {
        if (fragments.isEmpty()) return null
        var fragment = fragments[0]
        when (path) {
            "/module_weather/main" -> {
                fragment = fragments[0]
            }

            "/module_calendar/index" -> {
                fragment = fragments[1]
            }

            "/module_task/active" -> {
                fragment = fragments[2]
            }

            "/module_task/index" -> {
                fragment = fragments[3]
            }

            "/module_mine/index" -> {
                fragment = fragments[4]
            }
        }

        return fragment
    }

    fun getLogTag(): String {
        return tag
    }

    fun startPushGo() {
        // 接受推送广播进行页面调转
        GlobalScope.launch(Dispatchers.Main) {
            // The launching intent's "push" extra is read once on the main thread. The router
            // first goes back to this page, then the route becomes a tab selection, a page in the
            // task module for H5 links, or a general URL open.
            activity?.intent?.getStringExtra("push")?.let {
                if (!TextUtils.isEmpty(it)) {
                    router.backTo("/app/index")
                    if (it == "/module_weather/main") {
                        selectTabByPath("/module_weather/main")
                    } else if (it == "/module_calendar/index") {
                        selectTabByPath("/module_calendar/index")
                    } else if (it == "/module_task/index") {
                        selectTabByPath("/module_task/index")
                    } else if (it == "/module_mine/index") {

                    } else {
                        it.let { url ->
                            if (isH5Url(url)) {
                                Router.navigate("/module_task/page", mapOf("url" to url))
                            } else {
                                Router.openUrl(url)
                            }
                        }
                    }
                    // The extra and the shared push fields are cleared so a later pass over the
                    // same intent does not navigate again.
                    activity?.intent?.removeExtra("push")
                    Constants.pushType = "none"
                    Constants.pushUrl = ""
                }
            }
            // The login observer is registered one second later and only after the push handling
            // above. Because it is sticky, a true posted earlier still opens the login page.
            delay(1000)
            LiveEventBus.get("login", Boolean::class.java).observeSticky(this@MainFragment, LoginObserver)
        }

        // Sticky, so the last PUSHGO intent posted before registration is handled on start. Unlike
        // the launch path, backTo runs only when this fragment is not already the current page.
        LiveEventBus.get("PUSHGO", Intent::class.java).observeSticky(this, Observer {
            GlobalScope.launch(Dispatchers.Main) {
                val url = it.getStringExtra("push")
                if (!TextUtils.isEmpty(url)) {
                    if (Router.currentFragment() != this@MainFragment) {
                        router.backTo("/app/index")
                    }
                    if (url == "/module_weather/main") {
                        selectTabByPath("/module_weather/main")
                    } else if (url == "/module_calendar/index") {
                        selectTabByPath("/module_calendar/index")
                    } else if (url == "/module_task/index") {
                        selectTabByPath("/module_task/index")
                    } else if (url == "/module_mine/index") {

                    } else if (url != null) {
                        if (isH5Url(url)) {
                            Router.navigate("/module_task/page", mapOf("url" to url))
                        } else {
                            Router.openUrl(url)
                        }
                    }
                    activity?.intent?.removeExtra("push")
                    Constants.pushType = "none"
                    Constants.pushUrl = ""
                }
            }
        })
    }

    private fun isH5Url(url: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        val h5Host = AppEnvironment.h5Host
        val expectedHost = Uri.parse(h5Host).host ?: h5Host
        return host.equals(expectedHost, ignoreCase = true)
    }

    private fun onItemSelected(selectedItemId: Int) {}

    /**
     * A single shared object, so registering it again for another owner reuses the same instance.
     * On true it first posts false back to the sticky "login" event, so a later registration does
     * not replay the navigation, and then opens the login page.
     */
    object LoginObserver : Observer<Boolean> {
        override fun onChanged(t: Boolean?) {
            if (t == true) {
                LiveEventBus.get("login", Boolean::class.java).post(false)
                Router.navigate("/module_mine/index/login")
            }
        }
    }
}
