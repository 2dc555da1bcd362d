package com.torlanix.theme

import android.graphics.drawable.LayerDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/** Tints parts of views in the shop's colours. */
object AppCompatTintUtil {
    /** Tints the view's background: [pressedColor] while pressed, [normalColor] otherwise. */
    @JvmStatic
    fun setBackgroundTint(view: View, pressedColor: Int, normalColor: Int) {
        val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())
        androidx.core.view.ViewCompat.setBackgroundTintList(view, android.content.res.ColorStateList(states, intArrayOf(pressedColor, normalColor)))
    }

    @JvmStatic
    fun setTextColor(textView: android.widget.TextView, color: Int) = textView.setTextColor(color)

    /** Tints the layer [layerId] of the view's layer-list background with the colour [colorRes]. */
    @JvmStatic
    fun tintBackground(view: View, layerId: Int, colorRes: Int) {
        val background = view.background?.mutate() as? LayerDrawable ?: return
        val layer = background.findDrawableByLayerId(layerId) ?: return
        DrawableCompat.setTint(DrawableCompat.wrap(layer), ContextCompat.getColor(view.context, colorRes))
    }

    /** Tints the text view's start/left drawables with [startColor] and its end/right ones with [endColor]. */
    @JvmStatic
    fun setTextViewDrawableTint(textView: android.widget.TextView, startColor: Int, endColor: Int) {
        val d = textView.compoundDrawablesRelative
        d.forEachIndexed { i, drawable -> drawable?.mutate()?.let { DrawableCompat.setTint(DrawableCompat.wrap(it), if (i == 2) endColor else startColor) } }
    }

    /** The drawable tinted [pressedColor] while pressed and [normalColor] otherwise. */
    @JvmStatic
    fun tintDrawable(drawable: android.graphics.drawable.Drawable, pressedColor: Int, normalColor: Int): android.graphics.drawable.Drawable =
        DrawableCompat.wrap(drawable.mutate()).apply {
            DrawableCompat.setTintList(this, android.content.res.ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()), intArrayOf(pressedColor, normalColor)))
        }

    /** Backgrounds of the product page's bottom buttons: disabled (grey), share and hidden-page share (theme colour / dark grey). */
    @JvmStatic
    fun getDisabledButtonBackground(): android.graphics.drawable.Drawable = android.graphics.drawable.ColorDrawable(0xFFBDBDBD.toInt())

    @JvmStatic
    fun getShareButtonBackground(): android.graphics.drawable.Drawable =
        android.graphics.drawable.ColorDrawable(com.torlanix.base.utils.ui.CmsColor.getInstance().getThemeColor())

    @JvmStatic
    fun getHiddenShareButtonBackground(): android.graphics.drawable.Drawable = android.graphics.drawable.ColorDrawable(0xFF616161.toInt())

    /** Tints the view's background with [color]. */
    @JvmStatic
    fun setBackgroundTint(view: View, color: Int) {
        view.background?.mutate()?.let { DrawableCompat.setTint(DrawableCompat.wrap(it), color) }
    }

    /** The drawable [resId] tinted [color], or [pressedColor] while pressed. */
    @JvmStatic
    fun getTintedDrawable(resId: Int, color: Int, pressedColor: Int): android.graphics.drawable.Drawable? =
        ContextCompat.getDrawable(com.torlanix.TorlaNixApp.getAppContext(), resId)?.mutate()?.let { d ->
            DrawableCompat.wrap(d).also {
                DrawableCompat.setTintList(it, android.content.res.ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()), intArrayOf(pressedColor, color)))
            }
        }
}
