/*
 * Binds each first-screen row model to its view through bind2, one MultiViewHolder subclass per
 * model type. The pager holder is the only one with state: a page-change listener records the
 * selected picture, and each bind2 builds a fresh ProductImagePagerAdapter and reopens the pager
 * at that picture. Its taps go to listener vars the owner sets, which are read at tap time rather
 * than at bind time. Most other holders cast itemView to TextView, or to ComposeView for
 * recommendations, so their layouts need that root type, or the cast throws ClassCastException.
 */
package com.torlanix.product.firstscreen.viewholder

import android.view.View
import android.widget.TextView
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.thirdpartyrecommend.RecommendProductType
import com.torlanix.thirdpartyrecommend.ui.RecommendCustomUISetting
import com.torlanix.thirdpartyrecommend.ui.RecommendProductContent
import com.torlanix.R
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.base.views.multiadapter.MultiViewHolder
import com.torlanix.base.views.overlapimage.OverlapImage
import com.torlanix.databinding.ViewholderProductPagerBinding
import androidx.viewpager.widget.ViewPager
import com.torlanix.product.firstscreen.model.AddOnsModel
import com.torlanix.product.firstscreen.model.ProductApplicableActivityHeaderModel
import com.torlanix.product.firstscreen.model.ProductBrandTagModel
import com.torlanix.product.firstscreen.model.ProductDividerModel
import com.torlanix.product.firstscreen.model.ProductRecommendProductModel
import com.torlanix.product.firstscreen.model.ProductSmartTagModel
import com.torlanix.product.firstscreen.model.ProductSpecChartModel
import com.torlanix.product.firstscreen.model.ProductStaffBoardModel
import com.torlanix.product.firstscreen.model.ProductStoreStockModel
import com.torlanix.product.firstscreen.model.ProductViewPagerModel
import com.torlanix.product.firstscreen.model.SalePageBundleModel
import com.torlanix.product.firstscreen.ui.imagepager.ProductImagePagerAdapter

// The first-screen rows in their plainest form: each layout's root (or its title view) is a TextView.

/**
 * The pager row: the sale page's pictures in a pager, title and price; taps on a picture open the
 * image viewer.
 */
class ProductPagerViewHolder(itemView: View) : MultiViewHolder<ProductViewPagerModel>(itemView) {
    /**
     * Each method is called from one control in bind2: onYoutubeClick with the leading video URL,
     * onLinkClick with the buyers' list URL, onAddToCartClick from the points-pay block and
     * onLocationClick from the nearby-store link.
     */
    interface OnPagerViewHolderItemClickListener {
        fun onLinkClick(url: String)
        fun onAddToCartClick()
        fun onLocationClick()
        fun onYoutubeClick(videoUrl: String)
    }

    /**
     * Called on every page change of the picture pager, after selectedPageIndex has been updated.
     */
    fun interface OnPagerImagePageSelected {
        fun onPageSelected(position: Int)
    }

    /**
     * The click lambdas set in bind2 read this var when tapped, so a listener assigned after
     * binding still receives taps.
     */
    var itemClickListener: OnPagerViewHolderItemClickListener? = null
    /**
     * The adapter's lambda reads this var on each tap rather than capturing it, so it can be
     * replaced without rebinding.
     */
    var imageClickListener: ProductImagePagerAdapter.OnPagerImageClickListener? = null
    var pageSelected: OnPagerImagePageSelected? = null
    /**
     * Written only by the page-change listener. For example, after a swipe to the third picture it
     * holds 2, and the next bind2 opens the pager at index 2.
     */
    var selectedPageIndex = 0
    /**
     * Both the view binding and the two findViewById lookups use the same itemView.
     */
    private val binding = ViewholderProductPagerBinding.bind(itemView)
    private val title: TextView = itemView.findViewById(R.id.viewholder_product_pager_title)
    private val price: TextView = itemView.findViewById(R.id.viewholder_product_pager_price)

