package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/** Arguments of the phone-only verification screen: whether the member sets a password after it. */
data class VerifyPhoneOnlyActivityArgs(val shouldSetPassword: Boolean = false) : RouteDeclareArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = VerifyPhoneOnlyActivityArgs(bundle.getBoolean("shouldSetPassword"))
    }

    fun toBundle(): Bundle = Bundle().apply { putBoolean("shouldSetPassword", shouldSetPassword) }
}
