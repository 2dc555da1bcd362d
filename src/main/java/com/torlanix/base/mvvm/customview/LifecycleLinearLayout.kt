package com.torlanix.base.mvvm.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner

/**
 * A LinearLayout that follows the lifecycle of the screen it is shown in: once attached, it gets
 * the owner's lifecycle callbacks (onCreate first, replayed if the owner is already further on).
 */
open class LifecycleLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), DefaultLifecycleObserver {

    private var lifecycleOwner: LifecycleOwner? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (lifecycleOwner == null) {
            lifecycleOwner = (findViewTreeLifecycleOwner() ?: context as? LifecycleOwner)?.also {
                it.lifecycle.addObserver(this)
            }
        }
    }
}
