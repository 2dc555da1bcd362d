/*
 * Builds its view in code from the arguments bundle. The spec and description lines become
 * TextViews, with empty ones skipped. When HTML is present, a "View larger" link and an inline
 * WebView are added. The webView field lives from onCreateView until onDestroyView. showHtml
 * always reloads from the arguments, so refreshSalePage and onRestrictedConfirmed do nothing when
 * there is no HTML or no view. onScreenEnter and onScreenLeave resume and pause that WebView.
 */
package com.torlanix.product.secondscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.torlanix.R
import com.torlanix.data.bffmodel.salepage.RelatedCategory
import com.torlanix.product.ProductPageWebViewNavigator
import com.torlanix.product.data.SalePageReviewPreview

/**
 * The product page's second screen: the sale page's spec, feature list and its HTML description,
 * which "View larger" opens in the zoomable HTML viewer of the host's [ProductPageWebViewNavigator].
 */
class ProductSecondScreenFragment : Fragment() {
    /**
     * Non-null only while the view exists and the arguments hold HTML.
     */
    private var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // The spec, if present, comes first, then the description lines. For example, a null
            // spec with ["a", ""] yields a single TextView, "a".
            val texts = listOfNotNull(args.getString(KEY_SPEC)) + args.getStringArray(KEY_DESCRIPTION).orEmpty()
            texts.filter { it.isNotEmpty() }.forEach { addView(TextView(context).apply { text = it }) }
            args.getString(KEY_HTML)?.let { html ->
                addView(TextView(context).apply {
                    setText(R.string.product_html_view_larger)
                    // The safe cast means a host that is not a ProductPageWebViewNavigator ignores
                    // the tap.
                    setOnClickListener { (activity as? ProductPageWebViewNavigator)?.navigateToWebView(html) }
                })
                webView = WebView(context).also { addView(it) }
                showHtml()
            }
        }
    }

    override fun onDestroyView() {
        // The WebView is detached from its parent before destroy() is called, and the field is
        // cleared so later showHtml calls are no-ops.
        webView?.let { (it.parent as? ViewGroup)?.removeView(it); it.destroy() }
        webView = null
        super.onDestroyView()
    }

    private fun showHtml() {
        // Loads with a null base URL. Missing HTML loads an empty page.
        webView?.loadDataWithBaseURL(null, requireArguments().getString(KEY_HTML).orEmpty(), "text/html", "UTF-8", null)
    }

    /** The same sale page loaded again: its description is drawn anew. */
    fun refreshSalePage() = showHtml()

    /** A restricted page the user confirmed: its description is drawn anew. */
    fun onRestrictedConfirmed() = showHtml()

    /**
     * Resumes the WebView paused by onScreenLeave. This does nothing without HTML.
     */
    fun onScreenEnter() {
        webView?.onResume()
    }

    fun onScreenLeave() {
        webView?.onPause()
    }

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
