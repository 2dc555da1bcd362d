package com.quasatra.app.androiduicore.ui.element.slot.scrollbox

import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.morpheus.model.valueobject.ScrollBoxElementModel
import com.quasatra.app.morpheus.model.valueobject.Style

/** A scroll box to draw: its box style and its mapped model (item width, items per column, gap, arrows). */
data class DCScrollBoxInfo(
    override val style: Style?,
    override val model: ScrollBoxElementModel?,
) : DCElementUIInfo
