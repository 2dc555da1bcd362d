package com.torlanix.customui.item

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.torlanix.R
import com.torlanix.base.utils.ImageLoader
import com.torlanix.data.model.customui.NavigationAction
import com.torlanix.data.model.customui.screen.page.section.CustomUIBarIconData

/** One bottom-bar tab: icon above title, with a normal and an active look. */
@SuppressLint("ViewConstructor")
class BottomBarSelectableIcon(context: Context, private val data: CustomUIBarIconData, title: String?) : LinearLayout(context) {
    private val icon: ImageView
    private val titleView: TextView

    init {
        View.inflate(context, R.layout.bottom_bar_selectable_icon, this)
        icon = ViewCompat.requireViewById(this, R.id.bottom_bar_icon)
        titleView = ViewCompat.requireViewById(this, R.id.bottom_bar_title)
        titleView.text = title
        setIconActive(false)
    }

    fun getAction(): NavigationAction = data.action ?: NavigationAction.None

    /** Shows the selected icon (or the normal one when none is set) and the active title colour. */
    fun setIconActive(active: Boolean) {
        isSelected = active
        val normalUrl = data.customIcon?.normalUrl.orEmpty()
        val url = if (active) data.customIcon?.selectedUrl?.takeIf { it.isNotBlank() } ?: normalUrl else normalUrl
        if (url.isBlank()) {
            icon.setImageResource(R.drawable.bottom_bar_icon_placeholder)
        } else {
            ImageLoader.getInstance(context).loadImage(url, icon, R.drawable.icon_custom_ui_error)
        }
    }

    /** Leaves the tab empty, for the centre pop icon drawn over it. */
    fun clearContent() {
        icon.visibility = INVISIBLE
        titleView.visibility = INVISIBLE
    }
}
