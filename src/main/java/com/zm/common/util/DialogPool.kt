/*
 * Shows queued DialogFragments one at a time, ordered by ascending priority and then by enqueue
 * order. A background thread started by start() waits on lock, and each time it is woken it posts
 * the current queue head to a Handler on the main looper. The Handler shows that head if its
 * checker allows and otherwise retries a second later. Once shown, it polls every second until the
 * dialog is no longer showing, then removes it. Each removal, an enqueue into an empty queue, or a
 * stale head notifies the lock, so the thread posts the next head. destroy() drops entries and
 * pending messages and stops the loop until start() runs again.
 */
package com.zm.common.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.annotation.MainThread
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.util.PriorityQueue
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

/**
 * dialog显示的顺序队列
 */
class DialogPool {

    /**
     * Bound to the main looper, so showing, polling and removing all run on the main thread while
     * the loop thread only posts.
     */
    private val handler = MessageHandler()

    /**
     * The live loop thread; an older thread that finds a different value here leaves its loop.
     */
    private var currentThread:Thread? = null

    /**
     * Guarded by lock; only the head is ever shown, and an entry leaves only when its dialog is
     * seen as not showing or when start() or destroy() clears the queue.
     */
    private val dialogQueue = PriorityQueue<DialogEntry>(11, PriorityComparator)

    private val lock = Object()

    /**
     * Starts false, so enqueue() accepts entries before start(); the first loop pass then posts
     * them.
     */
    private val destroyed = AtomicBoolean(false)

    /**
     * Grows with every enqueue and is never reset, which gives equal-priority entries
     * first-in-first-out order.
     */
    private var nextOrder = 0L



    @MainThread
    fun start() {
        synchronized(lock) {
            Timber.tag("DialogPool").d("thread = start")
            // A running loop is shut down first: pending SHOW and CHECK_DISMISS messages and all
            // queued entries are dropped, so a restart begins empty.
            if (currentThread != null && !destroyed.get()) {
                Timber.tag("DialogPool").d("thread = reStart")
                handler.removeCallbacksAndMessages(null)
                dialogQueue.clear()
                destroyed.set(true)
                lock.notify()
            }
            // The new loop runs until destroy() or the next start(); the old one ends as it wakes.
            destroyed.set(false)
            val loopThread = object : Thread() {
                override fun run() {
                    while (!destroyed.get() && currentThread === this) {
                        synchronized(lock) {
                            // A loop that a start() or destroy() overtook while it waited for the
                            // lock ends here, so it neither posts the new loop's head as well nor
                            // takes a wake-up meant for that loop.
                            if (destroyed.get() || currentThread !== this) return
                            val dialog = dialogQueue.peek()
                            if (dialog != null) {
                                handler.sendMessage(handler.obtainMessage().apply {
                                    obj = dialog
                                    what = MSG_SHOW
                                })
                            }
                            Timber.tag("DialogPool").d("thread = $name + size = ${dialogQueue.size}")
                            // Releases lock while waiting; the head is posted again only after a
                            // notify, so one waiting head is not posted repeatedly.
                            lock.wait()
                        }
                    }
                }
            }
            currentThread = loopThread
            loopThread.start()
        }
    }

    fun destroy() {
        synchronized(lock) {
            Timber.tag("DialogPool").d("thread = destroy")
            if (currentThread != null && !destroyed.get()) {
                handler.removeCallbacksAndMessages(null)
                dialogQueue.clear()
                destroyed.set(true)
                lock.notify()
            }
        }
    }

    fun enqueue(dialog: DialogEntry) {
        // Read outside the lock, so entries are ignored between destroy() and the next start().
        if(destroyed.get()){return}
        synchronized(lock) {
            Timber.tag("DialogPool").d("thread = put")
            val wasEmpty = dialogQueue.isEmpty()
            dialog.order = nextOrder++
            dialogQueue.add(dialog)
            // A non-empty queue already has a head in flight whose handling will notify later, so
            // only the first entry needs to wake the loop.
            if (wasEmpty) {
                lock.notify()
            }
        }
    }


    object PriorityComparator : Comparator<DialogEntry> {
        override fun compare(p0: DialogEntry, p1: DialogEntry): Int {
            val diff = p0.priority - p1.priority
            // Lower values come first: (priority 0, order 5) precedes (priority 2, order 1)
            // because the diff is -2, while two priority-1 entries fall back to order.
            return if (diff != 0) diff else p0.order.compareTo(p1.order)
        }
    }


