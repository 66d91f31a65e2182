package service

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Selects a bottom tab of the main screen by its page path.
 */
interface OnBottomNavigationSelected : IProvider {
    fun selectTabByPath(path: String): Fragment?
    fun getFragmentForPath(path: String): Fragment?
}
