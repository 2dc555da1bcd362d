package com.torlanix.base.utils

import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

/** The view with this id under the root that [root] gives, looked up on first use. */
fun bindView(@IdRes id: Int, root: () -> View): Lazy<View> = lazy { root().findViewById<View>(id)!! }

/** The view with this id in the fragment's view, looked up on first use. */
fun Fragment.bindFragmentView(@IdRes id: Int): Lazy<View> = lazy { requireView().findViewById<View>(id)!! }

/** The activity's view with this id, looked up on first use (after setContentView). */
fun <T : View> android.app.Activity.bind(@IdRes id: Int): Lazy<T> = lazy { findViewById<T>(id)!! }
