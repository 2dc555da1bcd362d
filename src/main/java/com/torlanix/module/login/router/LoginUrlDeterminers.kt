/*
 * Collects this module's three URL determiners; Java callers reach the list through the
 * LoginUrlDeterminers class.
 */
@file:JvmName("LoginUrlDeterminers")

package com.torlanix.module.login.router

import com.torlanix.nineyirouter.service.DestinationDeterminer

val urlDeterminers: List<DestinationDeterminer<*>> = listOf(
    ThirdPartyAuthUrlDeterminer,
    LoginUrlDeterminer,
    LoginRtDeterminer
)
