package com.torlanix.data.model.customui

import com.torlanix.data.model.customui.screen.page.section.CustomUISectionWrapper
import com.torlanix.data.model.customui.type.CustomUILayoutType

/** One custom UI page (such as the bottom bar): its layout, its look and its sections in order. */
class CustomUIPageDataWrapper(
    val layoutType: CustomUILayoutType,
    val pageAttribute: CustomUIPageAttribute?,
    val sections: List<CustomUISectionWrapper>,
)

class CustomUIPageAttribute(val backgroundColor: String?)
