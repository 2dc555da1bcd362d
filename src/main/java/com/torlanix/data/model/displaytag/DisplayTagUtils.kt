package com.torlanix.data.model.displaytag

import com.torlanix.core.model.displaytag.DisplayTagGroup

object DisplayTagUtils {
    /** The image of the sale page's product badge tag, or null when it has none. */
    @JvmStatic
    fun getProductBadgeImageUrl(tags: List<DisplayTagGroup>): String? =
        tags.firstOrNull { it.group == "ProductBadge" && it.imageUrl.isNotEmpty() }?.imageUrl
}