    /**
     * Registered once per holder rather than in bind2, so rebinding does not stack page-change
     * listeners.
     */
    init {
        binding.viewholderProductPagerPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectedPageIndex = position
                pageSelected?.onPageSelected(position)
            }
        })
    }

    override fun bind2(element: ProductViewPagerModel, position: Int) {
        title.text = element.title
        price.text = PriceFormatHelper.parse(element.price).format()
        // An empty image list still shows one page, because the adapter's count is maxOf(size, 1).
        // That page is the placeholder, with no click listener.
        val images = element.getSalePageImages().map { OverlapImage(it.PicUrl) }
        // A new adapter is built on every bind. Its lambda forwards the picture list and the
        // tapped index to imageClickListener.
        binding.viewholderProductPagerPager.adapter = ProductImagePagerAdapter(images) { list, index -> imageClickListener?.onPagerImageClick(list, index) }
        // Restores the remembered picture after the adapter swap. ViewPager clamps an index past
        // the last page. For example, index 4 with two pictures opens page 1.
        binding.viewholderProductPagerPager.currentItem = selectedPageIndex
        // The rows the page's data asks for, each handing its tap to the first screen: the video, the
        // buyers' list (a web page), points pay (bought through the SKU dialog), the stores of an in-store-only page.
        val video = element.leadingYoutubeUrl?.takeIf { it.isNotEmpty() }
        // Because of takeIf, an empty URL counts as no video, so the header is hidden and the
        // button's listener does nothing.
        binding.viewholderProductPagerHeaderview.visibility = if (video != null) View.VISIBLE else View.GONE
        binding.viewholderProductPagerYoutubeButton.setOnClickListener { video?.let { itemClickListener?.onYoutubeClick(it) } }
        val buyers = element.tradesOrderListUrl
        // Any non-null URL shows the buyers' list row, including an empty one.
        binding.viewholderProductPagerInfoLayout.visibility = if (buyers != null) View.VISIBLE else View.GONE
        binding.viewholderProductPagerBuyerListTextview.setOnClickListener { buyers?.let { itemClickListener?.onLinkClick(it) } }
        // Only the first points-pay pair is used, and only when isPointsPayProduct is true. If the
        // flag is false, or the list is null or empty, pair is null and the block is hidden.
        val pair = element.displayPointsPayPairs.orEmpty().firstOrNull()?.takeIf { element.isPointsPayProduct }
        binding.viewholderProductPointsPayContent.visibility = if (pair != null) View.VISIBLE else View.GONE
        // The text is set to null when there is no pair, so no text from an earlier bind remains.
        binding.viewholderProductPointsPayDescription.text = pair?.let {
            itemView.context.getString(R.string.product_points_pay_pair, it.pairsPoints, PriceFormatHelper.parse(it.pairsPrice).format())
        }
        // The listener is set whether or not the block is visible.
        binding.viewholderProductPointsPayContent.setOnClickListener { itemClickListener?.onAddToCartClick() }
        // The hint area shows only when isOrderable is exactly true. Both false and null hide it.
        binding.viewholderProductOnlyInStoreHintArea.visibility = if (element.isOrderable == true) View.VISIBLE else View.GONE
        binding.viewholderProductCheckNearbyStoreLink.setOnClickListener { itemClickListener?.onLocationClick() }
    }
}

/**
 * Writes into the same title view id as ProductStoreStockViewHolder, so both layouts must contain
 * that id.
 */
class ProductSpecChartViewHolder(itemView: View) : MultiViewHolder<ProductSpecChartModel>(itemView) {
    override fun bind2(element: ProductSpecChartModel, position: Int) {
        itemView.findViewById<TextView>(R.id.viewholder_product_options_bar_title_textview).text = element.title
    }
}

class ProductStoreStockViewHolder(itemView: View) : MultiViewHolder<ProductStoreStockModel>(itemView) {
    override fun bind2(element: ProductStoreStockModel, position: Int) {
        itemView.findViewById<TextView>(R.id.viewholder_product_options_bar_title_textview).text = element.title
    }
}

