package com.zm.common

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.common.router.Router

/**
 * A page of the app: visibility callbacks, Back and key handling, and the [router] it opens other
 * pages with.
 */
open class BaseFragment : Fragment() {

    private var firstVisible = true

    val router: Router get() = Router

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // the page's @Autowired fields from its arguments
        ARouter.getInstance().inject(this)
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) visible()
    }

    override fun onPause() {
        super.onPause()
        if (!isHidden) hide()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!isResumed) return
        if (hidden) hide() else visible()
    }

    private fun hide() {
        onHidden()
        onFragmentVisibleChange(false)
    }

    private fun visible() {
        if (firstVisible) {
            firstVisible = false
            onFragmentFirstVisible()
        }
        onVisible()
        onFragmentVisibleChange(true)
    }

    open fun onFragmentFirstVisible() {}

    open fun onVisible() {}

    open fun onHidden() {}

    /** The page became visible (true) or stopped being visible (false). */
    open fun onFragmentVisibleChange(isVisible: Boolean) {}

    /** @return true when the page has handled Back */
    open fun onBackPressed(): Boolean = false

    /** @return true when the page has handled the key */
    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false

    fun toast(text: String?) {
        context?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
    }

    /** Hides the soft keyboard of the page's window. */
    fun closeSoftInput() {
        val window = activity?.window ?: return
        val token = (window.currentFocus ?: view)?.windowToken ?: return
        (window.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(token, 0)
    }
}
