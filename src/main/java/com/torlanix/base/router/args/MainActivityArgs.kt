package com.torlanix.base.router.args

import android.os.Bundle
import androidx.core.os.BundleCompat
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/** Arguments of the main screen: the page to open on it ([startPage]), if any. */
data class MainActivityArgs(val startPage: RouteMeta? = null) : RouteDeclareArgs {
    companion object {
        const val START_PAGE = "com.torlanix.extra.startPage"

        @JvmStatic
        fun fromBundle(bundle: Bundle) = MainActivityArgs(BundleCompat.getParcelable(bundle, START_PAGE, RouteMeta::class.java))
    }

    fun toBundle(): Bundle = Bundle().apply { putParcelable(START_PAGE, startPage) }
}