    private inner class MessageHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            // Messages still pending after destroy() land here and are ignored.
            if (msg != null && currentThread != null && !currentThread!!.isInterrupted && !destroyed.get()) {
                Timber.tag("DialogPool").d(" code : ${msg.what} msg : ${if (msg.what == MSG_SHOW) "SHOW" else "CHECK_DISMISS"}")
                when (msg.what) {
                    MSG_SHOW -> {
                        val entry = msg.obj as? DialogEntry
                        if (entry != null) {
                            synchronized(lock) {
                                // A higher-priority entry enqueued since this one was posted now
                                // heads the queue, so waking the loop posts that entry instead.
                                if(dialogQueue.peek() == entry) {
                                    if (entry.checker.canShow()) {
                                        entry.show()
                                        // 隔一秒判断显示状态
                                        val delayEntry =
                                            obtainMessage().apply { this.obj = entry;this.what = MSG_CHECK_DISMISS }
                                        sendMessageDelayed(delayEntry, 1000)
                                    } else {
                                        // 该dialog弹出不满足条件将继续加入队列 循环再次弹出
                                        val delayShow =
                                            obtainMessage().apply { this.obj = entry;this.what = MSG_SHOW }
                                        // The lock is not notified on this path, so the loop stays
                                        // asleep while this head keeps retrying.
                                        sendMessageDelayed(delayShow, 1000)
                                    }
                                }else{
                                    lock.notify()
                                }
                            }
                        }
                    }

                    MSG_CHECK_DISMISS -> {
                        val entry = msg.obj as? DialogEntry
                        if(entry != null){
                            // If show() failed both ways, the dialog never counts as showing, so
                            // the entry is removed at this first check, one second after the
                            // attempt.
                            if(!entry.isShowing()){
                                synchronized(lock){
                                    Timber.tag("DialogPool").d("dialog remove  = ${entry.tag}")
                                    // DialogEntry keeps the default equals, so only this exact
                                    // instance is removed, even when another entry shares its tag.
                                    dialogQueue.remove(entry)
                                    // 如果队列里没有dialog了 调用清除回调进行清除一些状态
                                    if(dialogQueue.size == 0){
                                        // Runs on the main thread while lock is still held.
                                        clearCallback.invoke()
                                    }
                                    lock.notify()
                                }
                            }else{
                                // 隔一秒判断显示状态
                                val delayEntry =
                                    obtainMessage().apply { this.obj = entry;this.what = MSG_CHECK_DISMISS }
                                sendMessageDelayed(delayEntry, 1000)
                            }
                        }
                    }
                    else -> {}
                }
            } else {
                // 一般不会执行到这里
                Timber.tag("DialogPool").d("no handle")
            }
        }
    }


    /**
     * One dialog request; dialog, tag and manager are used both to show it and to detect when it
     * is gone.
     */
    class DialogEntry(
        val dialog: DialogFragment,
        val tag: String,
        val manager: FragmentManager,
        val priority: Int = 0,
        val checker: DialogChecker = DefaultChecker()
    ) {

        /**
         * Overwritten by enqueue() under lock, so any value set before that has no effect.
         */
        internal var order: Long = 0L

        /**
         * All four conditions must hold: the tag resolves in manager, and the fragment is added,
         * not hidden, and has a view that is VISIBLE. A null view counts as not showing.
         */
        fun isShowing():Boolean{
            val dialogFragment = manager.findFragmentByTag(tag)
            val isAdded = dialog.isAdded
            val isHidden = dialog.isHidden
            val visible = dialog.view?.visibility == View.VISIBLE
            return dialogFragment != null && isAdded && (!isHidden) && visible
        }

        fun show(){
            try {
                dialog.show(manager.beginTransaction(), tag)
            } catch (e: Exception) {
                // Reached when show() throws, for example after the state has been saved; this
                // path adds the fragment with state loss allowed. A second failure is swallowed,
                // and the entry then drops out at its dismiss check.
                try {
                    manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss()
                } catch (e: Exception) {
                }
            }
        }

        class DefaultChecker : DialogChecker {
            override fun canShow(): Boolean = true
        }
    }


    companion object {
        private const val MSG_SHOW = 0
        private const val MSG_CHECK_DISMISS = 1

        /**
         * Lives in the companion, so one callback is shared by every DialogPool and runs whenever
         * any pool's queue empties after a removal.
         */
        var clearCallback: () -> Unit = {}
    }


}
