package com.torlanix.utils

import android.view.View
import com.torlanix.data.model.customui.NavigationAction

/** Accessibility descriptions for views. */
object ContentDescriptionUtils {
    /** Names a navigation item by where it leads; an item with no action keeps its own text. */
    @JvmStatic
    fun setContentDescription(view: View, action: NavigationAction?) {
        if (action != null && action != NavigationAction.None) {
            view.contentDescription = action.value
        }
    }

    /** Marks [view] as a heading for screen readers. */
    @JvmStatic
    fun applyHeading(view: View) = androidx.core.view.ViewCompat.setAccessibilityHeading(view, true)

    /** Reads a text view by its own text. */
    @JvmStatic
    fun applyTextDescription(view: android.widget.TextView) {
        view.contentDescription = view.text
    }

    @JvmStatic
    fun setTransactionTabDescription(view: View?) {
        view?.contentDescription = view?.context?.getString(com.torlanix.R.string.member_loyalty_point_tab_transaction)
    }

    @JvmStatic
    fun setValidPointTabDescription(view: View?) {
        view?.contentDescription = view?.context?.getString(com.torlanix.R.string.member_loyalty_point_tab_valid_point)
    }
}
