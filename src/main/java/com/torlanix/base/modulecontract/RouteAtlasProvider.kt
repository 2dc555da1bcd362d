package com.torlanix.base.modulecontract

import com.torlanix.nineyirouter.CustomRouteAtlas

/** A module that brings its own routes to NyRouter. */
interface RouteAtlasProvider {
    fun getRouteAtlas(): CustomRouteAtlas
}
