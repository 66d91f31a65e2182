/*
 * Keeps the token under the "token" key of Kue's shared preferences; reading gives an empty string
 * when none is stored.
 */
package configs

import android.content.Context
import com.zm.common.Kue

/**
 * The user's token for the server.
 */
object TokenManager {

    fun getToken(context: Context): String =
        Kue.instance.sharedPreferences.getString("token", "") ?: ""

    fun saveToken(token: String) {
        Kue.instance.sharedPreferences.edit().putString("token", token).apply()
    }
}
