/*
 * Routes a NotifyMessage whose target type resolves to Login to the login main activity. The
 * router checks matchesTarget first. buildRoute then reads the checkout and OTP-input flags back
 * out of the message's bundle and passes them on as route arguments.
 */
package com.torlanix.module.login.router

import android.content.Context
import com.torlanix.base.enumator.NotifyMessageTargetType
import com.torlanix.data.model.NotifyMessage
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.LoginMainActivityArgs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.service.DestinationDeterminer
import kotlin.reflect.KClass

internal object LoginDeterminer : DestinationDeterminer<NotifyMessage>() {

    override val targetClass: KClass<*>
        get() = NotifyMessage::class

    override fun matchesTarget(target: NotifyMessage): Boolean {
        return NotifyMessageTargetType.Login == NotifyMessageTargetType.from(target.TargetType)
    }

    override fun buildRoute(
        target: NotifyMessage,
        context: Context
    ): RouteMeta? {
        // A message with no bundle yields null, so no route is built even though matchesTarget
        // accepted it.
        return target.bundle?.let { bundle ->
            LoginMainActivityArgs.fromBundle(bundle).run {
                NyRouteDestinations.toLoginMainActivity(
                    isCheckOut = isCheckOut,
                    shouldNavigateToOTPInput = shouldNavigateToOTPInput
                )
            }
        }
    }
}
