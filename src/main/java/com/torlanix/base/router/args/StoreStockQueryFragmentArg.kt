/*
 * Holds what a store stock query screen needs: a sale page id, title, image URL, the visible SKU
 * entries and the image entries. An instance comes from a SalePageWrapper or from a Bundle.
 * toBundle writes the five values under plain keys that fromBundle reads back, storing the two
 * lists as parcelable array lists. When read from a Bundle, a missing imageUrl or list falls back
 * to an empty value.
 */
package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs
import com.torlanix.nineyirouter.routeargs.getRouteArg
import com.torlanix.nineyirouter.routeargs.getRouteArgOrNull
import com.torlanix.nineyirouter.routeargs.putRouteArg

class StoreStockQueryFragmentArg(
    val salePageId: Int,
    val title: String,
    val imageUrl: String,
    val skuDataList: ArrayList<StoreStockSimpleSkuData>,
    val imageList: ArrayList<StoreStockImageData>,
) : RouteDeclareArgs {
    companion object {

        /**
         * imageUrl becomes "" and each list becomes an empty ArrayList when the Bundle has nothing
         * under its key. The element types of the lists are inferred from the constructor
         * parameters.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): StoreStockQueryFragmentArg = StoreStockQueryFragmentArg(
            salePageId = bundle.getRouteArg(Int::class.java, "salePageId"),
            title = bundle.getRouteArg(String::class.java, "title"),
            imageUrl = bundle.getRouteArgOrNull(String::class.java, "imageUrl") ?: "",
            skuDataList = bundle.getParcelableArrayList("skuDataList") ?: ArrayList(),
            imageList = bundle.getParcelableArrayList("imageList") ?: ArrayList(),
        )

        /**
         * Keeps only the SKU property sets whose IsShow is true and converts each one with
         * StoreStockSimpleSkuData.from. For example, three sets with one hidden give two entries.
         * Both results are wrapped in ArrayList because the constructor, and
         * putParcelableArrayList in toBundle, take that type.
         */
        @JvmStatic
        fun fromSalePageWrapper(salePageWrapper: SalePageWrapper): StoreStockQueryFragmentArg {
            val skuList = ArrayList(
                salePageWrapper.skuPropertySetList.filter { it.IsShow }.map(StoreStockSimpleSkuData.Companion::from),
            )

            val imageList = ArrayList(
                salePageWrapper.imageList.map {
                    // A null PicUrl or SKUPropertyNameSet is replaced with "", so each image entry
                    // holds non-null strings.
                    StoreStockImageData(
                        it.PicUrl ?: "",
                        it.SKUPropertyNameSet ?: "",
                    )
                },
            )

            return StoreStockQueryFragmentArg(
                salePageId = salePageWrapper.salePageId,
                title = salePageWrapper.title,
                imageUrl = salePageWrapper.picURL,
                skuDataList = skuList,
                imageList = imageList,
            )
        }
    }

    override fun toString(): String = "StoreStockQueryFragmentArg(" +
        "salePageId=$salePageId, " +
        "title=$title, " +
        "imageUrl=$imageUrl, " +
        "skuDataList=$skuDataList, " +
        "imageList=$imageList)"

    /**
     * The lists are written with putParcelableArrayList rather than putRouteArg, which matches how
     * fromBundle reads them with getParcelableArrayList.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        Int::class.java.putRouteArg(result, this.salePageId, "salePageId")
        String::class.java.putRouteArg(result, this.title, "title")
        String::class.java.putRouteArg(result, this.imageUrl, "imageUrl")
        result.putParcelableArrayList("skuDataList", skuDataList)
        result.putParcelableArrayList("imageList", imageList)
        return result
    }

    /**
     * The lists are compared with !=, so they match only when they hold equal elements in the same
     * order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is StoreStockQueryFragmentArg) {
            return false
        }

        if (this.salePageId != other.salePageId) {
            return false
        }
        if (this.title != other.title) {
            return false
        }
        if (this.imageUrl != other.imageUrl) {
            return false
        }
        if (this.skuDataList != other.skuDataList) {
            return false
        }
        if (this.imageList != other.imageList) {
            return false
        }
        return true
    }

    /**
     * Combines the same five properties as equals with the multiply-by-31 step. The list hashes
     * depend on their elements and their order.
     */
    override fun hashCode(): Int {
        var result = salePageId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + imageUrl.hashCode()
        result = 31 * result + skuDataList.hashCode()
        result = 31 * result + imageList.hashCode()
        return result
    }
}
