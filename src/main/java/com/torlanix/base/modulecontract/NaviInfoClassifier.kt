package com.torlanix.base.modulecontract

import com.torlanix.base.modulecontract.navigator.INavigator

/** Turns a link into a navigator, or null when it is not one of the app's own destinations. */
fun interface NaviInfoClassifier {
    fun parse(link: String?): INavigator?

    /** A notification-centre message leads to the link in its TargetProperty. */
    fun classify(message: com.torlanix.data.model.NotifyMessage): INavigator? = parse(message.TargetProperty)
}
