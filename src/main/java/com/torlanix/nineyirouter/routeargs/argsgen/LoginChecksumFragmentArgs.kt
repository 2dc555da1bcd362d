package com.torlanix.nineyirouter.routeargs.argsgen

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/**
 * Arguments of the login's SMS-code step (see NyRouteDestinations.loginChecksumFragment): the phone,
 * its dialing code ([areaCode], key "countryCode") and country, what the code confirms ([verifyType]),
 * the alias code of a phone change ([flowId]), the third-party state ([loginVia], key "state"), and
 * the container to continue in (-1: the login screen's).
 */
data class LoginChecksumFragmentArgs(
    val areaCode: String? = null,
    val countryName: String? = null,
    val countryId: Int = 0,
    val phoneNumber: String = "",
    val verifyType: String? = null,
    val fromReset: Boolean = false,
    val isSmsOutOfLimit: Boolean = false,
    val loginVia: String? = null,
    val flowId: String? = null,
    val isOpenFlow: Boolean = false,
    val isExistingMember: Boolean = false,
    val containerId: Int = -1,
) : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString("countryCode", areaCode)
        putString("countryName", countryName)
        putInt("countryId", countryId)
        putString("phoneNumber", phoneNumber)
        putString("loginChecksumVerifyType", verifyType)
        putBoolean("fromReset", fromReset)
        putBoolean("isSmsOutOfLimit", isSmsOutOfLimit)
        putString("state", loginVia)
        putString("flowId", flowId)
        putBoolean("isOpenFlow", isOpenFlow)
        putBoolean("isExistingMember", isExistingMember)
        putInt("containerId", containerId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = LoginChecksumFragmentArgs(
            b.getString("countryCode"), b.getString("countryName"), b.getInt("countryId"), b.getString("phoneNumber").orEmpty(),
            b.getString("loginChecksumVerifyType"), b.getBoolean("fromReset"), b.getBoolean("isSmsOutOfLimit"),
            b.getString("state"), b.getString("flowId"), b.getBoolean("isOpenFlow"), b.getBoolean("isExistingMember"),
            b.getInt("containerId", -1),
        )
    }
}
