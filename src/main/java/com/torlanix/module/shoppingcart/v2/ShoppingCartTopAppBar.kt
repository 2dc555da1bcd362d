/*
 * Compose top bar for the web cart. The title sits on one line with an ellipsis, and a long press
 * on it calls onDebugEvent. The navigation slot holds a text button picked from headerIconType and
 * headerIconVisible.
 */
package com.torlanix.module.shoppingcart.v2

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.torlanix.R
import com.torlanix.core.web.jsievent.setapp.HeaderIcon

/**
 * The web cart's top bar: the icon the page asked for (hidden when [headerIconVisible] is false),
 * the page title; a long press on the title opens the debug log.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ShoppingCartTopAppBar(
    headerIconType: HeaderIcon,
    headerTitle: String,
    headerIconVisible: Boolean,
    onBackEvent: () -> Unit,
    onDebugEvent: () -> Unit,
) {
    // combinedClickable needs an onClick, so a short tap on the title is given an empty handler
    // and does nothing.
    TopAppBar(
        title = {
            Text(
                headerTitle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.combinedClickable(onClick = {}, onLongClick = onDebugEvent),
            )
        },
        navigationIcon = when {
            // Hidden icons, and icon types other than Back or Close, leave the navigation slot
            // empty (null).
            !headerIconVisible -> null
            // Back and Close differ only in their label; both call onBackEvent. The parentheses
            // make the lambda the result of the when branch.
            headerIconType == HeaderIcon.Back -> ({ TextButton(onClick = onBackEvent) { Text(stringResource(R.string.dc_top_bar_back)) } })
            headerIconType == HeaderIcon.Close -> ({ TextButton(onClick = onBackEvent) { Text(stringResource(R.string.web_top_bar_close)) } })
            else -> null
        },
    )
}
