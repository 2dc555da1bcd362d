package com.torlanix.base.modulecontract

import com.torlanix.base.modulecontract.navigator.INavigator
import com.torlanix.base.utils.UrlChecker
import com.torlanix.utils.ActivityNavUtils

/** Gives the classifier for links: the shop's own and app-scheme links open inside the app. */
object NaviClassifierProvider {
    private val classifier = NaviInfoClassifier { link ->
        if (UrlChecker.isShopUrl(link) || UrlChecker.isAppScheme(link)) {
            INavigator { context -> ActivityNavUtils.navigateToUrl(context, link) }
        } else {
            null
        }
    }

    @JvmStatic
    fun getClassifier(): NaviInfoClassifier? = classifier
}
