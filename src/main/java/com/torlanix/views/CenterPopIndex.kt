package com.torlanix.views

import com.torlanix.data.model.customui.screen.page.section.CustomUISectionWrapper

/** The middle section of the bar, which the centre pop icon covers; -1 when the count is even and no section is in the middle. */
internal fun getCenterPopIndex(sections: List<CustomUISectionWrapper>): Int =
    if (sections.size % 2 == 1) sections.size / 2 else -1
