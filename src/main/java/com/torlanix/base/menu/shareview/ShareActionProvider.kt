package com.torlanix.base.menu.shareview

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.view.ActionProvider
import com.torlanix.R
import com.torlanix.base.utils.ui.CmsColor

/** The toolbar's share action: a "Share" button that calls the page's listener. */
class ShareActionProvider(private val context: Context) : ActionProvider(context) {
    private var listener: (() -> Unit)? = null

    fun setOnShareClickListener(listener: () -> Unit) {
        this.listener = listener
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateActionView(): View = TextView(context).apply {
        setText(R.string.ga_action_share)
        setPadding(24, 0, 24, 0)
        // A word in the toolbar takes its icon colour, as the title does.
        setTextColor(CmsColor.getInstance().getToolbarIconColor())
        setOnClickListener { onPerformDefaultAction() }
    }

    override fun onPerformDefaultAction(): Boolean {
        listener?.invoke()
        return listener != null
    }
}
