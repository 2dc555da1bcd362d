/*
 * Provides the login module's entry points. init builds the module's component from shop
 * configuration and a LoginManager, then hands it to ComponentProvider. getLoginManager2 later
 * reads a manager back through ComponentProvider.getComponent(). The dialog methods delegate to
 * MemberPresentDialog, and the route atlas and web fragment class name are returned for other
 * modules to use.
 */
package com.torlanix.module.login

import android.content.Context

import com.google.auto.service.AutoService
import com.torlanix.base.modulecontract.ModuleApplication
import com.torlanix.base.modulecontract.RouteAtlasProvider
import com.torlanix.base.modulecontract.login.ILoginManager
import com.torlanix.base.modulecontract.login.LoginApplication
import com.torlanix.base.modulecontract.login.MemberPresentDialogPresentType
import com.torlanix.core.analytics.facebook.FbComponent
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.module.login.dagger.ComponentProvider
import com.torlanix.module.login.dagger.DaggerLoginComponent
import com.torlanix.module.login.fragments.IndependentThirdPartyLoginWebFragment
import com.torlanix.module.login.router.LoginRouteAtlas
import com.torlanix.module.login.utils.MemberPresentDialog
import com.torlanix.nineyirouter.CustomRouteAtlas
import com.torlanix.sidebar.helper.MemberHelper

/**
 * AutoService writes this class into META-INF/services under ModuleApplication, so ServiceLoader
 * can discover it without a direct reference.
 */
@AutoService(ModuleApplication::class)
class LoginApplicationImp : LoginApplication, RouteAtlasProvider {
    override fun init(context: Context) {
        val shopConfig = NyConfigV2
        // The logo resource given to the builder depends on shop configuration: the brand logo
        // when the brand view is visible, otherwise the navigation logo.
        val ShopLogo = if (shopConfig.isShopBrandViewVisible()) {
            com.torlanix.R.drawable.shoplogo_brand
        } else {
            com.torlanix.R.drawable.logo_nav
        }

        val navigateManager: IFbComponentNavigateManager = NavigateManager()

        val navTypeManager: NavigateTypeManager = NavTypeManager()

        // Each chained call receives one value: the shop id, a MemberHelper, IdManager, the two
        // navigation managers, the logo, the app version, the app scheme, the context and
        // FbComponent.i(). The login manager is added only later, in the chain that calls build.
        val builder = DaggerLoginComponent.a()
            .g(shopConfig.getShopId())
            .i(MemberHelper(context))
            .f(IdManager)
            .h(navigateManager)
            .e(ShopLogo)
            .j(shopConfig.getAppVersionName())
            .d(navTypeManager)
            .k(shopConfig.getAppScheme())
            .a(context)
            .c(FbComponent.i())

        val loginManager = LoginManager(
            context,
            FbComponent.i(),
        )

        ComponentProvider.b(
            builder.b(loginManager)
                .build(),
        )
    }

    /**
     * Reads through ComponentProvider.getComponent(). The only component built in this file is the
     * one init passes to ComponentProvider.
     */
    override fun getLoginManager2(): ILoginManager = ComponentProvider.getComponent().c()

    override fun showMemberPresentDialog(
        context: Context,
        presentName: String?,
        presentType: MemberPresentDialogPresentType,
        shouldShowIcon: Boolean,
        confirmClickListener: () -> Unit,
    ) {
        MemberPresentDialog()
            .b(
                context = context,
                presentName = presentName,
                presentType = presentType,
                shouldShowIcon = shouldShowIcon,
                confirmClickListener = confirmClickListener,
            )
    }

    override fun showErrorDialog(
        context: Context,
        errorMessage: String?,
        confirmClickListener: () -> Unit,
    ) {
        // Errors reuse MemberPresentDialog, passing a null third button title and needCancelBtn
        // set to false.
        MemberPresentDialog()
            .c(
                context = context,
                message = errorMessage,
                thirdButtonTitle = null,
                needCancelBtn = false,
                confirmClickListener = confirmClickListener,
            )
    }

    /**
     * Returns the fully qualified class name rather than an instance, so the caller receives only
     * a string.
     */
    override fun getThirdPartyReadyWebFragmentName(): String =
        IndependentThirdPartyLoginWebFragment::class.java.name

    override fun getRouteAtlas(): CustomRouteAtlas {
        return LoginRouteAtlas()
    }
}
