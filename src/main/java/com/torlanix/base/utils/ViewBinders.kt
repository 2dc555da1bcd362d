package com.torlanix.base.utils

import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

/** The view with this id under the root that [root] gives, looked up on first use. */
fun bindView(@IdRes id: Int, root: () -> View): ViewLazy = ViewLazy(lazy { root().findViewById<View>(id)!! })

/** A looked-up view; as a property delegate it takes the property's view type. */
class ViewLazy(lazy: Lazy<View>) : Lazy<View> by lazy {
    @Suppress("UNCHECKED_CAST")
    operator fun <T : View?> getValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>): T = value as T
}

/** The view with this id in the fragment's view, looked up on first use. */
fun Fragment.bindFragmentView(@IdRes id: Int): Lazy<View> = lazy { requireView().findViewById<View>(id)!! }

/** The activity's view with this id, looked up on first use (after setContentView). */
fun <T : View> android.app.Activity.bind(@IdRes id: Int): Lazy<T> = lazy { findViewById<T>(id)!! }

/** The same lookup as [bind], in the form activities call it. */
fun <T : View> android.app.Activity.bindView(@IdRes id: Int): Lazy<T> = bind(id)

/** The child view with this id of this view, looked up on first use (after it is inflated). */
fun <T : View> View.bindView(@IdRes id: Int): Lazy<T> = lazy { findViewById<T>(id)!! }

/** The same lookup as [View.bindView], in the form custom views call it. */
fun <T : View> View.bind(@IdRes id: Int): Lazy<T> = bindView(id)
