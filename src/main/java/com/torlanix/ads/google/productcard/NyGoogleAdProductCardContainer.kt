/*
 * Shows a Google Ad Manager custom native ad as a product card. loadAd sends the ad request and,
 * when owners are set, observes a product-card entity from a view model. onNativeAdLoaded stores
 * the ad and asks that view model to load the entity. Each non-null entity makes the card visible,
 * binds the sale page, wires clicks to the ad and records an impression. setOwners must be called
 * before loadAd, because both view models are created lazily from the store owner and the observer
 * needs the lifecycle owner.
 */
package com.torlanix.ads.google.productcard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.torlanix.ads.google.NyGoogleAdManagerAdListener
import com.torlanix.ads.google.NyGoogleAdManagerSdkManager
import com.torlanix.ads.google.data.NativeFormatProductCard
import com.torlanix.ads.google.data.NyGoogleAdItem
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.ui.UnitConverter
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory

class NyGoogleAdProductCardContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Hidden until a product card entity arrives; laid out at full width with 16 dp side margins
     * and 12 dp top and bottom margins.
     */
    val rootView = NyGoogleAdProductCardView(context).apply {
        visibility = View.GONE
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            val margin16Dp = UnitConverter.dpToPx(16f, context.resources.displayMetrics)
            val margin12Dp = UnitConverter.dpToPx(12f, context.resources.displayMetrics)
            setMargins(margin16Dp, margin12Dp, margin16Dp, margin12Dp)
        }
        layoutParams = params

    }

    /**
     * Properties initialize in declaration order, so this block relies on rootView being declared
     * above it.
     */
    init {
        addView(rootView)
    }

    /**
     * Checked once at construction.
     */
    private val hasAdsEnabled = NyGoogleAdManagerSdkManager.isEnabled()
    private var adLoader: AdLoader? = null
    private var nativeAd: NativeCustomFormatAd? = null
    /** The card observer is attached once; a later loadAd (after a failed load) reuses it. */
    private var isCardObserved = false
    private val adListener = if (hasAdsEnabled) NyGoogleAdManagerAdListener() else null

    private var viewModelStoreOwner: ViewModelStoreOwner? = null
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Both lazies run on first access and cache the result even when it is null. If either view
     * model is first read before setOwners supplies a store owner, it stays null for the life of
     * this container.
     */
    private val productCardViewModelLazy = lazy { createProductCardViewModel(context) }
    private val productCardViewModel by productCardViewModelLazy
    private val adCardViewModelLazy = lazy { createAdCardViewModel(context) }
    private val adCardViewModel by adCardViewModelLazy
    /**
     * Called on a card click with the ad's product-card data and the sale page shown, after the
     * click has been reported to the ad.
     */
    var onAdClick: ((adInfo: NativeFormatProductCard, salePage: ProductCardEntity) -> Unit)? = null

    /**
     * Must be called before loadAd; passing nulls makes loadAd skip the card observer.
     */
    fun setOwners(viewModelOwner: ViewModelStoreOwner?, lifeCycleOwner: LifecycleOwner?) {
        viewModelStoreOwner = viewModelOwner
        lifecycleOwner = lifeCycleOwner
    }

    fun loadAd(ad: NyGoogleAdItem) {
        // Same guard as the image view: if ads are disabled, a request is already loading or an ad
        // is already held, no new request is sent.
        if (!hasAdsEnabled || adLoader?.isLoading == true || nativeAd != null) return
        val adLoaderBuilder = AdLoader.Builder(context, ad.adUnitId)
            .forCustomFormatAd(ad.nativeFormatId, this::onNativeAdLoaded, { _, _ -> })
        adListener?.let {
            adLoaderBuilder.withAdListener(it)
            it.setAdItem(ad)
        }
        val loader = adLoaderBuilder.build()
        loader.loadAd(AdManagerAdRequest.Builder().build())
        adLoader = loader

        // Local copies give stable non-null values for the smart cast and for the observer lambda,
        // which would otherwise read the mutable fields later.
        val viewModelStoreOwner = viewModelStoreOwner
        val lifecycleOwner = lifecycleOwner
        // The request above is still sent when an owner is missing; in that case the ad is stored
        // but no card appears.
        if (viewModelStoreOwner == null || lifecycleOwner == null || isCardObserved) return
        isCardObserved = true
        // Entities reach this observer from onNativeAdLoaded through the ad card view model. Null
        // emissions are ignored and leave the card as it was.
        adCardViewModel?.getProductCardEntity()?.observe(lifecycleOwner) { productCardEntity ->
            if (productCardEntity != null) {
                rootView.visibility = View.VISIBLE
                // Earlier product card state and view bindings are cleared before the new sale
                // page is bound, since the card may already show an earlier one.
                productCardViewModel?.resetProductCard()
                rootView.resetView()
                rootView.bindSalePage(
                    viewModelStoreOwner,
                    lifecycleOwner,
                    productCardEntity.salePageId
                )
                rootView.setOnClickListener {
                    // Reads nativeAd at click time; if no ad is stored, the click does nothing.
                    this.nativeAd?.let {
                        it.performClick("")
                        val nativeFormatProductCard = NativeFormatProductCard.from(it)
                        onAdClick?.let { it(nativeFormatProductCard, productCardEntity) }
                    }
                }
                // Runs on every non-null emission, so each new entity delivered to the observer
                // records another impression.
                nativeAd?.recordImpression()
            }
        }
    }

    /**
     * Returns null without a store owner. Otherwise ViewModelProvider returns the instance already
     * held in the owner's store, so cards under the same owner share one ProductCardViewModel.
     */
    private fun createProductCardViewModel(context: Context): ProductCardViewModel? {
        val owner = viewModelStoreOwner ?: return null
        val viewModelStoreOwnerFactory = ProductCardViewModelFactory(context)
        val viewModelProvider = ViewModelProvider(owner, viewModelStoreOwnerFactory)
        return viewModelProvider.get(ProductCardViewModel::class.java)
    }

    /**
     * Returns null without a store owner. The entity that drives the card is loaded and published
     * through this view model.
     */
    private fun createAdCardViewModel(context: Context): NyGoogleAdProductCardViewModel? {
        val owner = viewModelStoreOwner ?: return null
        val viewModelStoreOwnerFactory = NyGoogleAdProductCardViewModelFactory(context)
        val viewModelProvider = ViewModelProvider(owner, viewModelStoreOwnerFactory)
        return viewModelProvider.get(NyGoogleAdProductCardViewModel::class.java)
    }

    /**
     * Stores the ad before asking for the entity, because the observer's click listener and
     * impression call read nativeAd.
     */
    private fun onNativeAdLoaded(nativeAd: NativeCustomFormatAd) {
        this@NyGoogleAdProductCardContainer.nativeAd = nativeAd
        adCardViewModel?.loadProductCardEntityBy(nativeAd)
    }
}
