/*
 * Chooses how an element takes taps: dcClick adds combinedClickable only when there is a click
 * event, an href or a long-click handler, and rememberDebugLongClick offers a long click that
 * toggles the view model's debug flag.
 */
package com.quasatra.app.androiduicore.presentation.context.wrapper.modifier

import androidx.compose.foundation.combinedClickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import com.quasatra.app.androiduicore.presentation.context.LocalDCAppViewModel

fun Modifier.dcClick(
    clickEvents: List<String>?,
    hrefValue: String?,
    onLongClick: (() -> Unit)?,
    onClick: () -> Unit
): Modifier {
    // Click events or a non-empty href send taps to onClick.
    if (clickEvents?.isNotEmpty() == true || hrefValue.isNullOrEmpty().not()) {
        return this.combinedClickable(
            onLongClick = {
                onLongClick?.invoke()
            },
            onClick = {
                onClick.invoke()
            }
        )
    }
    // A long-click handler alone still needs combinedClickable, paired with an empty tap.
    onLongClick?.let {
        return this.combinedClickable(
            onLongClick = onLongClick,
            onClick = {

            }
        )
    }
    return this
}
@Composable
fun rememberDebugLongClick(): (() -> Unit)? {
    val model = LocalDCAppViewModel.current
    val isDebug = model.isDebug.observeAsState()
    // Keyed on the debug value, so after each toggle the lambda flips the current state; null when
    // the app is not debuggable.
    return remember(isDebug.value) {
        if (model.quasaTraApp.isDebuggable) {
        {
            model.setDebug(!(isDebug.value ?: false))
        }

        }
        else {
            null
        }

    }
}
