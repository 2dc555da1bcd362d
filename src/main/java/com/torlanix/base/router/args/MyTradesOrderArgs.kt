package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/** The member's orders (trades history) on its first tab: no arguments. */
class MyTradesOrderArgs : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle()

    companion object {
        @JvmStatic
        fun fromBundle(@Suppress("UNUSED_PARAMETER") args: Bundle): MyTradesOrderArgs = MyTradesOrderArgs()
    }
}
