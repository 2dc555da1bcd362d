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

    /** Back to the start state: the picture in the middle, hidden. */
    fun initView() {
        setDefaultPosition()
        hide()
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    /** A list's empty view: hidden until the list turns out empty. */
    fun applyStyle() = hide()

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

    // Title, subtitle and action button under the picture; each appears once set.
    private val texts = android.widget.LinearLayout(context).apply {
        orientation = android.widget.LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        this@TorlanixEmptyView.addView(this, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        texts.offsetTopAndBottom(image.bottom - texts.top)
    }
    private fun line(view: android.widget.TextView) = view.also { it.visibility = View.GONE; texts.addView(it) }
    private val titleView = line(android.widget.TextView(context))
    private val subTitleView = line(android.widget.TextView(context))
    private val button = line(android.widget.Button(context))

    fun setTitle(@androidx.annotation.StringRes resId: Int) = titleView.run { setText(resId); visibility = View.VISIBLE }

    fun setSubTitle(@androidx.annotation.StringRes resId: Int) = subTitleView.run { setText(resId); visibility = View.VISIBLE }

    fun hideButton() {
        button.visibility = View.GONE
    }

    /** Shows the button (default text OK) and runs [listener] on its tap. */
    fun setOnEmptyBtnClickListener(listener: (View) -> Unit) = button.run {
        if (text.isNullOrEmpty()) setText(android.R.string.ok)
        setOnClickListener(listener)
        visibility = View.VISIBLE
    }
}
