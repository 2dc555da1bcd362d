// Stand-in for the Garravio wallet SDK's pages and dialogs (a payment service, not served here): each page
// shows only its title, and the dialogs ask to confirm; no payment, stored value or card is handled.
package com.garravio.sdk.wallet

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torlanix.R

/** A wallet page: its title in black or white, whichever contrasts more with the wallet background (the shop's theme colour, else black_800). */
abstract class WalletPageFragment(@StringRes private val title: Int) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            id = R.id.wallet_page_title
            setText(title)
            val background = (container?.background as? ColorDrawable)?.color ?: Color.BLACK
            // WCAG contrast ratios from the relative luminance L: black's (L + 0.05) / 0.05, white's 1.05 / (L + 0.05).
            val l = ColorUtils.calculateLuminance(background) + 0.05
            setTextColor(if (l / 0.05 > 1.05 / l) Color.BLACK else Color.WHITE)
            setPadding(48, 160, 48, 48)
        }
}

class VerificationFragment : WalletPageFragment(R.string.wallet_page_verification)
class ActivationFragment : WalletPageFragment(R.string.wallet_page_activation)
class RestrictedFragment : WalletPageFragment(R.string.wallet_page_restricted)
class ManageFragment : WalletPageFragment(R.string.wallet_page_manage)
class ConfirmToPayFragment : WalletPageFragment(R.string.wallet_page_confirm_to_pay)
class PayOfflineFragment : WalletPageFragment(R.string.wallet_page_pay_offline)
class SettingsFragment : WalletPageFragment(R.string.wallet_page_settings)

/**
 * Asks the member to confirm [message] before going on; the listener gets Success with the
 * fragment kept (false) or Cancel with the wallet cleared (true).
 */
abstract class WalletConfirmDialogFragment(@StringRes private val message: Int) : DialogFragment() {
    var listener: ((WalletEvent<WalletErrorCode, Boolean>) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(message)
        .setPositiveButton(android.R.string.ok) { _, _ -> listener?.invoke(WalletEvent(WalletErrorCode.Success, false)) }
        .setNegativeButton(android.R.string.cancel) { _, _ -> listener?.invoke(WalletEvent(WalletErrorCode.Cancel, true)) }
        .create()
        .also { isCancelable = false }

    fun present(activity: FragmentActivity) = show(activity.supportFragmentManager, javaClass.simpleName)
}

class VerificationDialogFragment : WalletConfirmDialogFragment(R.string.wallet_page_verification)
class LoginVerificationDialogFragment : WalletConfirmDialogFragment(R.string.wallet_login_verification)

/** A message with a positive button and, once set, a negative one that dismisses it. */
class AlertDialogFragment : DialogFragment() {
    var title: String? = null
    var description: String? = null
    var positiveText: String? = null
    var onPositiveClick: () -> Unit = {}
    private var onNegative: (() -> Unit)? = null

    fun setNegativeButton(onDismiss: () -> Unit) {
        onNegative = onDismiss
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(title).setMessage(description)
        .setPositiveButton(positiveText ?: getString(android.R.string.ok)) { _, _ -> onPositiveClick() }
        .apply { onNegative?.let { n -> setNegativeButton(android.R.string.cancel) { _, _ -> n() } } }
        .create()
        .also { isCancelable = false }

    fun show(activity: FragmentActivity) = show(activity.supportFragmentManager, "AlertDialogFragment")
}
