package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/** Which part of the stamp point page opens: "list", a campaign id, or "cmp/<id>"; null opens the list. */
data class StampPointPageWebFragmentArg(val page: String? = null) : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle().apply { putString("page", page) }

    companion object {
        @JvmStatic
        fun fromBundle(args: Bundle): StampPointPageWebFragmentArg = StampPointPageWebFragmentArg(args.getString("page"))
    }
}
