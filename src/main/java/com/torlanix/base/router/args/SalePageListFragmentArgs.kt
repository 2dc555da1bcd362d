/*
 * Carries the arguments for opening a sale-page list screen and moves them in and out of a Bundle
 * under fixed "com.torlanix.extra." keys. toBundle writes each of the eight constructor properties
 * under a key that fromBundle reads back, so both methods must change together when a property is
 * added or a key is renamed. equals, hashCode and toString cover the same eight properties and
 * leave out parentCategoryId. Required values go through getRouteArg and the nullable ones through
 * getRouteArgOrNull.
 */
package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.base.enumator.ListMode
import com.torlanix.base.utils.CategoryType
import com.torlanix.base.utils.SalePageProductFilterArgument
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs
import com.torlanix.nineyirouter.routeargs.getRouteArg
import com.torlanix.nineyirouter.routeargs.getRouteArgOrNull
import com.torlanix.nineyirouter.routeargs.putRouteArg

class SalePageListFragmentArgs @JvmOverloads constructor(
    val historyMode: Boolean = false,
    val categoryId: Int,
    val categoryType: CategoryType,
    val listMode: ListMode? = null,
    val orderBy: String? = null,
    val shopId: Int = NyConfigV2.getShopId(),
    val fromMainTab: Boolean = false,
    val filterArguments: SalePageProductFilterArgument? = null,
) : RouteDeclareArgs {
    /** The category above this one; no route gives one, so the list is top-level (0). */
    val parentCategoryId: Int get() = 0

    companion object {

        /**
         * shopId is read as a required value, so the constructor default is not used here and the
         * Bundle's value wins. filterArguments is stored under the "productFilterTags" key rather
         * than its own name, and that key must match the one toBundle uses.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): SalePageListFragmentArgs = SalePageListFragmentArgs(
            historyMode = bundle.getRouteArg(Boolean::class.java, "com.torlanix.extra.historyMode"),
            categoryId = bundle.getRouteArg(Int::class.java, "com.torlanix.extra.categoryId"),
            categoryType = bundle.getRouteArg(CategoryType::class.java, "com.torlanix.extra.categoryType"),
            listMode = bundle.getRouteArgOrNull(ListMode::class.java, "com.torlanix.extra.listMode"),
            orderBy = bundle.getRouteArgOrNull(String::class.java, "com.torlanix.extra.orderBy"),
            shopId = bundle.getRouteArg(Int::class.java, "com.torlanix.extra.shopId"),
            fromMainTab = bundle.getRouteArg(Boolean::class.java, "com.torlanix.extra.fromMainTab"),
            filterArguments = bundle.getRouteArgOrNull(
                SalePageProductFilterArgument::class.java,
                "com.torlanix.extra.productFilterTags",
            ),
        )
    }

    /**
     * Checks the properties in declaration order and returns false at the first difference.
     * Nullable properties are compared with !=, so two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SalePageListFragmentArgs) {
            return false
        }

        if (this.historyMode != other.historyMode) {
            return false
        }
        if (this.categoryId != other.categoryId) {
            return false
        }
        if (this.categoryType != other.categoryType) {
            return false
        }
        if (this.listMode != other.listMode) {
            return false
        }
        if (this.orderBy != other.orderBy) {
            return false
        }
        if (this.shopId != other.shopId) {
            return false
        }
        if (this.fromMainTab != other.fromMainTab) {
            return false
        }
        if (this.filterArguments != other.filterArguments) {
            return false
        }
        return true
    }

    /**
     * Folds each property in the same order as equals, using the usual multiply-by-31 step, and a
     * null property adds 0. This keeps equal objects at equal hashes; for example, two args that
     * differ only in being separate instances hash the same.
     */
    override fun hashCode(): Int {
        var result = historyMode.hashCode()
        result = 31 * result + categoryId.hashCode()
        result = 31 * result + categoryType.hashCode()
        result = 31 * result + (listMode?.hashCode() ?: 0)
        result = 31 * result + (orderBy?.hashCode() ?: 0)
        result = 31 * result + shopId.hashCode()
        result = 31 * result + fromMainTab.hashCode()
        result = 31 * result + (filterArguments?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists the same eight properties as equals, so parentCategoryId does not appear.
     */
    override fun toString(): String = "SalePageListFragmentArgs(" +
        "historyMode=$historyMode, " +
        "categoryId=$categoryId, " +
        "categoryType=$categoryType, " +
        "listMode=$listMode, " +
        "orderBy=$orderBy, " +
        "shopId=$shopId, " +
        "fromMainTab=$fromMainTab, " +
        "filterArguments=$filterArguments)"

    /**
     * The nullable listMode, orderBy and filterArguments are passed to putRouteArg even when null.
     * The keys mirror fromBundle one for one.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        Boolean::class.java.putRouteArg(result, this.historyMode, "com.torlanix.extra.historyMode")
        Int::class.java.putRouteArg(result, this.categoryId, "com.torlanix.extra.categoryId")
        CategoryType::class.java.putRouteArg(result, this.categoryType, "com.torlanix.extra.categoryType")
        ListMode::class.java.putRouteArg(result, this.listMode, "com.torlanix.extra.listMode")
        String::class.java.putRouteArg(result, this.orderBy, "com.torlanix.extra.orderBy")
        Int::class.java.putRouteArg(result, this.shopId, "com.torlanix.extra.shopId")
        Boolean::class.java.putRouteArg(result, this.fromMainTab, "com.torlanix.extra.fromMainTab")
        SalePageProductFilterArgument::class.java.putRouteArg(
            result,
            this.filterArguments,
            "com.torlanix.extra.productFilterTags",
        )
        return result
    }
}
