package com.torlanix.routeargs.argsgen

/** Route entry of the location reward page (my points and gifts). */
object RewardPointTabFragmentEntryObj {
    val key: String = "com.torlanix.reward.RewardPointTabFragment"
}
