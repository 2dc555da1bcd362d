package com.torlanix.base.modulecontract.login

import android.content.Context
import com.torlanix.base.modulecontract.ModuleApplication

/** The login module as ModuleProvider hands it out. */
interface LoginApplication : ModuleApplication {
    fun getLoginManager2(): ILoginManager

    /** Tells the member of a present ([presentName]) they got. */
    fun showMemberPresentDialog(
        context: Context,
        presentName: String?,
        presentType: MemberPresentDialogPresentType,
        shouldShowIcon: Boolean,
        confirmClickListener: () -> Unit,
    )

    fun showErrorDialog(context: Context, errorMessage: String?, confirmClickListener: () -> Unit)

    /** The class name of the third-party sign-in web fragment. */
    fun getThirdPartyReadyWebFragmentName(): String
}
