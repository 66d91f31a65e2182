package com.cynemex.weather

import ad.AdViewFactory
import ad.AdViewPool
import ad.Seen
import ad.preload.PreloadAdCachePool
import ad.repository.AdLoadResult
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zm.common.Kue
import com.zm.common.router.Router
import configs.Constants
import configs.TokenManager
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.StandInServer
import java.time.Duration

/**
 * Starts the stand-in server, points the app at it and launches the app from its launcher intent.
 */
class AppRule : ExternalResource() {
    lateinit var server: StandInServer
    private val launched = mutableListOf<ActivityController<MainActivity>>()

    override fun before() {
        server = StandInServer.start(0)
        System.setProperty("app.server", server.baseUrl())
    }

    override fun after() {
        launched.forEach { it.pause().stop().destroy() }
        server.stop()
        System.clearProperty("app.server")
    }

    fun launch(): ActivityController<MainActivity> {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { launched.add(it) }
    }

    /**
     * Launches the app as device [udi] whose user has not agreed to the privacy terms, so the splash
     * ad (whose page starts the preloading) comes first; the pool drops its ads of [dropPreloaded] first.
     */
    fun launchAsNewDevice(udi: String, dropPreloaded: List<String> = emptyList()): Activity {
        dropPreloaded.forEach { while (PreloadAdCachePool.take(it) != null) continue }
        Constants.appConfig.udi = udi
        server.setPrivacyAgreed(udi, false)
        return launch().get()
    }

    /** Requests placement [name] and waits for it to load. */
    fun loadAd(name: String): AdLoadResult {
        var result: AdLoadResult? = null
        AdViewFactory.requestAd(name).observeForever { result = it }
        waitFor("$name loaded") { result != null }
        assertTrue(result!!.isSuccess())
        return result!!
    }

    /** Requests placement [name] and shows it in a new container (put on screen last), the page's callbacks set first. */
    fun showAd(activity: Activity, name: String, context: Context = activity): Pair<FrameLayout, Seen> {
        val result = loadAd(name)
        val container = FrameLayout(context)
        val seen = Seen(result.view!!)
        AdViewPool.instance.showFromAdWorkInfo(result, container)
        activity.findViewById<ViewGroup>(android.R.id.content).addView(container)
        return container to seen
    }

    /** Every text shown under [v]. */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the main looper (and lets the network threads answer) until [condition] holds. */
    fun waitFor(what: String, seconds: Long = 10, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun page(): Fragment? = Router.currentFragment()

    /** The ad events of [action] the app reported to the server. */
    fun reported(action: String) = server.requests().filter { it.path == "/ad/report" && it.params["action"] == action }

    /** The view under [v] that shows exactly [text]. */
    fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    /** What the server answers the signed-in app for [path] (the reply's "data"). */
    @Suppress("UNCHECKED_CAST")
    fun <T> ask(path: String, vararg params: Pair<String, String>): T {
        val c = java.net.URL(server.baseUrl() + path).openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("token", TokenManager.getToken(Kue.instance.context))
        c.outputStream.use { out -> out.write(params.joinToString("&") { "${it.first}=${it.second}" }.toByteArray()) }
        return JSONObject(c.inputStream.bufferedReader().readText()).get("data") as T
    }
}
