package com.torlanix.base.views.qbadge

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView

/** A count badge on the corner of a view; hidden at 0. */
interface Badge {
    fun bindTarget(target: View): Badge
    fun setBadgeTextSize(size: Float, isDp: Boolean): Badge
    fun setGravityOffset(offsetX: Float, offsetY: Float, isDp: Boolean): Badge
    fun setShowShadow(showShadow: Boolean): Badge
    fun setBadgeNumber(number: Int): Badge
}

/** The badge as a small red round label added to the top end of the target (a ViewGroup). */
class QBadgeView(context: Context) : AppCompatTextView(context), Badge {
    init {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        background = GradientDrawable().apply { setColor(Color.RED); cornerRadius = 100f }
        visibility = GONE
    }

    override fun bindTarget(target: View): Badge = apply {
        (target as? ViewGroup)?.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    override fun setBadgeTextSize(size: Float, isDp: Boolean): Badge = apply {
        setTextSize(if (isDp) TypedValue.COMPLEX_UNIT_DIP else TypedValue.COMPLEX_UNIT_PX, size)
    }

    override fun setGravityOffset(offsetX: Float, offsetY: Float, isDp: Boolean): Badge = apply {
        val scale = if (isDp) resources.displayMetrics.density else 1f
        translationX = -offsetX * scale
        translationY = offsetY * scale
    }

    override fun setShowShadow(showShadow: Boolean): Badge = this

    override fun setBadgeNumber(number: Int): Badge = apply {
        text = if (number > 99) "99+" else number.toString()
        visibility = if (number > 0) VISIBLE else GONE
    }
}
