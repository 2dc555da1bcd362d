package com.quasatra.app.androiduicore.presentation.infra.scaffold

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

import com.quasatra.app.androiduicore.InterimPageBody
import com.quasatra.app.androiduicore.ui.scaffold.BodyConstraint
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemMachine

/** The body of one page of the scaffold, drawn once the scaffold machine has built it (bodyRef). */
@Composable
fun dcBodyContent(bodyRef: State<ScaffoldItemMachine?>) {
    bodyRef.value?.let { InterimPageBody(it) }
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
