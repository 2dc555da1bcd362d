package com.torlanix.nineyirouter.routeargs.argsgen

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/**
 * Arguments of the password step after a good SMS code (see NyRouteDestinations.loginChecksumNextStep):
 * [isRegistration] when the phone has no member yet (key "isExistingMember" false; else the member resets
 * the password), [isExternalFlow] for a bound phone that sets its password (key "isSetPassword").
 */
data class LoginRegisterFragmentArgs(
    val countryCode: String = "",
    val countryId: Int = 0,
    val phoneNumber: String = "",
    val isRegistration: Boolean = true,
    val isOpenFlow: Boolean = false,
    val isExternalFlow: Boolean = false,
) : RouteDeclareArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = LoginRegisterFragmentArgs(
            b.getString("countryCode").orEmpty(), b.getInt("countryId"), b.getString("phoneNumber").orEmpty(),
            !b.getBoolean("isExistingMember"), b.getBoolean("isOpenFlow"), b.getBoolean("isSetPassword"),
        )
    }
}
