package com.torlanix.memberzone.v3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.torlanix.R
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.memberzone.v2.MemberZoneDataSaver
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/**
 * The member zone tab. Interim form: shows the member data the app already holds (member code and
 * card level), or asks a logged-out member to log in.
 */
open class MemberZoneFragmentV3 : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_bar_tab_page, container, false).apply {
            ViewCompat.requireViewById<TextView>(this, R.id.bottom_bar_tab_page_title).setText(R.string.bottom_bar_member_zone)
            ViewCompat.requireViewById<TextView>(this, R.id.bottom_bar_tab_page_content).text = if (LoginStatusHelper.isLoggedIn()) {
                listOfNotNull(
                    getString(R.string.member_zone_member_code, MemberStorage.getMemberCode()),
                    MemberZoneDataSaver().crmMemberTierData?.Data?.MemberCardLevel?.let { getString(R.string.member_zone_card_level, it) }
                ).joinToString("\n")
            } else {
                getString(R.string.member_zone_login_hint)
            }
            if (LoginStatusHelper.isLoggedIn()) {
                (this as ViewGroup).addView(TextView(context).apply {
                    id = R.id.member_zone_loyalty_point_link
                    setText(R.string.memberzone_loyalty_point)
                    setPadding(0, paddingTop + 24, 0, 24)
                    setOnClickListener { NyRouteDestinations.toLoyaltyPoint().navigate(context) }
                })
            }
        }
}
