package com.garravio.sdk.wallet

import android.content.Intent
import com.google.gson.annotations.SerializedName

/** The page the wallet opens on (the launcher's "landingPage" extra). */
enum class LandingPage { Check, Manage, ConfirmToPay, PayOffline, StoredValue, Settings }

/** Where the member's wallet stands; only Active reaches the landing page. */
enum class RouteKind { VerificationRequired, ActivationRequired, Active, Restricted, IllegalUser }

/** The member's sign-in as the wallet sees it. */
enum class LoginStatus2 { LoggedIn, LoginVerificationRequired, SystemError }

/** How the wallet ended, handed back to the app; fromName reads a name, unknown names are SystemError. */
enum class WalletErrorCode {
    Success, Cancel, SystemError, IllegalUser;

    companion object {
        fun fromName(name: String): WalletErrorCode = entries.firstOrNull { it.name == name } ?: SystemError
    }
}

/** The server's reason for an error. */
data class WalletErrorCause(val code: String?, val message: String?)

/** A value with the cause that came with it. */
data class WalletEvent<T, C>(val value: T, val cause: C)

enum class FragmentTransitionMode { PopStackAndAdd, Add }

/** What the launcher asked for. */
data class WalletParams(val landingPage: LandingPage, val useVerification: Boolean, val launchOption: String?)

internal fun Intent.walletParams() = WalletParams(
    LandingPage.entries.firstOrNull { it.name == getStringExtra("landingPage") } ?: LandingPage.Manage,
    getBooleanExtra("useVerification", false),
    getStringExtra("launchOption"),
)

/** The wallet's look, as the server sends it. */
data class WalletTheme(@SerializedName("BackgroundColor") val backgroundColor: String? = null)

data class WalletConfig(@SerializedName("Theme") val theme: WalletTheme? = null)

/** The member's wallet state: where to route and with which look. */
data class RouteState(@SerializedName("Status") val status: RouteKind? = null, @SerializedName("Config") val config: WalletConfig? = null)

data class StatusBarStyle(val color: Int, val lightStatusBar: Boolean)
