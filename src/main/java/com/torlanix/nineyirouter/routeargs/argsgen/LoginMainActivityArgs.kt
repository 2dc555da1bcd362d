package com.torlanix.nineyirouter.routeargs.argsgen

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/**
 * Arguments of the login screen: opened from checkout, straight to the OTP input, or back from a
 * third-party sign-in with its [accessToken] and [state] (the page to return to).
 */
data class LoginMainActivityArgs(
    val isCheckOut: Boolean = false,
    val shouldNavigateToOTPInput: Boolean = false,
    val accessToken: String? = null,
    val state: String? = null,
) : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putBoolean("isCheckOut", isCheckOut)
        putBoolean("shouldNavigateToOTPInput", shouldNavigateToOTPInput)
        putString("accessToken", accessToken)
        putString("state", state)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = LoginMainActivityArgs(
            bundle.getBoolean("isCheckOut"), bundle.getBoolean("shouldNavigateToOTPInput"),
            bundle.getString("accessToken"), bundle.getString("state"),
        )
    }
}
