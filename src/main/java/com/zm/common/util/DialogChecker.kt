/*
 * Interface that decides whether a queued dialog may be shown right now.
 */
package com.zm.common.util

interface DialogChecker {

    fun canShow():Boolean
}
