package com.cynemex.weather

import android.content.Intent
import android.os.Bundle
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.BaseActivity
import com.zm.common.router.Router

/**
 * The launcher: opens the splash, and hosts the pages the router opens. A push's "push" extra
 * stays in the intent for the main screen.
 */
class MainActivity : BaseActivity() {

    override val containerId: Int = R.id.container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            Router.openPage("/app/splash")
        }
    }

    /** A push opened while the app runs: the main screen takes it from "PUSHGO". */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        LiveEventBus.get("PUSHGO", Intent::class.java).post(intent)
    }
}
