/*
 * Renders the binding list in Compose from the view model's uiState and turns taps into view-model
 * calls or launched sign-in pages. Each flow reports back through its own LiveData, observed in
 * onViewCreated. A LINE tap first fetches the channel id. The GoToLineBinding state then opens
 * LINE's page, and the code that page returns is sent to bindLine. Bind and unbind results go
 * through onResult, which reloads the statuses on success. The three result launchers are field
 * initializers, so they are registered before the fragment starts, as the activity result API
 * requires.
 */
package com.torlanix.memberzone.accountbinding

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.torlanix.R
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.memberzone.BindingLineMemberResult
import com.torlanix.data.model.memberzone.FbSocialBindingResult
import com.torlanix.memberzone.accountbinding.model.AccountBindingStatusWrapper
import com.torlanix.memberzone.accountbinding.model.AccountBindingType
import com.torlanix.theme.setThemedContent

/**
 * The member's account binding screen: LINE, Facebook and Hami Point, each bound or not. LINE and
 * Facebook sign in on their own pages (opened by URL; the answer comes back as the result's data
 * with the code or access token); Hami Point binds on its web page after the policy is accepted.
 */
class AccountBindingFragment : Fragment() {
    /**
     * Scoped to this fragment, so it survives view recreation but not the fragment itself.
     */
    private val viewModel: AccountBindingViewModel by viewModels()

