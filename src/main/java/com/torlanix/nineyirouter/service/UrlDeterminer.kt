package com.torlanix.nineyirouter.service

import kotlin.reflect.KClass

/** A determiner whose targets are URLs. */
abstract class UrlDeterminer : DestinationDeterminer<String>() {
    override val targetClass: KClass<*>
        get() = String::class
}
