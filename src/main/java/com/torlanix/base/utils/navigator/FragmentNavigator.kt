package com.torlanix.base.utils.navigator

import android.content.Context
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Puts a fragment into a container of an activity: added on top, or replacing what is there, with
 * an optional tag and back stack entry.
 */
class FragmentNavigator private constructor() : com.torlanix.base.modulecontract.navigator.INavigator {
    private var fragment: Fragment? = null
    private var containerId = 0
    private var isReplace = false
    private var tag: String? = null
    private var backStackName: String? = null
    private var addToBackStack = false
    private var isPopBackStack = false
    private var bundle: android.os.Bundle? = null

    fun setFragment(fragment: Fragment) = apply { this.fragment = fragment }
    fun setContainerId(@IdRes containerId: Int) = apply { this.containerId = containerId }
    fun replace() = apply { isReplace = true }
    fun setTag(tag: String?) = apply { this.tag = tag }
    fun setBackStackName(name: String?) = apply { backStackName = name; addToBackStack = true }

    fun addToBackStack() = apply { addToBackStack = true }

    /** Instead of adding a fragment, pops the back stack down to the entry [setBackStackName] names. */
    fun popBackStack() = apply { isPopBackStack = true }

    /** Arguments added to the fragment the [setTag] tag names (after a [popBackStack]). */
    fun setBundle(bundle: android.os.Bundle?) = apply { this.bundle = bundle }

    /** Nothing to set up ahead: the transaction is built when navigate runs. */
    fun prepare() = this

    /** Does nothing unless the context is a FragmentActivity. */
    override fun navigate(context: Context?) {
        val activity = context as? FragmentActivity ?: return
        if (isPopBackStack) {
            activity.supportFragmentManager.popBackStackImmediate(backStackName, 0)
            bundle?.let { b -> activity.supportFragmentManager.findFragmentByTag(tag)?.let { it.arguments = (it.arguments ?: android.os.Bundle()).apply { putAll(b) } } }
            return
        }
        val target = fragment ?: return
        val transaction = activity.supportFragmentManager.beginTransaction()
        if (isReplace) transaction.replace(containerId, target, tag) else transaction.add(containerId, target, tag)
        if (addToBackStack) transaction.addToBackStack(backStackName)
        transaction.commitAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun create() = FragmentNavigator()
    }
}
