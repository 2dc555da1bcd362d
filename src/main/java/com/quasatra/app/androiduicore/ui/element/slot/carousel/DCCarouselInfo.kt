package com.quasatra.app.androiduicore.ui.element.slot.carousel

import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.morpheus.model.valueobject.CarouselElementModel
import com.quasatra.app.morpheus.model.valueobject.Style

/** A carousel to draw: its box style and its mapped model (looping, auto-play, arrows, indicator). */
data class DCCarouselInfo(
    override val style: Style?,
    override val model: CarouselElementModel?,
) : DCElementUIInfo
