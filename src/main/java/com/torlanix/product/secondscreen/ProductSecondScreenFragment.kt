package com.torlanix.product.secondscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.torlanix.data.bffmodel.salepage.RelatedCategory
import com.torlanix.product.data.SalePageReviewPreview

/** The product page's second screen: the sale page's spec, feature list and description. */
class ProductSecondScreenFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            val texts = listOfNotNull(args.getString(KEY_SPEC)) + args.getStringArray(KEY_DESCRIPTION).orEmpty()
            texts.filter { it.isNotEmpty() }.forEach { addView(TextView(context).apply { text = it }) }
        }
    }

    fun refreshSalePage() = Unit

    fun onRestrictedConfirmed() = Unit

    fun onScreenEnter() = Unit

    fun onScreenLeave() = Unit

    companion object {
        private const val KEY_SPEC = "second.spec"
        private const val KEY_DESCRIPTION = "second.description"
        private const val KEY_HTML = "second.html"
        private const val KEY_SALE_PAGE_ID = "second.salePageId"

        @JvmStatic
        fun newInstance(
            salePageId: Int,
            spec: String?,
            description: Array<String>,
            htmlContent: String?,
            shopCategoryId: Int,
            shopCategoryText: String,
            isShowRecommend: Boolean,
            hasHtmlContent: Boolean,
            isShowRelated: Boolean,
            extraItems: ArrayList<String>,
            reviewPreview: SalePageReviewPreview?,
            relatedCategories: ArrayList<RelatedCategory>,
        ) = ProductSecondScreenFragment().apply {
            arguments = bundleOf(
                KEY_SALE_PAGE_ID to salePageId,
                KEY_SPEC to spec,
                KEY_DESCRIPTION to description,
                KEY_HTML to htmlContent,
            )
        }
    }
}
