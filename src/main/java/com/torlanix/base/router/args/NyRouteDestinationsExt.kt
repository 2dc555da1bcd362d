package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The route of the reward page fragment [key] (its class name) with [args], hosted by RewardPointActivity. */
fun NyRouteDestinations.createRouteMeta(key: String, args: Bundle): RouteMeta =
    NyRouter.buildByName("com.torlanix.reward.RewardPointActivity").apply {
        this.args.putString("targetName", key)
        this.args.putBundle("targetArguments", args)
    }
