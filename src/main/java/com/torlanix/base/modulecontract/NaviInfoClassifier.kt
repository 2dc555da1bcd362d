package com.torlanix.base.modulecontract

import com.torlanix.base.enumator.NotifyMessageTargetType
import com.torlanix.base.modulecontract.navigator.INavigator
import com.torlanix.base.router.args.toProductPage
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.utils.ActivityNavUtils

/** Turns a link into a navigator, or null when it is not one of the app's own destinations. */
fun interface NaviInfoClassifier {
    fun parse(link: String?): INavigator?

    /** A CMS block leads to its link (prices in [currency]). */
    fun getNavigator(data: com.torlanix.data.model.layout.LayoutTemplateData, @Suppress("UNUSED_PARAMETER") currency: String?): INavigator? =
        parse(data.link)

    /**
     * A notification-centre message leads by its type: Home to the main screen, SalePage and Promotion to the page of
     * the id in TargetProperty, Url to its URL (a path on the shop's web host) through the router, Login to the login
     * screen as its bundle says (LoginDeterminer; nothing without a bundle); another type to the link in TargetProperty.
     */
    fun classify(message: com.torlanix.data.model.NotifyMessage): INavigator? {
        val property = message.TargetProperty.orEmpty()
        return when (NotifyMessageTargetType.from(message.TargetType)) {
            NotifyMessageTargetType.Home -> INavigator { ActivityNavUtils.navigateToMain(it) }
            NotifyMessageTargetType.SalePage -> property.toIntOrNull()?.let { id -> INavigator { NyRouteDestinations.toProductPage(id).navigate(it) } }
            NotifyMessageTargetType.Promotion -> property.toIntOrNull()?.let { id -> INavigator { ActivityNavUtils.openPromotionEnginePage(it, id, true) } }
            NotifyMessageTargetType.Url -> property.takeIf { it.isNotEmpty() }?.let { url -> INavigator { ActivityNavUtils.openUri(it, url) } }
            NotifyMessageTargetType.Login ->
                INavigator { context -> context?.let { com.torlanix.module.login.router.LoginDeterminer.resolve(message, it)?.navigate(it) } }
            else -> parse(message.TargetProperty)
        }
    }
}
