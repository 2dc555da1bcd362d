/*
 * Holds the added bundle item as a Parcelable so it can travel in an Intent or Bundle. @Parcelize
 * generates the parceling, and every field defaults to null, so a payload missing any key still
 * builds.
 */
package com.torlanix.web.nywebview.jsireceiver.triggerapp

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.math.BigDecimal

/** What the sale page bundle web page added to the promotion basket (its "addToBasket" event). */
@Parcelize
data class AppAddToBasketEventData(
    val saleProductSkuId: Long? = null,
    val qty: Int? = null,
    val skuPropertyName: String? = null,
    val price: BigDecimal? = null,
    val title: String? = null,
    val pairsPoints: Int? = null,
    val pairsPrice: BigDecimal? = null,
    val pointsPayId: Long? = null,
    val relatedItemGroups: List<RelatedItemGroup>? = null,
) : Parcelable {
    /**
     * A named group of related items, itself parcelable, so the whole tree writes into one parcel.
     */
    @Parcelize
    data class RelatedItemGroup(val title: String? = null, val relatedItems: List<RelatedItem>? = null) : Parcelable

    /**
     * An item of a group, given by its sale page, product and SKU ids, with its quantity.
     */
    @Parcelize
    data class RelatedItem(
        val itemCode: String? = null,
        val salePageId: Long? = null,
        val qty: Int? = null,
        val saleProductSkuId: Long? = null,
        val saleProductId: Long? = null,
    ) : Parcelable
}
