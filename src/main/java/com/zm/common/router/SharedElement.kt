/*
 * Holds a mutable view and its transition name as a data class, so equality and copy() come from
 * both values.
 */
package com.zm.common.router

import android.view.View

data class SharedElement(var view:View, var transitionName:String)
