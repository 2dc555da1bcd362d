package com.quasatra.app.androiduicore.ui.element.xleaf

import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.morpheus.model.valueobject.Style
import com.quasatra.app.morpheus.model.valueobject.SwitchBoxElementModel

/** A switch box to draw: its box style and its mapped model (which child is shown). */
data class DCSwitchBoxInfo(
    override val style: Style?,
    override val model: SwitchBoxElementModel?,
) : DCElementUIInfo
