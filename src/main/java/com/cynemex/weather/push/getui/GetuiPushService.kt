/*
 * Empty subclass of the Getui SDK's PushService that inherits all of its behaviour unchanged.
 */
package com.cynemex.weather.push.getui

import com.igexin.sdk.PushService

class GetuiPushService: PushService()
