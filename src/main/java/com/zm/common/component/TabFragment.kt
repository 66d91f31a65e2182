package com.zm.common.component

/**
 * A page shown as a bottom tab, tracked under [pageName].
 */
interface TabFragment {
    val pageName: String
}
