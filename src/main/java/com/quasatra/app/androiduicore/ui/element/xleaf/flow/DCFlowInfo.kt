package com.quasatra.app.androiduicore.ui.element.xleaf.flow

import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.morpheus.model.valueobject.FlowElementModel
import com.quasatra.app.morpheus.model.valueobject.Style

/** A flow (flex-box) to draw: its box style and its mapped model. */
data class DCFlowInfo(
    override val style: Style?,
    override val model: FlowElementModel?,
) : DCElementUIInfo
