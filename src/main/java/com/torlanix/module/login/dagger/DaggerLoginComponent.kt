package com.torlanix.module.login.dagger

import android.content.Context
import androidx.annotation.DrawableRes
import com.torlanix.base.modulecontract.login.ILoginManager
import com.torlanix.core.analytics.facebook.FbComponent
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.module.login.IFbComponentNavigateManager
import com.torlanix.module.login.NavigateTypeManager
import com.torlanix.module.login.checksum.LoginChecksumFragment
import com.torlanix.module.login.fragments.LoginRegisterFragment
import com.torlanix.module.login.password.LoginPasswordFragment
import com.torlanix.sidebar.helper.MemberHelper

/**
 * The LoginComponent Dagger would generate, written by hand. The builder's one-letter setters are
 * the names LoginApplicationImp calls; the screens in the build are given the shop id and the
 * version name, and the login manager is handed out.
 */
class DaggerLoginComponent private constructor(builder: Builder) : LoginComponent {
    private val shopId = builder.shopId
    private val versionName = builder.versionName
    private val loginManager = builder.loginManager

    override fun inject(fragment: LoginPasswordFragment) {
        fragment.shopId = shopId
    }

    override fun inject(fragment: LoginChecksumFragment) {
        fragment.shopId = shopId
        fragment.versionName = versionName
    }

    override fun inject(fragment: LoginRegisterFragment) {
        fragment.shopId = shopId
        fragment.mVersionName = versionName
    }

    override fun c(): ILoginManager = loginManager

    /** The bindings; those that no screen in the build injects are taken and not kept. */
    class Builder internal constructor() {
        internal var shopId = 0
        internal lateinit var versionName: String
        internal lateinit var loginManager: ILoginManager

        /** Binds the application context. */
        fun a(@Suppress("UNUSED_PARAMETER") context: Context) = this

        /** Binds the login manager. */
        fun b(loginManager: ILoginManager) = apply { this.loginManager = loginManager }

        /** Binds the Facebook SDK glue. */
        fun c(@Suppress("UNUSED_PARAMETER") fbComponent: FbComponent) = this

        /** Binds how the login page is opened. */
        fun d(@Suppress("UNUSED_PARAMETER") navTypeManager: NavigateTypeManager) = this

        /** Binds the shop logo drawable. */
        fun e(@Suppress("UNUSED_PARAMETER") @DrawableRes shopLogo: Int) = this

        /** Binds the id manager. */
        fun f(@Suppress("UNUSED_PARAMETER") idManager: IdManager) = this

        /** Binds the shop id (@ShopIdAnnotation). */
        fun g(shopId: Int) = apply { this.shopId = shopId }

        /** Binds how the Facebook glue navigates. */
        fun h(@Suppress("UNUSED_PARAMETER") navigateManager: IFbComponentNavigateManager) = this

        /** Binds the member's profile helper. */
        fun i(@Suppress("UNUSED_PARAMETER") memberHelper: MemberHelper) = this

        /** Binds the app's version name. */
        fun j(versionName: String) = apply { this.versionName = versionName }

        /** Binds the app scheme. */
        fun k(@Suppress("UNUSED_PARAMETER") appScheme: String) = this

        fun build(): LoginComponent = DaggerLoginComponent(this)
    }

    companion object {
        /** A new builder (its builder()). */
        @JvmStatic
        fun a() = Builder()
    }
}
