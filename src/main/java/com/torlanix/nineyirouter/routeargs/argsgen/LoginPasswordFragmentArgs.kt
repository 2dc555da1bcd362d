/*
 * Carries the password step's phone and country through a Bundle: toBundle writes each property
 * under its own name and fromBundle reads them back, with a missing string as empty and a missing
 * countryId as 0.
 */
package com.torlanix.nineyirouter.routeargs.argsgen

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/** Arguments of the login's password step: the phone being logged in and its country. */
data class LoginPasswordFragmentArgs(
    val countryCode: String = "",
    val countryName: String = "",
    val countryId: Int = 0,
    val phoneNumber: String = "",
) : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString("countryCode", countryCode)
        putString("countryName", countryName)
        putInt("countryId", countryId)
        putString("phoneNumber", phoneNumber)
    }

    companion object {
        /**
         * Static on the outer class, so RouteArgsLazy can call fromBundle by reflection with a
         * null receiver.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = LoginPasswordFragmentArgs(
            bundle.getString("countryCode").orEmpty(), bundle.getString("countryName").orEmpty(),
            bundle.getInt("countryId"), bundle.getString("phoneNumber").orEmpty(),
        )
    }
}
