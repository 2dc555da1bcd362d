/*
 * Lays out the tags in a FlowRow, which fills each line with as many chips as fit the width and
 * continues on the next, keeping 8 dp between chips both across and down. Each chip is a single
 * Text whose tint, tap area and inner padding all come from its modifier chain.
 */
package com.torlanix.search.viewholder

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torlanix.base.compose.dpToSp
import com.torlanix.module.base.R as CmsR

/** The Jooii panel's tags as chips that wrap onto new lines (like the popular keywords); a tap reports the tag. */
@Composable
fun JooiiSearchPanelTagList(tags: List<String>, onTagClick: (String) -> Unit) {
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // One chip per entry in list order, so duplicates give duplicate chips, and an empty list
        // leaves an empty row that still takes its padding; background and clickable come before
        // padding, so the tinted, tappable area includes the inner padding.
        tags.forEach { tag ->
            Text(
                text = tag,
                modifier = Modifier
                    .background(Color(0xFFE8F0FE), RoundedCornerShape(14.dp))
                    .clickable { onTagClick(tag) }
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                color = colorResource(CmsR.color.cms_color_black),
                fontSize = 14.dp.dpToSp(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
