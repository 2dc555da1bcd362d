package com.torlanix.nineyirouter.routeargs.argsgen

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/**
 * Arguments of the forced password reset step: the shop the login is for ([loginInfoArgs], its id), the one-time
 * [token] the password login gave, the member it is for and the phone the member logged in with.
 */
data class ForceResetPasswordFragmentArgs(
    val loginInfoArgs: Int = 0,
    val token: String = "",
    val mainMemberNo: String = "",
    val resetPasswordMobileNumber: String = "",
) : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putInt("loginInfoArgs", loginInfoArgs)
        putString("token", token)
        putString("mainMemberNo", mainMemberNo)
        putString("resetPasswordMobileNumber", resetPasswordMobileNumber)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = ForceResetPasswordFragmentArgs(
            bundle.getInt("loginInfoArgs"), bundle.getString("token").orEmpty(),
            bundle.getString("mainMemberNo").orEmpty(), bundle.getString("resetPasswordMobileNumber").orEmpty(),
        )
    }
}
