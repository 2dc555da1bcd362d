package com.torlanix.category.productfilter

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlanix.R

/** Pages more filter tags for the filter sheet (the presenter). */
interface LoadMoreProductTagsCallbackWrapper

/** The filter a list has now: its price range (null: open) and its filter tags by group. */
class SalePageListFilterInfo(
    val minPrice: Double? = null,
    val maxPrice: Double? = null,
    val selectedTags: Map<String, List<String>> = emptyMap(),
)

/** The filter the user chose on the sheet, or the link handed in: a price range and filter tags by group ("Payment": pay types). */
class SelectedSalePageListFilterOption(
    val minPrice: Double? = null,
    val maxPrice: Double? = null,
    val selectedTags: Map<String, List<String>> = emptyMap(),
) {
    /** How many options are set. */
    val selectedCount: Int get() = listOfNotNull(minPrice, maxPrice).size + selectedTags.values.sumOf { it.size }
}

/** The page that opens the filter sheet as a child fragment. */
interface SalePageListFilterParent {
    fun getLoadMoreProductTagsCallback(): LoadMoreProductTagsCallbackWrapper
    fun trackFilterApplied(payment: String, shipping: String, minValue: Double?, maxValue: Double?, itemCategory: String)
    fun getFilterInfo(): SalePageListFilterInfo
    fun onFilterOptionSelected(filter: SelectedSalePageListFilterOption)
}

/** The sale page list's filter sheet: a price range; "Apply" hands it to the parent page. */
class SalePageBottomSheetDialogFragment : BottomSheetDialogFragment() {
    private val filterParent get() = parentFragment as SalePageListFilterParent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val info = filterParent.getFilterInfo()
        fun priceField(hint: Int, value: Double?) = EditText(context).apply {
            setHint(hint)
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            value?.let { setText(it.toBigDecimal().stripTrailingZeros().toPlainString()) }
        }
        val min = priceField(R.string.salepage_filter_min_price, info.minPrice)
        val max = priceField(R.string.salepage_filter_max_price, info.maxPrice)
        val apply = Button(context).apply {
            setText(R.string.salepage_filter_apply)
            setOnClickListener {
                val option = SelectedSalePageListFilterOption(min.text.toString().toDoubleOrNull(), max.text.toString().toDoubleOrNull(), info.selectedTags)
                filterParent.trackFilterApplied("", "", option.minPrice, option.maxPrice, "")
                filterParent.onFilterOptionSelected(option)
                dismiss()
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
            addView(min)
            addView(max)
            addView(apply)
        }
    }
}
