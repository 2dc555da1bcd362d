/*
 * Draws a divider along the bottom pixel row of each row that RecyclerView has laid out.
 */
package com.torlanix.memberzone.v2.loyaltypoint

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView

/** A 1px light grey line under each row. */
class MemberLoyaltyPointItemDecoration : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = Color.parseColor("#E0E0E0") }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Only attached children get a line. A child ending at y 120 gets one filling 119 to
            // 120, inside its own bounds.
            c.drawRect(child.left.toFloat(), child.bottom - 1f, child.right.toFloat(), child.bottom.toFloat(), paint)
        }
    }
}
