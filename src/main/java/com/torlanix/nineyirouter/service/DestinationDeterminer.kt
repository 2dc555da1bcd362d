/*
 * Template for a routing strategy. `resolve` calls `buildRoute` only when `matchesTarget` accepts
 * the target, so a null result means either no match or no route could be built.
 */
package com.torlanix.nineyirouter.service

import android.content.Context
import com.torlanix.nineyirouter.RouteMeta
import kotlin.reflect.KClass

/**
 * 策略抽象基底，定義單一判斷與路由生成責任
 */
abstract class DestinationDeterminer<T> {

    abstract val targetClass: KClass<*>

    /**
     * 判斷目標是否此策略可處理
     */
    abstract fun matchesTarget(target: T): Boolean

    /**
     * 根據目標產生路由資訊
     */
    abstract fun buildRoute(target: T, context: Context): RouteMeta?

    /**
     * 嘗試根據目標進行解析，若符合則回傳路由資訊，否則回傳 null
     */
    fun resolve(target: T, context: Context): RouteMeta? {
        return if (matchesTarget(target)) buildRoute(target, context) else null
    }
}