    /**
     * Binds only when the page returned RESULT_OK and its data URI carries a code query parameter;
     * a cancel or a missing code does nothing.
     */
    private val lineLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.data?.getQueryParameter("code")?.takeIf { result.resultCode == Activity.RESULT_OK }?.let { viewModel.bindLine(it) }
    }
    /**
     * Same rule as LINE, but it reads the access_token query parameter.
     */
    private val facebookLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.data?.getQueryParameter("access_token")?.takeIf { result.resultCode == Activity.RESULT_OK }?.let { viewModel.bindFacebook(it) }
    }
    /**
     * The web page reports success only through RESULT_OK; the statuses are then reloaded so the
     * new binding shows.
     */
    private val hamiBinding = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) viewModel.fetchStatus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setThemedContent { Screen() } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.setTitle(R.string.member_zone_account_binding_title)
        // Observers use viewLifecycleOwner, so they stop with the view and are not added twice
        // when the view is recreated.
        viewModel.lineBindingState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is AccountBindingViewModel.LineBindingState.GoToLineBinding -> lineLogin.launch(lineSignIn(state.channelId, "binding", "linebinding"))
                is AccountBindingViewModel.LineBindingState.ShowBindLineResult -> onResult(state.result == BindingLineMemberResult.Success, getString(R.string.member_zone_account_binding_failed))
            }
        }
        viewModel.fbBindingState.observe(viewLifecycleOwner) { state ->
            if (state is AccountBindingViewModel.FbBindingState.ShowBindFbResult) {
                // The server's message is shown when present; an empty one falls back to the
                // generic failure text.
                onResult(state.result == FbSocialBindingResult.Success, state.message.ifEmpty { getString(R.string.member_zone_account_binding_failed) })
            }
        }
        viewModel.bindingValidState.observe(viewLifecycleOwner) { state ->
            if (state !is AccountBindingViewModel.BindingValidCheckState.ShowBindingValidResult) return@observe
            // A valid check opens the policy popup. Agreeing opens the binding web page by class
            // name, and its result lands in hamiBinding.
            if (state.isValid) {
                NormalPopup.show(
                    requireContext(),
                    state.hamiPolicyData?.title.orEmpty(),
                    state.hamiPolicyData?.content.orEmpty(),
                    positiveButtonText = getString(R.string.member_zone_account_binding_agree),
                    negativeButtonText = getString(R.string.cancel),
                    onPositiveClick = {
                        hamiBinding.launch(Intent().setClassName(requireContext(), "com.torlanix.memberzone.accountbinding.hami.HamiPointBindingWebActivity"))
                    },
                )
            } else {
                onResult(false, state.hamiErrorMessage ?: getString(R.string.member_zone_account_binding_failed))
            }
        }
        viewModel.unBindHamiPointState.observe(viewLifecycleOwner) { state ->
            if (state is AccountBindingViewModel.UnBindHamiPointState.UnBindHamiPointResult) {
                onResult(state.isSuccess, state.returnMsg ?: getString(R.string.member_zone_account_binding_failed))
            }
        }
        // Loads the statuses once all observers are in place.
        viewModel.fetchStatus()
    }

    /** A success reloads the bindings; a failure says why. */
    private fun onResult(success: Boolean, message: String) {
        if (success) viewModel.fetchStatus()
        else NormalPopup.show(requireContext(), getString(R.string.member_zone_account_binding_title), message)
    }

    /**
     * Facebook opens its sign-in page with no server step first. HamiPoint checks eligibility
     * first, and Line asks for the channel id; both answer through the observers above. A null
     * type falls into the else branch and does nothing.
     */
    private fun onBindClick(status: AccountBindingStatusWrapper) {
        when (status.type) {
            AccountBindingType.Facebook -> facebookLogin.launch(facebookSignIn("facebookbinding"))
            AccountBindingType.HamiPoint -> viewModel.checkHami()
            AccountBindingType.Line -> viewModel.startLineBinding()
            else -> {}
        }
    }

    /**
     * Only the HamiPoint type can be unbound. The confirm popup's positive button runs the unbind,
     * and its result comes back through unBindHamiPointState.
     */
    private fun onUnbindClick(status: AccountBindingStatusWrapper) {
        if (status.type != AccountBindingType.HamiPoint) return
        NormalPopup.show(
            requireContext(),
            status.displayName,
            getString(R.string.member_zone_account_binding_unbind_confirm),
            negativeButtonText = getString(R.string.cancel),
            onPositiveClick = { viewModel.unbindHami() },
        )
    }

    @Composable
    private fun Screen() {
        // Null until the first load finishes, which leaves the column empty.
        val state = viewModel.uiState.observeAsState().value
        Column(
            Modifier.fillMaxSize().background(Color(0xFFF2F2F2)).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            when (state) {
                is AccountBindingViewModel.UiState.Success -> {
                    // Only accounts the shop enables are listed. Line rows go to LineStatus with
                    // the bind click, every other type goes to Row, and payment accounts always go
                    // to Row.
                    state.results.filter { it.isEnabled }.forEach { status ->
                        if (status.type == AccountBindingType.Line) LineStatus(status) { onBindClick(status) } else Row(status)
                    }
                    state.paymentResults.filter { it.isEnabled }.forEach { Row(it) }
                }
                AccountBindingViewModel.UiState.ApiError -> Text(stringResource(R.string.member_zone_account_binding_error))
                null -> {}
            }
        }
    }

    @Composable
    private fun Row(status: AccountBindingStatusWrapper) {
        Box(Modifier.fillMaxWidth().height(55.dp).background(Color.White).padding(horizontal = 12.dp)) {
            // An empty display name falls back to the enum name, e.g. "Facebook".
            Text(status.displayName.ifEmpty { status.type?.name.orEmpty() }, Modifier.align(Alignment.CenterStart), color = Color.Black)
            // A bound HamiPoint account offers unbind, any other bound account gets a label with
            // no click, and any unbound account gets a bind button.
            if (status.isBound && status.type == AccountBindingType.HamiPoint) {
                BindingStatusButton(Modifier.align(Alignment.CenterEnd), stringResource(R.string.member_zone_account_binding_unbind)) { onUnbindClick(status) }
            } else if (status.isBound) {
                BoundStatusButton(Modifier.align(Alignment.CenterEnd), stringResource(R.string.member_zone_account_binding_already_bound))
            } else {
                BindingStatusButton(Modifier.align(Alignment.CenterEnd), stringResource(R.string.member_zone_account_binding_bind)) { onBindClick(status) }
            }
        }
    }

    /**
     * Builds ACTION_VIEW intents for outside sign-in pages. The redirect is the app's scheme URI,
     * encoded and appended after redirect_uri=. With scheme "myapp" and path "linebinding", that
     * adds myapp%3A%2F%2Flinebinding.
     */
    companion object {
        /** LINE's sign-in page for the shop's [channelId]; it returns its code to the app's scheme at [path]. */
        fun lineSignIn(channelId: String, state: String, path: String) =
            signIn("https://access.line.me/oauth2/v2.1/authorize?response_type=code&scope=profile&state=$state&client_id=$channelId&redirect_uri=", path)

        /** Facebook's sign-in page; it returns its access token to the app's scheme at [path]. */
        fun facebookSignIn(path: String) = signIn("https://www.facebook.com/dialog/oauth?response_type=token&redirect_uri=", path)

        /** The sign-in page of an outside service, returning to the app's own scheme. */
        private fun signIn(url: String, path: String) =
            Intent(Intent.ACTION_VIEW, Uri.parse(url + Uri.encode("${NyConfigV2.getAppScheme()}://$path")))
    }
}
