/*
 * Checks that ActivityRouter.printActivityUris writes one intent URI per line to System.out. It
 * lists exactly 20 of them, including DOCActivity's and not MainActivity's. It also checks that
 * openUri starts the component named by such a URI. The printed output is captured by swapping
 * System.out. Activity checks are turned on, so a URI naming an undeclared class makes openUri
 * throw ActivityNotFoundException.
 */
package com.cynemex.weather

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.baidu.searchbox.DOCActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class ActivityRouterTest {
    @Test
    fun opensTheActivitiesItListsByTheirPrintedUris() {
        val context = RuntimeEnvironment.getApplication()
        val out = ByteArrayOutputStream()
        val console = System.out
        // An autoflushing PrintStream makes every printed line land in the buffer before it is
        // read.
        System.setOut(PrintStream(out, true))
        try {
            ActivityRouter.printActivityUris(context)
        } finally {
            System.setOut(console)
        }
        val uris = out.toString().lines().filter { it.isNotBlank() }
        assertEquals(20, uris.size)
        // The URI is produced with toUri(0), so it is expected to match the printed form of a
        // listed entry exactly.
        val listed = Intent(context, DOCActivity::class.java).toUri(0)
        assertTrue(listed in uris)
        assertFalse(Intent(context, MainActivity::class.java).toUri(0) in uris)

        // as on a device: an activity the app doesn't declare can't be started
        shadowOf(context).checkActivities(true)
        val caller = Robolectric.buildActivity(Activity::class.java).setup()
        ActivityRouter.openUri(caller.get(), listed)
        val started = shadowOf(caller.get()).nextStartedActivity
        assertEquals(DOCActivity::class.java.name, started.component!!.className)

        assertThrows(ActivityNotFoundException::class.java) {
            // Renaming the class inside the URI keeps its form but points at a component the
            // manifest does not declare.
            ActivityRouter.openUri(caller.get(), listed.replace("DOCActivity", "NoSuchActivity"))
        }
        caller.pause().stop().destroy()
    }
}
