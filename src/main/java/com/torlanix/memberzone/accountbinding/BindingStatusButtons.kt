/*
 * Compose building blocks of the binding screen: a clickable outlined bind control, a plain bound
 * label, and the content of a popup laid out from NormalPopupConfig. The popup content only draws.
 * It calls the click handlers passed to it, not the config's own callbacks, so anything else a
 * click must do is left to its host.
 */
package com.torlanix.memberzone.accountbinding

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The "bind" control of an unbound account. */
@Composable
fun BindingStatusButton(modifier: Modifier = Modifier, text: String, onButtonClick: () -> Unit) {
    // The border comes before clickable and padding, so the click area is the whole outlined box
    // and the padding sits inside the outline.
    Text(
        text = text,
        color = Color(0xFF1E6FD9),
        modifier = modifier
            .border(BorderStroke(1.dp, Color(0xFF1E6FD9)), RoundedCornerShape(4.dp))
            .clickable(onClick = onButtonClick)
            .padding(horizontal = 12.dp, vertical = 4.dp),
    )
}

/** The label of a bound account; it takes no clicks. */
@Composable
fun BoundStatusButton(modifier: Modifier = Modifier, text: String) {
    // Uses the same padding as the bind control, so both labels take the same place at the row's
    // end.
    Text(text = text, color = Color.Gray, modifier = modifier.padding(horizontal = 12.dp, vertical = 4.dp))
}

/** What NormalPopup shows and does. */
data class NormalPopupConfig(
    val title: String,
    val message: String,
    val positiveButtonText: String,
    val negativeButtonText: String?,
    val onPositiveClick: (() -> Unit)?,
    val onNegativeClick: (() -> Unit)?,
    val isCancelable: Boolean,
)

@Composable
fun NormalPopupContent(config: NormalPopupConfig, onPositiveClick: () -> Unit, onNegativeClick: () -> Unit) {
    Surface(shape = RoundedCornerShape(8.dp), color = Color.White) {
        Column(Modifier.fillMaxWidth().padding(20.dp)) {
            Text(config.title, fontWeight = FontWeight.Bold)
            Text(config.message, Modifier.padding(vertical = 12.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // Without negative text there is no negative button; the positive one is always
                // shown, last on the right.
                config.negativeButtonText?.let {
                    Text(it, Modifier.clickable(onClick = onNegativeClick).padding(8.dp))
                }
                Text(config.positiveButtonText, Modifier.clickable(onClick = onPositiveClick).padding(8.dp), color = Color(0xFF1E6FD9))
            }
        }
    }
}
