/*
 * Renders the given component machine by passing it straight to DCComponent, with no layout or
 * state of its own.
 */
package com.quasatra.app.androiduicore.presentation.infra.page

import androidx.compose.runtime.Composable
import com.quasatra.app.androiduicore.presentation.infra.component.DCComponent
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine

@Composable
fun CalcAreasInfoComponent(
    component: ComponentMachine,
) {
    DCComponent(component)
}
