/*
 * Asks the launcher to pin this app's widget, whose provider class is a fixed name inside the
 * app's package. It returns false below Android 8.0, when the launcher does not support pinning,
 * or on any exception.
 */
package utils

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Build

object WidgetPinHelper {

    /**
     * 请求固定一个桌面小部件到主屏幕。
     * Android 8.0+ 使用 requestPinAppWidget；不支持则返回 false。
     * @return true 若已发起添加请求
     */
    fun requestWidgetPin(context: Context): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = context.getSystemService(AppWidgetManager::class.java)
                val providerClass = "com.cynemex.module.weather.component.WidgetProvider"
                val provider = ComponentName(context.packageName, providerClass)
                if (manager.isRequestPinAppWidgetSupported) {
                    // true means only that the pin request was sent; the user still confirms it in
                    // the launcher.
                    return manager.requestPinAppWidget(provider, null, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
