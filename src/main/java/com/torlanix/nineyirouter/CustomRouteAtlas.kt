package com.torlanix.nineyirouter

import com.torlanix.nineyirouter.service.DestinationDeterminer

/** A module's routes: the determiners that see a link, as it came, before the shop's URL paths. */
interface CustomRouteAtlas {
    fun getDeterminers(): List<DestinationDeterminer<*>>
}
