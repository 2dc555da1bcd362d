package com.quasatra.app.androiduicore.ui.element

import com.quasatra.app.androiduicore.presentation.infra.component.ComponentState
import com.quasatra.app.morpheus.model.valueobject.ComponentElementModel
import com.quasatra.app.morpheus.model.valueobject.ElementModel
import com.quasatra.app.morpheus.model.valueobject.Style

/** What an element needs to be drawn: its box style and its mapped model. */
interface DCElementUIInfo {
    val style: Style?
    val model: ElementModel?
}

/** A nested component's place in its parent's template. */
data class DCComponentInfo(
    override val style: Style?,
    override val model: ComponentElementModel?,
) : DCElementUIInfo

/** A component itself, drawn as the grid of its template's areas. */
data class DCComponentAreaInfo(
    val componentState: ComponentState,
    override val model: ComponentElementModel?,
) : DCElementUIInfo {
    override val style: Style? get() = componentState.selfStyle
}
