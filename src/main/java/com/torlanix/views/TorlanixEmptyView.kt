package com.torlanix.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.torlanix.core.ui.UnitConverter

/** The picture a list shows when it has nothing to show; hidden until show(). */
class TorlanixEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val image = ImageView(context)

    init {
        addView(image, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setEmptyImage(@DrawableRes resId: Int) {
        image.setImageResource(resId)
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    /** The picture in the middle of the page. */
    fun setDefaultPosition() {
        (image.layoutParams as LayoutParams).apply { gravity = Gravity.CENTER; topMargin = 0 }
        image.requestLayout()
    }

    /** The picture at the top, marginTopDp below it. */
    fun setMarginTopWithGravityTop(marginTopDp: Int) {
        (image.layoutParams as LayoutParams).apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            topMargin = UnitConverter.dpToPx(marginTopDp.toFloat(), resources.displayMetrics)
        }
        image.requestLayout()
    }
}
