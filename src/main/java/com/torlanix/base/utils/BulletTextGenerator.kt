/*
 * Builds a styled bulleted list in which each item gets a bullet, a colour span and an optional
 * bold span. The colour is the item's own colour or else the shared default.
 */
package com.torlanix.base.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.graphics.Typeface
import android.util.DisplayMetrics
import android.util.TypedValue

/** One bulleted line: its text, its own colour (else the list's) and whether it is bold. */
class BulletColorfulText(val text: CharSequence, val color: Int? = null, val isBold: Boolean = false)

/** Builds a list of bulleted lines, one line per item. */
class BulletTextGenerator {
    fun buildBulletText(items: List<BulletColorfulText>, defaultColor: Int, displayMetrics: DisplayMetrics): SpannableStringBuilder {
        // The bullet gap is 8dp converted to pixels, so at density 2.0 it is 16px, truncated by
        // toInt.
        val gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, displayMetrics).toInt()
        val builder = SpannableStringBuilder()
        items.forEachIndexed { index, item ->
            val start = builder.length
            builder.append(item.text)
            // A newline follows every item but the last and falls inside that item's span range,
            // so each item's spans cover one whole line.
            if (index < items.lastIndex) builder.append("\n")
            val end = builder.length
            val color = item.color ?: defaultColor
            builder.setSpan(BulletSpan(gap, color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (item.isBold) builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}
