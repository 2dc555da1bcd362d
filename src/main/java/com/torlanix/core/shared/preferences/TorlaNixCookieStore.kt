package com.torlanix.core.shared.preferences

import android.content.Context
import android.content.SharedPreferences
import com.torlanix.TorlaNixApp

/**
 * The shop's session cookies (AUTH, uAUTH, the user key), kept in private preferences. The API
 * client's cookie jar writes them from the server's Set-Cookie headers; web views and the design
 * cloud read them back.
 */
object TorlaNixCookieStore {
    const val AUTH = "AUTH"
    const val U_AUTH = "uAUTH"
    const val USER_KEY = "UserKey"

    private val prefs: SharedPreferences
        get() = TorlaNixApp.getAppContext().getSharedPreferences("com.torlanix.cookies", Context.MODE_PRIVATE)

    @JvmStatic
    fun getAuth(): String? = prefs.getString(AUTH, null)

    @JvmStatic
    fun getUAuth(): String? = prefs.getString(U_AUTH, null)

    @JvmStatic
    fun getUserKey(): String? = prefs.getString(USER_KEY, null)

    @JvmStatic
    fun hasLoginCookie(): Boolean = !getAuth().isNullOrEmpty()

    /** An empty value removes the cookie, as a server's expired Set-Cookie does. */
    @JvmStatic
    fun save(name: String, value: String?) {
        prefs.edit().apply { if (value.isNullOrEmpty()) remove(name) else putString(name, value) }.apply()
    }

    @JvmStatic
    fun clear() {
        prefs.edit().clear().apply()
    }
}
