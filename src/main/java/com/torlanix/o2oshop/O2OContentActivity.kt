package com.torlanix.o2oshop

import androidx.fragment.app.Fragment
import com.torlanix.activity.NyBaseContentFragmentActivity

/**
 * Hosts the store screens (store stock result, store map, store detail) and the router's other
 * non-web fragment routes: the fragment class the extra "targetName" names, with the "targetArguments" bundle, under the app's toolbar.
 */
class O2OContentActivity : NyBaseContentFragmentActivity() {
    override fun createContentFragment(): Fragment {
        val name = intent.getStringExtra(EXTRA_TARGET) ?: throw IllegalArgumentException("no target fragment")
        return supportFragmentManager.fragmentFactory.instantiate(classLoader, name).apply {
            arguments = intent.getBundleExtra(EXTRA_ARGS)
        }
    }

    companion object {
        const val EXTRA_TARGET = "targetName"
        const val EXTRA_ARGS = "targetArguments"
    }
}
