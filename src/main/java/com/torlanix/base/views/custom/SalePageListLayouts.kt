package com.torlanix.base.views.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

/** A coordinator layout that can let touches through to the views under it ([setPassTouchEvent]). */
class NestedCoordinatorLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CoordinatorLayout(context, attrs) {
    private var passTouchEvent = false

    fun setPassTouchEvent(pass: Boolean) {
        passTouchEvent = pass
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean = if (passTouchEvent) false else super.onTouchEvent(ev)
}

/** The dim layer over a page while a panel (e.g. the sub-category list) is expanded. */
class ScrimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)

/** The relative layout whose touches the branding follows. */
class TouchDetectRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs)
