/*
 * Runs a DialogPool under Robolectric against a real FragmentActivity's fragment manager. The test
 * checks that queued DialogFragments show one at a time and that an entry whose DialogChecker
 * refuses stays queued until it agrees. It also checks that the pool shows entries again after
 * start is called a second time, and shows nothing after destroy. clearCallback is set on the
 * class before start, so the test can tell when the queue runs dry.
 */
package com.zm.common.util

import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogPoolTest {

    /**
     * Polls [condition] until it holds, or fails through check once five real seconds pass. Each
     * round sleeps 10 ms of real time and advances the main looper by 100 ms of virtual time, so
     * posted and delayed work can run.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out: $what" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    @Test
    fun dialogsShowOneAtATimeByPriorityAndWaitForTheirChecker() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        var cleared = false
        DialogPool.clearCallback = { cleared = true }
        var allowLate = false
        val late = DialogFragment()
        val first = DialogFragment()
        val pool = DialogPool()
        pool.start()
        // Enqueued before first, but its checker returns false, so only first can show until
        // allowLate flips.
        pool.enqueue(DialogPool.DialogEntry(late, "late", fm, 5, object : DialogChecker {
            override fun canShow() = allowLate
        }))
        pool.enqueue(DialogPool.DialogEntry(first, "first", fm, 0))
        waitFor("first shown") { first.isAdded }
        assertFalse(late.isAdded)

        first.dismiss()
        // Three virtual seconds pass while late is still refused. The pool must keep asking the
        // checker rather than show late or drop it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse("its checker holds the dialog back", late.isAdded)
        allowLate = true
        waitFor("late shown") { late.isAdded }

        late.dismiss()
        waitFor("queue emptied") { cleared }
        // started again (the main screen made anew), the pool still shows what is queued next
        pool.start()
        val again = DialogFragment()
        pool.enqueue(DialogPool.DialogEntry(again, "again", fm, 0))
        waitFor("shown after a restart") { again.isAdded }
        again.dismiss()
        pool.destroy()
        // Enqueued after destroy. The checks below expect it never to become a fragment.
        pool.enqueue(DialogPool.DialogEntry(DialogFragment(), "after", fm))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(fm.findFragmentByTag("after") == null)
        assertEquals(0, fm.fragments.count { it is DialogFragment && it.isAdded })
    }
}
