/*
 * Click listener with an empty body, set on CalendarFragment's week bar to absorb taps.
 */
package com.mx.brivonix.calendar.component

import android.view.View

object EmptyClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
    }
}