/**
 * The text is a fixed string resource; the model's contents are not read.
 */
class SalePageBundleViewHolder(itemView: View) : MultiViewHolder<SalePageBundleModel>(itemView) {
    override fun bind2(element: SalePageBundleModel, position: Int) {
        (itemView as TextView).setText(R.string.product_bundle_title)
    }
}

/**
 * element.count is formatted into the string resource.
 */
class ProductApplicableActivityHeaderViewHolder(itemView: View) : MultiViewHolder<ProductApplicableActivityHeaderModel>(itemView) {
    override fun bind2(element: ProductApplicableActivityHeaderModel, position: Int) {
        (itemView as TextView).text = itemView.context.getString(R.string.product_applicable_activities, element.count)
    }
}

/**
 * Each brand becomes "#name", joined by two spaces. For example, brands A and B give "#A  #B", and
 * an empty list gives empty text.
 */
class ProductBrandTagViewHolder(itemView: View) : MultiViewHolder<ProductBrandTagModel>(itemView) {
    override fun bind2(element: ProductBrandTagModel, position: Int) {
        (itemView as TextView).text = element.brands.joinToString("  ") { "#" + it.name }
    }
}

/**
 * The whole row is tappable, but only the first card is passed to the model's listener.
 */
class ProductStaffBoardViewHolder(itemView: View) : MultiViewHolder<ProductStaffBoardModel>(itemView) {
    override fun bind2(element: ProductStaffBoardModel, position: Int) {
        (itemView as TextView).text = element.title
        // With no cards, firstOrNull is null and the tap does nothing.
        itemView.setOnClickListener { element.cards.firstOrNull()?.let(element.listener::onClick) }
    }
}

/**
 * Shows the number of add-on products, not their names.
 */
class AddOnsViewHolder(itemView: View) : MultiViewHolder<AddOnsModel>(itemView) {
    override fun bind2(element: AddOnsModel, position: Int) {
        (itemView as TextView).text = itemView.context.getString(R.string.product_add_ons_title, element.products.size)
    }
}

/**
 * Tags with a null name are dropped before joining, so they leave no stray "#".
 */
class ProductSmartTagViewHolder(itemView: View) : MultiViewHolder<ProductSmartTagModel>(itemView) {
    override fun bind2(element: ProductSmartTagModel, position: Int) {
        (itemView as TextView).text = element.tags.mapNotNull { it.name }.joinToString("  ") { "#$it" }
    }
}

/** The recommendation block: its title and product cards as a grid, a spinner while it loads. */
class ProductRecommendViewHolder(itemView: View) : MultiViewHolder<ProductRecommendProductModel>(itemView) {
    /**
     * Rebinding replaces the ComposeView's whole content with the current model.
     */
    override fun bind2(element: ProductRecommendProductModel, position: Int) {
        // A missing wrapper becomes a default-constructed one, so the block still renders, for
        // example its loading state, instead of being skipped.
        val wrapper = element.recommendProductWrapper ?: RecommendProductWrapper()
        (itemView as ComposeView).setContent {
            // The cards come from the page's product-card view model, which the activity holds.
            CompositionLocalProvider(LocalViewModelStoreOwner provides itemView.context as ViewModelStoreOwner) {
                // Casting itemView.context requires the holder's context to be a
                // ViewModelStoreOwner itself. A context that only wraps one fails the cast.
                RecommendProductContent(
                    element.isLoading,
                    wrapper.products,
                    RecommendCustomUISetting(title = wrapper.title, paddingTop = 12, paddingHorizontal = 12),
                    wrapper.tracking,
                    RecommendProductType.Grid,
                )
            }
        }
    }
}

/**
 * A divider carries no data, so bind2 does nothing.
 */
class ProductDividerViewHolder(itemView: View) : MultiViewHolder<ProductDividerModel>(itemView) {
    override fun bind2(element: ProductDividerModel, position: Int) = Unit
}
