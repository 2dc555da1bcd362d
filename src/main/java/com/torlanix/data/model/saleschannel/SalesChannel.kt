package com.torlanix.data.model.saleschannel

/** The channels a sale page is sold in ("Online", "InStore"); a missing list means online. */
class SalesChannel(channels: List<String?>?) {
    val channels: List<String> = channels.orEmpty().filterNotNull()
}

/** Sold only in physical stores: the InStore channel and no Online one. */
val SalesChannel.isOnlyInStore: Boolean
    get() = channels.any { it.equals("InStore", true) } && channels.none { it.equals("Online", true) }
