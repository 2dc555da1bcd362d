/*
 * Turns a store's tags into small outlined TextViews that the caller places itself. A null store,
 * null tags or tags that are all blank give an empty list.
 */
package com.torlanix.o2oshop.dotNet

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.torlanix.core.ui.UnitConverter
import com.torlanix.data.model.newo2o.LocationListDataList

/** The labels shown under a store's name (its service tags), as small outlined text views. */
class O2OTagGenerator(private val context: Context) {
    fun generateTags(store: LocationListDataList?): List<View> = store?.tags.orEmpty().filter { it.isNotBlank() }.map { tag ->
        val pad = UnitConverter.dpToPx(4f, context.resources.displayMetrics)
        TextView(context).apply {
            text = tag
            textSize = 12f
            setPadding(pad, 0, pad, 0)
            background = GradientDrawable().apply { setStroke(1, 0xFF999999.toInt()); cornerRadius = pad.toFloat() }
        }
    }
}
