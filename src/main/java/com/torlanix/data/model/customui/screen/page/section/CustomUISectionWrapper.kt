package com.torlanix.data.model.customui.screen.page.section

import com.torlanix.data.model.customui.NavigationAction

/** A section of a custom UI page. */
interface CustomUISectionWrapper {
    val sectionBaseInfo: CustomUISectionBaseInfo
}

/** What every section has: where a tap leads, and the name and icon the shop gave it. */
interface CustomUISectionBaseInfo {
    val action: NavigationAction?
    val actionMeta: CustomUIActionMeta?
    val customName: CustomUIText?
    val customIcon: CustomUIIcon?
}

class CustomUIActionMeta(val url: String?)

class CustomUIText(val text: String?)

/** Icon URLs for the normal and the selected state; blank when the shop set none. */
class CustomUIIcon(val normalUrl: String?, val selectedUrl: String?)
