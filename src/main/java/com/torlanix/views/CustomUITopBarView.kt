/*
 * Builds a horizontal bar in code. The title takes all the spare width, and the wallet text sits
 * at the end. Both read the toolbar icon color from CmsColor once, when the view is constructed.
 * Tapping the wallet item does nothing until setWalletItemClickListener is called.
 */
package com.torlanix.views

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.garravio.sdk.wallet.StoredValueIdType
import com.torlanix.R
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.wallet.WalletPageType

/**
 * The shop home's action bar: the app's name and, when the shop has a stored-value page, a wallet
 * shortcut that opens the membership card's stored value.
 */
class CustomUITopBarView(context: Context) : LinearLayout(context) {

    private val walletItem = TextView(context).apply {
        setText(R.string.custom_ui_top_bar_wallet)
        setTextColor(CmsColor.getInstance().getToolbarIconColor())
        // Turns 12 dp into pixels, rounded down by toInt. At density 2.0 this gives 24 px on each
        // side.
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, 0, padding, 0)
        // Read once when the view is built; the item keeps this visibility afterwards.
        visibility = if (NyConfigV2.isStoredValuePageEnabled()) VISIBLE else GONE
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(TextView(context).apply {
            setText(R.string.app_name)
            textSize = 18f
            setTextColor(CmsColor.getInstance().getToolbarIconColor())
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(walletItem)
    }

    fun setWalletItemClickListener(listener: (WalletPageType) -> Unit) {
        // Each tap asks for the membership card's stored value with a null id. Calling this again
        // replaces the earlier listener.
        walletItem.setOnClickListener { listener(WalletPageType.StoredValue(null, StoredValueIdType.MembershipCard)) }
    }
}
