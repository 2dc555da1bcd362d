/*
 * Shows each scaffold dialog machine's content in a Compose Dialog, keyed by owner, index and
 * machine. All dialogs share one NavigationContext built on the given navigator, and each keeps
 * its own open flag.
 */
package com.quasatra.app.androiduicore.presentation.infra.scaffoldItem.dialog

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog

import com.quasatra.app.androiduicore.presentation.context.LocalNavigationContext
import com.quasatra.app.androiduicore.presentation.context.NavigationContext
import com.quasatra.app.androiduicore.presentation.infra.scaffoldItem.ScaffoldItemContent
import com.quasatra.app.androiduicore.presentation.navigation.Navigator
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemMachine

/**
 * The dialogs the scaffold shows now (dialogRefs, by owner key), each until the user dismisses it.
 * Links in a dialog go to the host app through navigator.
 */
@Composable
fun Dialogs(navigator: Navigator, dialogRefs: Map<String, List<ScaffoldItemMachine>>, modifier: Modifier = Modifier) {
    // Remembered per navigator, so recompositions reuse one NavigationContext until the navigator
    // changes.
    val dialogNavigation = remember(navigator) { NavigationContext(navigator = navigator) }
    dialogRefs.forEach { (owner, dialogs) ->
        dialogs.forEachIndexed { index, dialog ->
            key(owner, index, dialog) {
                // The flag lives under its key: a dismissed dialog stays closed while the same
                // machine keeps its owner and index, and a different machine in that place opens
                // again.
                var open by remember { mutableStateOf(true) }
                if (open) {
                    // Dismissing only hides the dialog; its machine stays in dialogRefs.
                    Dialog(onDismissRequest = { open = false }) {
                        // Overrides the surrounding navigation context, so links in the dialog go
                        // through navigator.
                        CompositionLocalProvider(LocalNavigationContext provides dialogNavigation) {
                            Box(modifier) { ScaffoldItemContent(dialog) }
                        }
                    }
                }
            }
        }
    }
}
