package com.torlanix.reward

import androidx.fragment.app.Fragment
import com.torlanix.activity.NyBaseContentFragmentActivity

/**
 * Hosts a reward page (RewardPointTabFragment or LocationWizardRewardPointFragment): the fragment
 * class in the extra "targetName", with the extra "targetArguments" as its arguments.
 */
class RewardPointActivity : NyBaseContentFragmentActivity() {
    override fun createContentFragment(): Fragment {
        val name = intent.getStringExtra("targetName") ?: RewardPointTabFragment::class.java.name
        return supportFragmentManager.fragmentFactory.instantiate(classLoader, name).apply {
            arguments = intent.getBundleExtra("targetArguments")
        }
    }
}
