package com.torlanix.branding

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/**
 * Builds a list page's action bar view from a layout whose start view is the toggle button
 * ([toggleId]); the start and end views can be hidden.
 */
class BrandingHelper {
    private var startView: View? = null
    private var endView: View? = null

    fun createActionBarView(context: Context, @LayoutRes layoutRes: Int, @IdRes toggleId: Int): View {
        val layout = LayoutInflater.from(context).inflate(layoutRes, null, false)
        startView = layout.findViewById(toggleId)
        endView = null
        return layout
    }

    fun setStartViewVisibility(visibility: Int) {
        startView?.visibility = visibility
    }

    fun setEndViewVisibility(visibility: Int) {
        endView?.visibility = visibility
    }
}
