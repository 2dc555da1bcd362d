package com.torlanix.data.bffmodel.salepage

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The sale page's rich texts: description (HTML), spec and extra items for the second screen. */
data class SalePageAdditionalInfo(
    val description: Content = Content(),
    val spec: Content = Content(),
    val extraItems: List<String> = emptyList(),
) {
    data class Content(val content: String = "")
}

/** A category the sale page belongs to, linked from the second screen. */
@Parcelize
data class RelatedCategory(val id: Int = 0, val name: String = "") : Parcelable

/** The hot-sale sale pages shown with a sale page. */
data class SalePageHotList(val salePages: List<SalePageHotInfo> = emptyList())
