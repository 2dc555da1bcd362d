/*
 * Shows a failed page load as a centred column: the reason text, and under it a text button that
 * calls onRetry when tapped. The button's label comes from a string resource.
 */
package com.quasatra.app.androiduicore.ui.error

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** A failed page: why it failed, and a button that tries again. */
@Composable
fun ErrorHandler(
    reason: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // fillMaxSize with Center arrangement puts the message in the middle of all the space the
    // caller gives, inset by 24 dp.
    Column(
        modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(reason, textAlign = TextAlign.Center)
        TextButton(onClick = onRetry, modifier = Modifier.padding(top = 12.dp)) {
            // The label is read from resources, so it follows the device language.
            Text(stringResource(com.torlanix.R.string.dc_error_retry))
        }
    }
}
