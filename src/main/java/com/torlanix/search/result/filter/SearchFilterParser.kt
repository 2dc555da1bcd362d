/*
 * Stateless helpers that turn search result facets into filter chip groups and parse stored
 * selection tags. Pay and shipping facets are first narrowed to entries whose type contains a
 * known enum value. Each kept entry becomes a FilterTag whose selected flag comes from comparing
 * the text before "::" in the selected set. An empty list gives a null group, so no section is
 * shown. Selected tag strings are split on "::" into key and name pairs.
 */
package com.torlanix.search.result.filter

import android.content.Context
import com.torlanix.R
import com.torlanix.base.data.productfilter.SelectedItemTag
import com.torlanix.data.enumator.PayType
import com.torlanix.data.enumator.StorePayType
import com.torlanix.productfilter.recyclerview.chipgroup.FilterTag
import com.torlanix.productfilter.recyclerview.wrapper.ProductFilterWrapper
import com.torlanix.search.result.TypeForSearch
import com.torlanix.shoppingcart.ShippingProfileDef
import java.util.regex.Pattern

object SearchFilterParser {
    /**
     * True only when the keyword starts and ends with a double quote, so it needs at least two
     * characters; a lone quote does not match.
     */
    fun isQuotedKeyword(keyword: String): Boolean {
        return Pattern.compile("^\".*\"$").matcher(keyword).find()
    }

    /**
     * A selected entry counts if its type part is the type, e.g. "A::x" selects type "A" but not
     * "AB". A null type is never selected.
     */
    fun isTypeSelected(selectedTypes: HashSet<String>, typeForeSearch: TypeForSearch): Boolean {
        // Stops at the first match; a selected entry without "::" is compared as a whole string.
        return selectedTypes.firstOrNull { selected ->
            typeForeSearch.type?.let { selected.substringBefore("::") == it } == true
        } != null
    }

    /**
     * Matching is by substring, not equality, so a type that merely contains a known pay value is
     * kept; input order is preserved.
     */
    fun filterPayTypes(payments: List<TypeForSearch>): List<TypeForSearch> {
        val filteredPayments = mutableListOf<TypeForSearch>()
        payments.forEach { payment ->
            val isValidPay = PayType.values().any { payType ->
                payment.type?.contains(payType.value) == true ||
                        StorePayType.entries.any { payment.type?.contains(it.value) == true }
            }
            if (isValidPay) {
                filteredPayments.add(payment)
            }
        }
        return filteredPayments
    }

    fun createPayTypeTagGroup(
        context: Context,
        payTypeList: List<TypeForSearch>,
        selectedPayType: HashSet<String>,
    ): ProductFilterWrapper.OtherTagGroup? {
        // A null type or display name becomes an empty string in the tag rather than dropping the
        // entry.
        return filterPayTypes(payTypeList)
            .map {
                FilterTag(
                    it.type ?: "",
                    it.displayName ?: "",
                    isTypeSelected(selectedPayType, it),
                )
            }.let { filterOptionList ->
                filterOptionList.takeIf { it.isNotEmpty() }?.let {
                    ProductFilterWrapper.OtherTagGroup(
                        context.getString(R.string.search_filter_pay_type),
                        SearchFilterOptionType.Payment.value,
                        it,
                    )
                }
            }
    }

    fun filterShippingTypes(shippingTypes: List<TypeForSearch>): List<TypeForSearch> {
        val filteredShippingTypes = mutableListOf<TypeForSearch>()
        shippingTypes.forEach { shippingType ->
            val isValidShipping =
                ShippingProfileDef.values().any { shippingType.type?.contains(it.name) == true }
            if (isValidShipping) {
                filteredShippingTypes.add(shippingType)
            }
        }
        return filteredShippingTypes
    }

    fun createShippingTypeTagGroup(
        context: Context,
        shippingTypeList: List<TypeForSearch>,
        selectedShippingType: HashSet<String>,
    ): ProductFilterWrapper.OtherTagGroup? {
        return filterShippingTypes(shippingTypeList)
            .map {
                FilterTag(
                    it.type ?: "",
                    it.displayName ?: "",
                    isTypeSelected(selectedShippingType, it),
                )
            }.let { filterOptionList ->
                filterOptionList.takeIf { it.isNotEmpty() }?.let {
                    ProductFilterWrapper.OtherTagGroup(
                        context.getString(R.string.search_filter_shipping_type),
                        SearchFilterOptionType.Shipping.value,
                        it,
                    )
                }
            }
    }

    fun parseSelectedTags(tags: List<String>): List<SelectedItemTag> {
        val selectedItemTags = mutableListOf<SelectedItemTag>()
        tags.forEach {
            try {
                // Only the first two parts are used, e.g. "A::x::y" gives key "A" and name "x"; a
                // tag without "::", including an empty string, fails at index 1 and is skipped.
                val key = it.split("::")[0]
                val name = it.split("::")[1]
                val selectedItemTag = SelectedItemTag(key, name)
                selectedItemTags.add(selectedItemTag)
            } catch (e: Exception) {
                // Malformed tags are skipped
            }
        }
        return selectedItemTags
    }
}
