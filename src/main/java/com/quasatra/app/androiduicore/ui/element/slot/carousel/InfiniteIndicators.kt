package com.quasatra.app.androiduicore.ui.element.slot.carousel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private val indicatorSelected = Color(0xFF333333)
private val indicatorUnselected = Color(0xFFCCCCCC)

/** A centred row under the carousel with one mark per item, the shown item's mark dark. */
@Composable
private fun IndicatorRow(pagerStateWrapper: InfinitePagerStateHolder, modifier: Modifier, mark: Modifier) {
    val current = pagerStateWrapper.currentExactPage
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.Center) {
        Row(modifier, verticalAlignment = Alignment.CenterVertically) {
            repeat(pagerStateWrapper.pageCount) { index ->
                Box(mark.background(if (index == current) indicatorSelected else indicatorUnselected))
            }
        }
    }
}

/** One dot per item under the carousel; the shown item's dot is dark. */
@Composable
fun InfiniteDotIndicator(pagerStateWrapper: InfinitePagerStateHolder) {
    IndicatorRow(pagerStateWrapper, Modifier, Modifier.padding(horizontal = 3.dp).size(6.dp).clip(CircleShape))
}

/** A track of one segment per item under the carousel; the shown item's segment is dark. */
@Composable
fun InfiniteLineIndicator(pagerStateWrapper: InfinitePagerStateHolder) {
    IndicatorRow(pagerStateWrapper, Modifier.clip(RoundedCornerShape(1.dp)), Modifier.width(16.dp).height(2.dp))
}
