/*
 * Builds the tab from a shared tab page layout and appends views to its root in code. The content
 * text and which links appear depend on the login status read when the view is made. For a
 * logged-in member, a ComposeView watches the lineHint state, which loadLineHint fills after its
 * network calls; clearing the state removes the hint again.
 */
package com.torlanix.memberzone.v3

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.torlanix.R
import com.torlanix.base.router.args.AccumulativeConsumptionWebFragmentArgs
import com.torlanix.base.router.args.WebActivityUtils
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.data.model.memberzone.custom.Block
import com.torlanix.data.model.memberzone.custom.BlockType
import com.torlanix.memberzone.accountbinding.AccountBindingActivity
import com.torlanix.memberzone.accountbinding.AccountBindingRepo
import com.torlanix.memberzone.accountbinding.model.AccountBindingType
import com.torlanix.memberzone.custom.compose.blocks.LineBindingHintBlockView
import com.torlanix.memberzone.linebind.LineBindingRewardInfo
import com.torlanix.memberzone.v2.MemberZoneDataSaver
import com.torlanix.memberzone.v3.sectiondata.MemberLineBindingHint
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.sidebar.helper.MemberHelper
import com.torlanix.theme.setThemedContent
import kotlinx.coroutines.launch

/**
 * The member zone tab. Interim form: shows the member data the app already holds (member code and
 * card level) and the member's pages, or asks a logged-out member to log in. While LINE can be
 * bound and is not, a hint (the shop's own block when its layout has one) leads to the binding.
 */
open class MemberZoneFragmentV3 : Fragment() {
    /** The hint's data and the shop's block for it; null: no hint. */
    private val lineHint = mutableStateOf<Pair<MemberLineBindingHint, Block?>?>(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_bar_tab_page, container, false).apply {
            ViewCompat.requireViewById<TextView>(this, R.id.bottom_bar_tab_page_title).setText(R.string.bottom_bar_member_zone)
            // A logged-in member sees the member code line, plus the card level line only when
            // saved tier data has a level. A guest sees the login hint alone.
            ViewCompat.requireViewById<TextView>(this, R.id.bottom_bar_tab_page_content).text = if (LoginStatusHelper.isLoggedIn()) {
                listOfNotNull(
                    getString(R.string.member_zone_member_code, MemberStorage.getMemberCode()),
                    MemberZoneDataSaver().crmMemberTierData?.Data?.MemberCardLevel?.let { getString(R.string.member_zone_card_level, it) }
                ).joinToString("\n")
            } else {
                getString(R.string.member_zone_login_hint)
            }
            if (LoginStatusHelper.isLoggedIn()) {
                // The layout's root view must be a ViewGroup, otherwise this cast throws.
                val group = this as ViewGroup
                group.addView(ComposeView(context).apply {
                    id = R.id.member_zone_line_binding_hint
                    setThemedContent {
                        // Draws nothing while lineHint is null. Closing the hint sets it back to
                        // null, which recomposes it away.
                        lineHint.value?.let { (data, block) -> LineBindingHintBlockView(data, block) { lineHint.value = null } }
                    }
                })
                // Each link is a plain TextView appended after the previous view, with 24 pixels
                // of padding above and below.
                fun link(viewId: Int, text: Int, open: () -> Unit) = group.addView(TextView(context).apply {
                    id = viewId
                    setText(text)
                    setPadding(0, 24, 0, 24)
                    setOnClickListener { open() }
                })
                // The links appear in call order: loyalty points, account binding, then purchase
                // total.
                link(R.id.member_zone_loyalty_point_link, R.string.memberzone_loyalty_point) { NyRouteDestinations.toLoyaltyPoint().navigate(context) }
                link(R.id.member_zone_account_binding_link, R.string.member_zone_account_binding_title, ::openAccountBinding)
                link(R.id.member_zone_purchase_total_link, R.string.member_zone_purchase_total) {
                    WebActivityUtils.createRouteMeta("com.torlanix.memberzone.AccumulativeConsumptionWebFragment", AccumulativeConsumptionWebFragmentArgs().toBundle()).navigate(context)
                }
                loadLineHint()
            }
            // The app's settings, for members and guests alike.
            (this as ViewGroup).addView(TextView(context).apply {
                // Added after the member-only views, so for a guest it follows the content text
                // directly.
                id = R.id.member_zone_settings_link
                setText(R.string.member_zone_settings)
                setPadding(0, 24, 0, 24)
                setOnClickListener { startActivity(Intent(context, com.torlanix.settings.SettingsActivity::class.java)) }
            })
        }

    private fun openAccountBinding() = startActivity(Intent(requireContext(), AccountBindingActivity::class.java))

    private fun loadLineHint() {
        // A member who closed the hint before gets no hint, and no calls are made.
        if (MemberHelper(requireContext()).isLineBindingHintClosed()) return
        lifecycleScope.launch {
            // A failed status call counts as having no LINE entry, so no hint is shown.
            val line = runCatching { AccountBindingRepo().getAccountBindingStatusList() }.getOrNull()
                ?.firstOrNull { it.type == AccountBindingType.Line }
            // Only an enabled, unbound LINE binding leads on to the layout call.
            if (line == null || !line.isEnabled || line.isBound) return@launch
            // If the layout call fails, the hint is still shown, just without the shop's block and
            // reward.
            val layout = runCatching { MemberZoneRepo().getCustomLayout() }.getOrNull()
            val block = layout?.blocks?.firstOrNull { it.type == BlockType.LineBindingHintBlock && it.isShow }
            // lifecycleScope runs on the main thread, so the state is set there, and the Compose
            // view then shows the hint.
            lineHint.value = MemberLineBindingHint(layout?.lineBindingReward?.let { LineBindingRewardInfo(it) }, ::openAccountBinding) to block
        }
    }
}
