/*
 * Draws one level of a category tree from state.value, so it redraws whenever that State changes.
 * It keeps no state of its own. Each tap only calls back, and the caller decides whether to open a
 * deeper level, go back or select.
 */
package com.torlanix.categorytree.multilayer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.torlanix.R

/**
 * One level of a category tree: a top bar with [topBarTitle] (back and "all of it" when inside a
 * category; [showSearchMenu] adds the "all" action there), then the categories with their counts.
 */
@Composable
fun CategoryTreeScreen(
    state: State<List<CategoryTreeItem>?>,
    topBarTitle: String,
    showSearchMenu: Boolean,
    onForwardClick: () -> Unit,
    onBackwardClick: () -> Unit,
    onClickItem: (CategoryTreeItem) -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        // An empty title hides the whole bar, including the back control and the "all" action.
        if (topBarTitle.isNotEmpty()) {
            Row(Modifier.fillMaxWidth().padding(16.dp)) {
                Text("‹", Modifier.clickable(onClick = onBackwardClick).padding(end = 16.dp))
                Text(topBarTitle, Modifier.weight(1f))
                if (showSearchMenu) Text(stringResource(R.string.search_filter_category_all), Modifier.clickable(onClick = onForwardClick))
            }
        }
        // A null state draws no rows. Each label is the name followed by the count formatted with
        // the brackets string; for a count of 12 that string is given "12".
        state.value.orEmpty().forEach { item ->
            Text(
                stringResource(com.torlanix.module.base.R.string.brackets, item.count.toString()).let { item.categoryName + it },
                Modifier.fillMaxWidth().clickable { onClickItem(item) }.padding(horizontal = 16.dp, vertical = 12.dp),
            )
        }
    }
}
