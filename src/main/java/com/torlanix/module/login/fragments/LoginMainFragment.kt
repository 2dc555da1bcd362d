package com.torlanix.module.login.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.config.data.Modules
import com.torlanix.core.model.login.LoginType
import com.torlanix.memberzone.accountbinding.AccountBindingFragment
import com.torlanix.memberzone.accountbinding.AccountBindingRepo
import com.torlanix.module.login.LoginMainActivity
import com.torlanix.nineyirouter.routeargs.argsgen.LoginMainActivityArgs
import com.torlanix.module.login.R
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import kotlinx.coroutines.launch

/** The first login step: the member's cell phone (Taiwan, +886); it goes on to the password step, or to the shop account's, LINE or Facebook sign-in. */
class LoginMainFragment : AbstractLoginFragment() {
    private val lineSignIn = signIn("code", LoginType.Line)
    private val facebookSignIn = signIn("access_token", LoginType.Facebook)

    /** An outside sign-in page's answer: its [param] (the code or access token) logs in as [type]. */
    private fun signIn(param: String, type: LoginType) = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.data?.getQueryParameter(param)?.takeIf { result.resultCode == Activity.RESULT_OK }
            ?.let { (requireActivity() as LoginMainActivity).loginWithAccessToken(it, type) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.login_main_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val phone = view.findViewById<EditText>(R.id.login_main_phone)
        view.findViewById<View>(R.id.login_main_next).setOnClickListener {
            val number = phone.text.toString().trim()
            if (!number.matches(PHONE)) {
                phone.error = getString(R.string.login_phone_invalid)
                return@setOnClickListener
            }
            // A shop account's phone (forThirdParty): its SMS code binds the account to the phone's member.
            arguments?.getString(THIRD_PARTY_TOKEN)?.let { token ->
                setupRoute(NyRouteDestinations.loginChecksumFragment(COUNTRY_CODE, COUNTRY_NAME, COUNTRY_ID, number, "Register", false, false, token)).navigate(activity)
                return@setOnClickListener
            }
            // Opened to go to the code input (LoginDeterminer's push message): the SMS-code login, not the password.
            if (LoginMainActivityArgs.fromBundle(requireActivity().intent.extras ?: Bundle()).shouldNavigateToOTPInput) {
                androidx.lifecycle.ViewModelProvider(requireActivity())[com.torlanix.module.login.LoginMainActivityViewModel::class.java].setLoginType(LoginType.OTPLogin)
                setupRoute(NyRouteDestinations.loginChecksumFragment(COUNTRY_CODE, COUNTRY_NAME, COUNTRY_ID, number, "OTPLogin", false, false, "")).navigate(activity)
                return@setOnClickListener
            }
            setupRoute(NyRouteDestinations.loginPasswordFragment(COUNTRY_CODE, COUNTRY_NAME, COUNTRY_ID, number)).navigate(activity)
        }
        // LINE and Facebook: their sign-in pages; the code or access token they return logs in (LoginMainActivity).
        view.findViewById<View>(R.id.login_main_line).setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                lineSignIn.launch(AccountBindingFragment.lineSignIn(runCatching { AccountBindingRepo().getLineChannelId() }.getOrDefault(""), "login", "linelogin"))
            }
        }
        view.findViewById<View>(R.id.login_main_facebook).setOnClickListener { facebookSignIn.launch(AccountBindingFragment.facebookSignIn("facebooklogin")) }
        if (arguments?.getString(THIRD_PARTY_TOKEN) != null) listOf(R.id.login_main_line, R.id.login_main_facebook).forEach { view.findViewById<View>(it).visibility = View.GONE }
        // The shop's own accounts (LocationMember module): the third-party sign-in page in this screen.
        view.findViewById<View>(R.id.login_main_third_party).apply {
            visibility = if (NyConfigV2.isModuleEnabled(Modules.LocationMember) && arguments?.getString(THIRD_PARTY_TOKEN) == null) View.VISIBLE else View.GONE
            setOnClickListener {
                parentFragmentManager.beginTransaction().replace(R.id.login_main_container, IndependentThirdPartyLoginWebFragment())
                    .addToBackStack(null).commit()
            }
        }
    }

    companion object {
        private const val THIRD_PARTY_TOKEN = "thirdPartyToken"

        /** The phone step of a shop account, LINE or Facebook account ([token]: its sign-in's access token) that has no member phone yet. */
        fun forThirdParty(token: String) = LoginMainFragment().apply { arguments = Bundle().apply { putString(THIRD_PARTY_TOKEN, token) } }

        private val PHONE = Regex("09\\d{8}")
        const val COUNTRY_CODE = "886"
        const val COUNTRY_NAME = "Taiwan"
        const val COUNTRY_ID = 1
    }
}
