/*
 * Names the keys read from a block's attributes map. Only URL_LINK_KEY is visible outside this
 * file, and the other constants are file-private.
 */
package com.torlanix.data.model.memberzone.custom

private const val BG_COLOR_KEY = "bgColor"
private const val BINDING_BUTTON_COLOR = "bindingButtonColor"
private const val DESCRIPTION_COLOR = "descriptionColor"
private const val DESCRIPTION = "description"
private const val DISPLAY_NAME_KEY = "displayName"
private const val FONT_COLOR_KEY = "fontColor"
private const val GROUP_NAME = "groupName"
private const val IMAGE_GROUP_KEY = "imageGroupKey"
private const val SORT = "sort"
private const val TITLE = "title"
private const val TITLE_COLOR = "titleColor"
const val URL_LINK_KEY = "url"
