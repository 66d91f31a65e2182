package com.zm.common.router

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.common.BaseActivity
import com.zm.common.util.Logger

/**
 * Opens the app's pages and services by path, over the ARouter route tables: a fragment route
 * becomes a page in the current activity's stack, an activity route starts the activity, a provider
 * route gives the service.
 */
object Router {

    private fun postcard(path: String): Postcard? = try {
        ARouter.getInstance().build(path).also { LogisticsCenter.completion(it) }
    } catch (e: Exception) {
        Logger.tag("Router").d("no route for $path: ${e.message}")
        null
    }

    /** The query of [path] as page arguments, or null when it has none. */
    fun parseParams(path: String): Map<String, String>? {
        val query = path.substringAfter('?', "")
        if (query.isEmpty()) return null
        return query.split('&').filter { it.isNotEmpty() }
            .associate { Uri.decode(it.substringBefore('=')) to Uri.decode(it.substringAfter('=', "")) }
    }

    private fun bundleOf(args: Map<String, Any?>): Bundle {
        val bundle = Bundle()
        args.forEach { (k, v) ->
            when (v) {
                null -> {}
                is String -> bundle.putString(k, v)
                is Int -> bundle.putInt(k, v)
                is Long -> bundle.putLong(k, v)
                is Boolean -> bundle.putBoolean(k, v)
                is java.io.Serializable -> bundle.putSerializable(k, v)
                else -> bundle.putString(k, v.toString())
            }
        }
        return bundle
    }

    /** A new fragment for a fragment route, with [args] and the path's query as arguments; null when the path has none. */
    fun createFragment(path: String, args: Map<String, Any?>? = null): Fragment? {
        val card = postcard(path.substringBefore('?')) ?: return null
        if (card.type != RouteType.FRAGMENT) return null
        val fragment = card.destination.getConstructor().newInstance() as Fragment
        val arguments = Bundle(card.extras)
        parseParams(path)?.let { arguments.putAll(bundleOf(it)) }
        args?.let { arguments.putAll(bundleOf(it)) }
        if (!arguments.isEmpty) fragment.arguments = arguments
        return fragment
    }

    /** The provider of a service route. */
    fun getService(path: String): Any? {
        val card = postcard(path) ?: return null
        return if (card.type == RouteType.PROVIDER) card.provider else null
    }

    /**
     * Opens [path] over the current page (Back returns), starts its activity, or gives its
     * service; [params] become the page's arguments or the intent's extras.
     */
    fun navigate(path: String, params: Map<String, Any?> = emptyMap()): Any? {
        val card = postcard(path.substringBefore('?')) ?: return null
        return when (card.type) {
            RouteType.PROVIDER -> card.provider
            RouteType.ACTIVITY -> {
                val activity = BaseActivity.currentActivity() ?: return null
                val intent = Intent(activity, card.destination)
                intent.putExtras(bundleOf(params))
                parseParams(path)?.let { intent.putExtras(bundleOf(it)) }
                activity.startActivity(intent)
                null
            }
            RouteType.FRAGMENT -> show(path, params, true)
            else -> null
        }
    }

    /** Replaces the current page with [path]; Back does not return to it. */
    fun openPage(path: String): Fragment? = show(path, emptyMap(), false)

    private fun show(path: String, params: Map<String, Any?>, stacked: Boolean): Fragment? {
        val activity = BaseActivity.currentActivity() ?: return null
        val fragment = createFragment(path, params) ?: return null
        val scheme = path.substringBefore('?')
        val fm = activity.supportFragmentManager
        val transaction = fm.beginTransaction()
        if (stacked) {
            // the page under it stays as it is (its view and state), hidden until Back
            fm.findFragmentById(activity.containerId)?.let { transaction.hide(it) }
            transaction.add(activity.containerId, fragment, scheme).addToBackStack(scheme)
        } else {
            transaction.replace(activity.containerId, fragment, scheme)
        }
        transaction.commitAllowingStateLoss()
        return fragment
    }

    /** When an interstitial was last shown, so the pages space them out. */
    var lastAdShowTime = 0L
        private set

    fun updateAdShowTime(time: Long) {
        lastAdShowTime = time
    }

    /** The page on top of the current activity. */
    fun currentFragment(): Fragment? {
        val activity = BaseActivity.currentActivity() ?: return null
        return activity.supportFragmentManager.findFragmentById(activity.containerId)
    }

    /** The path of the page on top of the current activity. */
    fun currentPath(): String? = currentFragment()?.tag

    /** Leaves the page on top. */
    fun back() {
        BaseActivity.currentActivity()?.supportFragmentManager?.popBackStack()
    }

    /** Leaves every page stacked over the first one. */
    fun reset() {
        val fm = BaseActivity.currentActivity()?.supportFragmentManager ?: return
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).name, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /** Leaves the pages above [path]. */
    fun backTo(path: String) {
        val fm = BaseActivity.currentActivity()?.supportFragmentManager ?: return
        for (i in fm.backStackEntryCount - 1 downTo 0) {
            val name = fm.getBackStackEntryAt(i).name
            if (name == path) {
                fm.popBackStack(name, 0)
                return
            }
        }
        // the page is under the whole stack
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).name, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /** An app path opens its page; any other link opens in the browser. */
    fun openUrl(url: String) {
        if (url.startsWith("/")) {
            navigate(url)
            return
        }
        val activity = BaseActivity.currentActivity() ?: return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Logger.tag("Router").d("cannot open $url: ${e.message}")
        }
    }
}
