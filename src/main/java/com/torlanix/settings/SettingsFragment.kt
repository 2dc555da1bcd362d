/*
 * Builds the settings screen in code as a row list with a centered progress spinner over it, and
 * serves as the view side of the settings contract. A presenter is created in each onCreateView,
 * loads the rows in onViewCreated and calls back to show loading, rows, messages and outcomes. Row
 * taps arrive through the adapter listener and turn either into presenter calls or into local
 * actions such as dialogs and system screens. A successful logout ends in restarting the app.
 */
package com.torlanix.settings

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.settings.models.ISettingItem

/** The app's settings: a list of rows (SettingAdapter) that the presenter builds and serves. */
class SettingsFragment : ActionBarFragment(), SettingsContract.View, SettingAdapter.OnAdapterItemClickListener {
    /**
     * Set in onCreateView; any use before the view is created throws.
     */
    private lateinit var presenter: SettingsPresenter
    /**
     * A field, so the same adapter and its items are reused if the view is recreated.
     */
    private val adapter = SettingAdapter().also { it.setListener(this) }
    private var progress: ProgressBar? = null
    private var isShowEmployee = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        presenter = SettingsPresenter(this, requireContext())
        setActionBarTitle(R.string.setting_title)
        return FrameLayout(requireContext()).apply {
            addView(RecyclerView(context).apply {
                id = R.id.setting_list
                layoutManager = LinearLayoutManager(context)
                adapter = this@SettingsFragment.adapter
            })
            // -2 is WRAP_CONTENT, so the spinner keeps its own size; added after the list, it
            // draws on top of it.
            progress = ProgressBar(context).also { addView(it, FrameLayout.LayoutParams(-2, -2, android.view.Gravity.CENTER)) }
        }
    }

    /**
     * Loading starts only once the view exists, so the presenter's callbacks find the list and
     * spinner.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = presenter.loadItems()

    override fun showLoading() { progress?.isVisible = true }
    override fun hideLoading() { progress?.isVisible = false }

    override fun showItems(itemList: List<ISettingItem>) {
        adapter.setItems(itemList)
        refreshView()
    }

    /**
     * Rebinds every row; also used after setShowEmployee changes what the rows show.
     */
    override fun refreshView() = adapter.notifyDataSetChanged()

    override fun showMessage(message: String?) {
        // Null or empty messages are dropped, so callers may pass a message that is absent.
        if (!message.isNullOrEmpty()) Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    override fun showLogoutDialog() {
        // The presenter logs out only on OK; cancel just closes the dialog.
        AlertDialog.Builder(requireContext()).setMessage(R.string.setting_logout_confirm)
            .setPositiveButton(android.R.string.ok) { _, _ -> presenter.logout() }
            .setNegativeButton(android.R.string.cancel, null).show()
    }

    override fun onLogoutSuccess() {
        // The message is shown first, then the task is replaced by restartApp.
        showMessage(getString(R.string.setting_logout_done))
        restartApp()
    }

    override fun onLogoutFailed() = showMessage(getString(R.string.setting_logout_failed))
    override fun showNetworkError() = showMessage(getString(R.string.setting_network_error))

    /**
     * Tries the per-app language screen for this package first, then the system-wide locale
     * settings if nothing handles the first.
     */
    override fun openLanguageSetting() = openFirst(
        Intent(Settings.ACTION_APP_LOCALE_SETTINGS, Uri.fromParts("package", requireContext().packageName, null)),
        Intent(Settings.ACTION_LOCALE_SETTINGS),
    )

    override fun openAboutUs() {
        AlertDialog.Builder(requireContext()).setTitle(R.string.setting_about_us)
            .setMessage(getString(R.string.setting_about_us_text, requireContext().applicationInfo.loadLabel(requireContext().packageManager), NyConfigV2.versionName))
            .setPositiveButton(android.R.string.ok, null).show()
    }

    override fun openLicenses() {
        AlertDialog.Builder(requireContext()).setTitle(R.string.setting_licenses).setMessage(R.string.setting_licenses_text)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    override fun openFeatureUpdate() {
        val id = requireContext().packageName
        // Opens the app's page in a store app through the market scheme, else the same page on the
        // web.
        openFirst(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")),
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
    }

    /** Starts the app again from its launcher screen, with nothing of the old task left. */
    override fun restartApp() {
        val context = requireContext()
        // NEW_TASK with CLEAR_TASK clears the current task before the launcher screen starts; with
        // no launch intent nothing starts, but the activity still finishes.
        context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            ?.let { startActivity(it) }
        activity?.finish()
    }

    override fun showEmailVerifyHint() = showMessage(getString(R.string.setting_email_verify_hint))
    override fun showSmsVerifyHint() = showMessage(getString(R.string.setting_sms_verify_hint))

    override fun setShowEmployee(isShowEmployee: Boolean) {
        this.isShowEmployee = isShowEmployee
        refreshView()
    }

    /**
     * Starts the first intent some activity can handle; when none can, nothing happens and no
     * error is shown.
     */
    private fun openFirst(vararg intents: Intent) {
        for (intent in intents) try {
            // Returning here ends the loop after the first successful start.
            return startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No activity for this intent, so the next one is tried.
            continue
        }
    }

    /**
     * Each row type's click is routed to the matching presenter call or local action.
     */
    override fun onCheckPreferenceType1Click() = presenter.togglePush()
    override fun onFunctionSingleLineType16Click() = openLanguageSetting()
    override fun onFunctionSingleLineType17Click() = openAboutUs()
    override fun onFunctionSingleLineType18Click() = openLicenses()
    override fun onFunctionSingleLineType19Click() = showLogoutDialog()
    /**
     * Restarts without logging out, unlike the confirmed logout path.
     */
    override fun onFunctionSingleLineType22Click() = restartApp()
    override fun onFunctionTwoLineType15Click() = openFeatureUpdate()
    override fun onEmailCheckPreferenceType7Click() = showEmailVerifyHint()
    override fun onSmsPreferenceClick() = showSmsVerifyHint()

    // The rows of these types are not offered by this shop's settings.
    override fun onCheckPreferenceType2Click() {}
    override fun onCheckPreferenceType3Click() {}
    override fun onCheckPreferenceType4Click() {}
    override fun onCheckPreferenceType5Click() {}
    override fun onEmailCheckPreferenceType8Click() {}
    override fun onEmailCheckPreferenceType9Click() {}
    override fun onFunctionTwoLineType12Click() {}
    override fun onFunctionTwoLineType13Click() {}
    override fun onEmailLangClick() {}
    override fun onEmailCheckPreferenceType23Click() {}
    override fun onEmailCheckPreferenceType24Click() {}
}
