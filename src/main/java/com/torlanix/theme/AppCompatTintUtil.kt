package com.torlanix.theme

import android.graphics.drawable.LayerDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/** Tints parts of views in the shop's colours. */
object AppCompatTintUtil {
    /** Tints the layer [layerId] of the view's layer-list background with the colour [colorRes]. */
    @JvmStatic
    fun tintBackground(view: View, layerId: Int, colorRes: Int) {
        val background = view.background?.mutate() as? LayerDrawable ?: return
        val layer = background.findDrawableByLayerId(layerId) ?: return
        DrawableCompat.setTint(DrawableCompat.wrap(layer), ContextCompat.getColor(view.context, colorRes))
    }
}
