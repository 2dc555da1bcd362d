package com.quasatra.app.androiduicore.presentation.infra.scaffold

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

import com.quasatra.app.androiduicore.presentation.context.LocalDCAppViewModel
import com.quasatra.app.androiduicore.presentation.hoc.href.LocalScrollStateContext
import com.quasatra.app.androiduicore.presentation.infra.page.DCPage
import com.quasatra.app.androiduicore.presentation.infra.page.collectAsPageUIState
import com.quasatra.app.androiduicore.ui.scaffold.BodyConstraint
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemMachine

/**
 * The body of one page of the scaffold, drawn once the scaffold machine has built it (bodyRef): the
 * page at the shown route, run by its page machine and drawn by DCPage, on the body's own scroll.
 */
@Composable
fun dcBodyContent(bodyRef: State<ScaffoldItemMachine?>) {
    val body = bodyRef.value ?: return
    val viewModel = LocalDCAppViewModel.current
    val pageMachine = remember(body) { viewModel.pageMachineOf(body) }
    CompositionLocalProvider(LocalScrollStateContext provides rememberScrollState()) {
        DCPage(pageMachine.collectAsPageUIState().value)
    }
}

/** The body fills the space between the app bar and the bottom bar, less the space the host app keeps (constraint). */
fun dcBodyConstraint(
    constraint: BodyConstraint,
    appBar: ConstrainedLayoutReference,
    bottomBar: ConstrainedLayoutReference,
): ConstrainScope.() -> Unit = {
    top.linkTo(appBar.bottom)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    bottom.linkTo(bottomBar.top, margin = constraint.bottomConstraint)
    width = Dimension.fillToConstraints
    height = Dimension.fillToConstraints
}
