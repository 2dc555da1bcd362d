package com.quasatra.app.androiduicore.presentation.infra.scaffold

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState

import com.quasatra.app.androiduicore.presentation.context.LocalDCAppViewModel
import com.quasatra.app.morpheus.machine.infra.scaffold.ScaffoldMachine
import com.quasatra.app.morpheus.machine.infra.scaffold.ScaffoldState

/** What the scaffold UI draws from the scaffold machine: its state. */
data class ScaffoldUIState(val state: ScaffoldState) {
    /** The machine has not built its items yet, so there is nothing to draw. */
    fun isNotReady(): Boolean = state != ScaffoldState.Ready
}

/**
 * The UI state of this scaffold machine, from the machine state its view model collects (a FlowRedux
 * machine runs once per collection of its state, so the UI does not collect the machine itself).
 */
@Composable
fun ScaffoldMachine.produceScaffoldUIState(): ScaffoldUIState {
    val viewModel = LocalDCAppViewModel.current
    check(viewModel.scaffoldMachine === this) { "scaffold machine of another view model" }
    return ScaffoldUIState(viewModel.scaffoldState.collectAsState().value)
}
