/*
 * Draws a web page's top bar, where the page's HeaderIcon picks the leading button and a close
 * action always sits at the end.
 */
package com.torlanix.base.compose

import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.torlanix.R
import com.torlanix.core.web.jsievent.setapp.HeaderIcon

/** A web page's top bar: the [icon] the page asked for (back or close; none for Nothing), the title, and close. */
@Composable
fun NyStyleTopAppBar(title: String, icon: HeaderIcon, onBackListener: () -> Unit, onCloseListener: () -> Unit) {
    TopAppBar(
        title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = when (icon) {
            // Each lambda sits in parentheses because a bare brace after -> would be read as the
            // branch's block, not as a composable value.
            HeaderIcon.Back -> ({ TextButton(onClick = onBackListener) { Text(stringResource(R.string.dc_top_bar_back)) } })
            // Close differs from Back only in its label; both call onBackListener, while
            // onCloseListener is reached only from the actions button.
            HeaderIcon.Close -> ({ TextButton(onClick = onBackListener) { Text(stringResource(R.string.web_top_bar_close)) } })
            // A null navigationIcon leaves out the leading button entirely.
            HeaderIcon.Nothing -> null
        },
        actions = { TextButton(onClick = onCloseListener) { Text(stringResource(R.string.web_top_bar_close)) } },
    )
}
