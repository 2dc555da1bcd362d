package com.quasatra.app.androiduicore.ui.element.xleaf.mesh

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Splits the available space into columns × rows equal cells, spacing dp apart, and puts the
 * children in them row by row. A division of 0 is worked out from the other one and the number of
 * children (both 0: one column).
 */
@Composable
fun MeshContainer(
    spacing: Float,
    columns: Int,
    rows: Int,
    children: List<@Composable () -> Unit>,
    modifier: Modifier = Modifier,
) {
    val count = children.size
    val cols = when {
        columns > 0 -> columns
        rows > 0 -> (count + rows - 1) / rows
        else -> 1
    }.coerceAtLeast(1)
    val rowCount = if (rows > 0) rows else (count + cols - 1) / cols
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(spacing.dp)) {
        for (row in 0 until rowCount) {
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(spacing.dp)) {
                for (col in 0 until cols) {
                    Box(Modifier.weight(1f).fillMaxSize()) {
                        children.getOrNull(row * cols + col)?.invoke()
                    }
                }
            }
        }
    }
}
