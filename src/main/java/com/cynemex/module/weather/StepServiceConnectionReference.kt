/*
 * Exposes WeatherFragment's connection property as a mutable, zero-argument Kotlin property
 * reference. Reads and writes go straight to the fragment passed in as the receiver. The name,
 * owner and signature describe that property to Kotlin reflection.
 */
package com.cynemex.module.weather

import android.content.ServiceConnection
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class StepServiceConnectionReference(wf: WeatherFragment) : MutablePropertyReference0(wf) {
    override fun get(): Any? {
        return (receiver as WeatherFragment).connection
    }

    /**
     * The cast accepts null or a ServiceConnection; any other value throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as WeatherFragment).connection = value as ServiceConnection?
    }

    override val name: String
        get() = "connection"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(WeatherFragment::class.java)
    }

    override fun getSignature(): String {
        return "getConnection()Landroid/content/ServiceConnection;"
    }
}
