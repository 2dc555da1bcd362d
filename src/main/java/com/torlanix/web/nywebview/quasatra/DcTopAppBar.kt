/*
 * Draws a Material top bar for a design-cloud page. The title is cut to one line with an ellipsis,
 * and back sits in the navigation slot. Reload and share are text buttons among the actions, and
 * each click only calls its callback.
 */
package com.torlanix.web.nywebview.quasatra

import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.torlanix.R

/** Top bar of a design-cloud page other than home: back, the page title, reload and share. */
@Composable
fun DcTopAppBar(
    title: String,
    onBackClick: () -> Unit,
    onReloadClick: () -> Unit,
    onShareClick: () -> Unit,
) {
    // The labels come from string resources, so they follow the app's locale.
    TopAppBar(
        title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = { TextButton(onClick = onBackClick) { Text(stringResource(R.string.dc_top_bar_back)) } },
        actions = {
            TextButton(onClick = onReloadClick) { Text(stringResource(R.string.dc_top_bar_reload)) }
            TextButton(onClick = onShareClick) { Text(stringResource(R.string.dc_top_bar_share)) }
        },
    )
}
