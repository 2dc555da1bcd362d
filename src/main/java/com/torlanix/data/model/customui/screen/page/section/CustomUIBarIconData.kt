/*
 * One bar icon that serves as both a section and its own base info.
 */
package com.torlanix.data.model.customui.screen.page.section

import com.torlanix.data.model.customui.NavigationAction

/** One icon of a custom UI bar. */
class CustomUIBarIconData(
    override val action: NavigationAction?,
    override val actionMeta: CustomUIActionMeta?,
    override val customName: CustomUIText?,
    override val customIcon: CustomUIIcon?,
) : CustomUISectionWrapper, CustomUISectionBaseInfo {
    /**
     * Returns this object, whose constructor already fills every base-info field.
     */
    override val sectionBaseInfo: CustomUISectionBaseInfo get() = this
}
