/*
 * A ConstraintLayout that inflates three icon buttons and lets the user pick one of three sale
 * page list modes. setRadioBannerOnClickListener must run before taps do anything, because it both
 * stores the single listener and attaches the click handlers. Each tap goes through
 * setCheckedMode, which maps the ListMode to a SalePageListMode, reports that to the listener and
 * then recolors the buttons so only the chosen one is full black. When list mode switching is
 * disabled in config, every request collapses to GRID and the s button is highlighted.
 */
package com.torlanix.category.newcategory

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlanix.R
import com.torlanix.base.enumator.ListMode
import com.torlanix.base.utils.bindView
import com.torlanix.base.views.custom.IconTextView
import com.torlanix.category.SalePageListMode
import com.torlanix.core.global.config.NyConfigV2

class RadioBannerV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Receives the mode chosen by setCheckedMode, which can differ from the button tapped when
     * only the grid mode is offered.
     */
    fun interface RadioBannerOnClick {
        fun onModeSelected(mode: SalePageListMode)
    }

    // Without list mode switching only the grid mode is offered and the banner stays hidden
    private val gridOnly: Boolean = !NyConfigV2.isListModeSwitchEnabled

    /**
     * Stays null until setRadioBannerOnClickListener is called, and setCheckedMode uses safe
     * calls, so calling it early only restyles the buttons.
     */
    private var clickListener: RadioBannerOnClick? = null

    private val modeLargeImage: IconTextView by bindView(R.id.listmode_large)

    /**
     * This is the button for ListMode.s, bound to the listmode_middle id.
     */
    private val modeSmallImage: IconTextView by bindView(R.id.listmode_middle)

    /**
     * This is the button for ListMode.l, bound to the listmode_small id.
     */
    private val modeListImage: IconTextView by bindView(R.id.listmode_small)

    init {
        // attachToRoot is true, so the layout's children become this view's children, and the
        // bound buttons above can only be found after this runs.
        LayoutInflater.from(context).inflate(R.layout.radiobanner_layout_v2, this, true)
        if (gridOnly) {
            visibility = GONE
        }
    }

    /**
     * Replaces any earlier listener. Before this call, taps on the three buttons do nothing.
     */
    fun setRadioBannerOnClickListener(clickListener: RadioBannerOnClick) {
        this.clickListener = clickListener
        modeLargeImage.setOnClickListener { setCheckedMode(ListMode.b) }
        modeSmallImage.setOnClickListener { setCheckedMode(ListMode.s) }
        modeListImage.setOnClickListener { setCheckedMode(ListMode.l) }
    }

    private fun setCheckedStyle(iconTextView: IconTextView) {
        iconTextView.setTextColor(
            ColorStateList.valueOf(
                context.getColor(com.torlanix.module.base.R.color.cms_color_black)
            )
        )
    }

    /**
     * Uses the 40 color variant, against the full black used for the checked button. valueOf
     * applies the same color to every view state.
     */
    private fun setUnCheckedStyle(iconTextView: IconTextView) {
        iconTextView.setTextColor(
            ColorStateList.valueOf(
                context.getColor(com.torlanix.module.base.R.color.cms_color_black_40)
            )
        )
    }

    /**
     * Can be called directly to set the initial state. For example, with gridOnly,
     * setCheckedMode(ListMode.l) reports GRID and highlights the s button.
     */
    fun setCheckedMode(mode: ListMode) {
        if (gridOnly) {
            clickListener?.onModeSelected(SalePageListMode.GRID)
            setCheckedModeButtonStyle(ListMode.s)
        } else {
            when (mode) {
                ListMode.b -> {
                    clickListener?.onModeSelected(SalePageListMode.LARGE)
                    setCheckedModeButtonStyle(ListMode.b)
                }
                ListMode.s -> {
                    clickListener?.onModeSelected(SalePageListMode.GRID)
                    setCheckedModeButtonStyle(ListMode.s)
                }
                ListMode.l -> {
                    clickListener?.onModeSelected(SalePageListMode.LIST)
                    setCheckedModeButtonStyle(ListMode.l)
                }
            }
        }
    }

    /**
     * Every branch sets all three buttons, so no highlight from an earlier mode is left behind.
     */
    private fun setCheckedModeButtonStyle(displayMode: ListMode) {
        when (displayMode) {
            ListMode.b -> {
                setCheckedStyle(modeLargeImage)
                setUnCheckedStyle(modeSmallImage)
                setUnCheckedStyle(modeListImage)
            }

            ListMode.s -> {
                setUnCheckedStyle(modeLargeImage)
                setCheckedStyle(modeSmallImage)
                setUnCheckedStyle(modeListImage)
            }

            ListMode.l -> {
                setUnCheckedStyle(modeLargeImage)
                setUnCheckedStyle(modeSmallImage)
                setCheckedStyle(modeListImage)
            }
        }
    }
}
