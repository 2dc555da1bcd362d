package com.torlanix.base.modulecontract

import com.torlanix.base.modulecontract.navigator.INavigator

/** Turns a link into a navigator, or null when it is not one of the app's own destinations. */
fun interface NaviInfoClassifier {
    fun parse(link: String?): INavigator?

    /** A CMS block leads to its link (prices in [currency]). */
    fun getNavigator(data: com.torlanix.data.model.layout.LayoutTemplateData, @Suppress("UNUSED_PARAMETER") currency: String?): INavigator? =
        parse(data.link)

    /** A notification-centre message leads to the link in its TargetProperty. */
    fun classify(message: com.torlanix.data.model.NotifyMessage): INavigator? =
        // A Login message opens the login screen as its bundle says (LoginDeterminer); nothing without a bundle.
        if (message.TargetType == com.torlanix.base.enumator.NotifyMessageTargetType.Login.name) {
            INavigator { context -> context?.let { com.torlanix.module.login.router.LoginDeterminer.resolve(message, it)?.navigate(it) } }
        } else {
            parse(message.TargetProperty)
        }
}
