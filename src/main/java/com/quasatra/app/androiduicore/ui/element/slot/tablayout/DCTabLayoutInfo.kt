package com.quasatra.app.androiduicore.ui.element.slot.tablayout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.quasatra.app.androiduicore.presentation.context.localElementId
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.morpheus.model.valueobject.Style
import com.quasatra.app.morpheus.model.valueobject.TabLayoutElementModel

/**
 * The kind of element a tab layout's section is: a tab section (sections one under another, the tabs
 * scroll to them) or a tab scroll box; Unknown for anything else.
 */
enum class DCTabLayoutSectionType(val elementType: String?) {
    TabSection("TabSection"),
    TabScrollBox("TabScrollBox"),
    Unknown(null);

    companion object {
        fun fromElementType(elementType: String?): DCTabLayoutSectionType =
            entries.firstOrNull { it.elementType != null && it.elementType == elementType } ?: Unknown
    }
}

/** A tab layout to draw: its box style, mapped model, the kind of its section, and its two slots' contents. */
data class DCTabLayoutInfo(
    override val style: Style?,
    override val model: TabLayoutElementModel?,
    val sectionType: DCTabLayoutSectionType = DCTabLayoutSectionType.Unknown,
    val tabBar: @Composable () -> Unit = {},
    val tabSection: @Composable () -> Unit = {},
) : DCElementUIInfo

/**
 * Draws a tab layout: over a tab section, an anchor tab layout (sticky when the model says so) whose
 * tab bar scrolls the page to the section; otherwise the tab bar above its section.
 */
@Composable
fun RenderTabLayoutElement(info: DCTabLayoutInfo) {
    // Only an explicit false hides the element.
    if (info.model?.visible == false) return
    val elementId = localElementId.current
    ElementWrapper(
        ElementWrapperContext.from(
            info.model,
            event = ElementWrapperContext.Event(
                type = info.model?.clickEvents,
                payload = info.model?.actionPayload,
            )
        )
    ) {
        DCStyleContainer(style = info.style) {
            if (info.sectionType == DCTabLayoutSectionType.TabSection) {
                AnchorTabLayout(
                    sticky = info.model?.sticky ?: false,
                    tabBar = { info.tabBar() },
                    tabSections = listOf("$elementId-section" to info.tabSection),
                )
            } else {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    info.tabBar()
                    info.tabSection()
                }
            }
        }
    }
}
