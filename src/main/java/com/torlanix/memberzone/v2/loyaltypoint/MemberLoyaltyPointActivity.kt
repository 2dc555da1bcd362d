/*
 * Hosts the loyalty-point screen by handing the base activity a new MemberLoyaltyPointFragment as
 * its content.
 */
package com.torlanix.memberzone.v2.loyaltypoint

import androidx.fragment.app.Fragment

import com.torlanix.activity.NyBaseContentFragmentActivity

class MemberLoyaltyPointActivity : NyBaseContentFragmentActivity() {
    override fun createContentFragment(): Fragment {
        return MemberLoyaltyPointFragment()
    }
}
