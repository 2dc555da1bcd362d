package com.torlanix.base.menu.reloadview

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.view.ActionProvider
import com.torlanix.R
import com.torlanix.base.utils.ui.CmsColor

/** The toolbar's reload action: a "Reload" button that calls the page's listener. */
class ReloadActionProvider(private val context: Context) : ActionProvider(context) {
    private var listener: ReloadClickedListener? = null

    fun setReloadClickedListener(listener: ReloadClickedListener) {
        this.listener = listener
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateActionView(): View = TextView(context).apply {
        setText(R.string.menu_web_reload)
        setPadding(24, 0, 24, 0)
        // A word in the toolbar takes its icon colour, as the title does.
        setTextColor(CmsColor.getInstance().getToolbarIconColor())
        setOnClickListener { onPerformDefaultAction() }
    }

    override fun onPerformDefaultAction(): Boolean {
        listener?.onReloadClicked()
        return listener != null
    }
}
