package com.torlanix.module.promotion.ui.v3

import androidx.lifecycle.MutableLiveData
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.data.enumator.SalePageStatus
import com.torlanix.data.model.promotion.v3.PromotionEngineGroup
import com.torlanix.data.model.promotion.v3.PromotionEngineTypeEnum
import com.torlanix.data.model.promotion.v3.RelatedItemGroupEntity
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v3.data.PromotionRewardType
import com.torlanix.module.promotion.ui.v3.detail.PromotionDetailGiftItem
import com.torlanix.module.promotion.ui.v3.salepagelist.wrapper.PromotionSalePageWrapper
import com.torlanix.product.RestrictedProduct
import com.torlanix.product.data.SalePageListingAdditionalInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import java.math.BigDecimal

/**
 * The promotion page's logic: loads the promotion and its qualifying sale pages (a page at a time,
 * per tab and category), and decides how a sale page goes into the basket.
 */
class PromoteDetailPresenter(
    private val view: PromoteDetailFragment,
    val promotionId: Int,
    val isShoppingCart: Boolean,
    private val repo: PromoteDetailRepo,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val salePages = mutableMapOf<String, MutableList<PromotionSalePageWrapper>>()
    private val totalCounts = mutableMapOf<String, Int>()
    /** The category the sale pages are narrowed to (id 0: all). */
    var selectedCategory = CategoryTreeItem(0, "", 0)
        private set

    val rewardType = MutableLiveData<PromotionRewardType>()
    val basketLoginVisibility = MutableLiveData<Boolean>()
    var isDataLoaded = false
        private set
    var promotionEngineGroups: List<PromotionEngineGroup> = emptyList()
        private set
    var currentTabId = ALL_TAB
        private set
    val salePageListingAdditionalInfo: SalePageListingAdditionalInfo? = null
    val discountThresholdFreeShipping: BigDecimal? = null

    /**
     * The promotion, then the first page of its sale pages (and, opened from the cart, the cart's lines); a promotion
     * not running is told and closes, its basket emptied and hidden; one the shop doesn't have fails as a failed load does.
     */
    fun loadData() {
        view.showProgress()
        view.showInfoLoading()
        scope.launch {
            val detail = runCatching { checkNotNull(repo.fetchDetail(promotionId)) { view.getString(R.string.default_error_message) } }.getOrElse {
                if (it is CancellationException) throw it
                view.hideInfoLoading()
                view.hideProgress()
                view.clearInfoView()
                view.setBasketVisibility(false)
                view.showErrorDialog(it.message ?: "")
                return@launch
            }
            view.hideInfoLoading()
            val now = System.currentTimeMillis()
            val isRunning = (detail.startDateTime?.timeLong ?: 0) <= now && now < (detail.endDateTime?.timeLong ?: Long.MAX_VALUE)
            view.setBasketVisibility(isRunning)
            if (!isRunning) view.clearBasket()
            when {
                (detail.startDateTime?.timeLong ?: 0) > now -> { view.hideProgress(); view.showNotStartedMessage(); return@launch }
                (detail.endDateTime?.timeLong ?: Long.MAX_VALUE) <= now -> { view.hideProgress(); view.showDiscountEndedMessage(); return@launch }
            }
            val type = PromotionEngineTypeEnum.from(detail.promotionEngineType)
            rewardType.value = if (PromotionEngineTypeEnum.isRewardPoint(type)) PromotionRewardType.RewardPoint else PromotionRewardType.Discount
            basketLoginVisibility.value = !LoginStatusHelper.isLoggedIn()
            view.setTitle(detail.name)
            view.showDetailInfo(detail)
            view.setRules(detail.ruleList, detail.ruleList.size > 1)
            view.setDetailClickListener(detail)
            view.setInfoMemberLevelText(
                detail.memberTierList.takeIf { it.isNotEmpty() }?.let { view.getString(R.string.promote_v2_member_only, it.joinToString(", ")) }.orEmpty(),
            )
            view.setGiftItems(detail, detail.giftList.map { PromotionDetailGiftItem(it) })
            promotionEngineGroups = listOf(PromotionEngineGroup(ALL_TAB, detail.name))
            currentTabId = ALL_TAB
            view.setPromotionGroups(promotionEngineGroups)
            view.setPromotionEngineType(type)
            if (type == PromotionEngineTypeEnum.DiscountReachGroupsPiece || type == PromotionEngineTypeEnum.DiscountReachPriceWithFreeGift) {
                view.setupTabs(type)
                if (!view.requireContext().getSharedPreferences(PREFS, 0).getBoolean(type.name, false)) view.showTabHint(type)
            } else {
                view.hideTabContainer()
            }
            if (isShoppingCart) runCatching { repo.fetchCartItems(promotionId) }.onFailure { if (it is CancellationException) throw it }.onSuccess { view.updateShoppingCartItems(ArrayList(it)) }
            isDataLoaded = true
            loadSalePages()
        }
    }

    /** Loads the promotion again (the basket stays; the head's countdown stops until then). */
    fun refresh() {
        view.resetInfoView()
        resetSalePages()
        isDataLoaded = false
        loadData()
    }

    /** The next page of the current tab's sale pages (and the categories the picker offers). */
    fun loadSalePages() {
        val tabId = currentTabId
        val list = salePages.getOrPut(tabId) { mutableListOf() }
        scope.launch {
            runCatching { repo.fetchSalePages(promotionId, selectedCategory.categoryId, list.size, PAGE_SIZE) }
                .onSuccess { (pages, total, categories) ->
                    list += pages.map { PromotionSalePageWrapper(it) }
                    totalCounts[tabId] = total
                    view.setCategories(categories)
                    view.refreshSalePageLists()
                }
                .onFailure { if (it is CancellationException) throw it; view.showSalePageError() }
            view.hideProgress()
        }
    }

    /** Loads on only while the tab has fewer sale pages than there are. */
    fun loadMoreSalePages() {
        val loaded = salePages[currentTabId]?.size ?: 0
        if (loaded < (totalCounts[currentTabId] ?: 0)) loadSalePages() else view.hideProgress()
    }

    fun resetSalePages() {
        salePages.clear()
        totalCounts.clear()
    }

    fun setSelectedCategory(item: CategoryTreeItem) {
        selectedCategory = item
    }

    fun selectTab(position: Int) {
        promotionEngineGroups.getOrNull(position)?.let { currentTabId = it.groupId }
    }

    fun getSalePageList(tabId: String): List<PromotionSalePageWrapper> = salePages[tabId].orEmpty()

    /** The sale page's row in the current tab; -1 when it is not there. */
    fun findSalePagePosition(salePageId: Long): Int =
        getSalePageList(currentTabId).indexOfFirst { it.salePageData.salePageId == salePageId }

    /**
     * A restricted sale page needs the shopper's confirmation first; one not on sale shows why. A
     * sale page with one SKU goes straight into the basket, otherwise the SKU dialog picks one.
     */
    fun addToBasket(wrapper: PromotionSalePageWrapper?, position: Int) {
        val page = wrapper?.salePageData ?: return view.hideProgress()
        if (page.isRestricted && RestrictedProduct.getRestrictedChangedLiveData().value != true) {
            view.hideProgress()
            view.showRestrictedProductDialog(wrapper, position)
            return
        }
        val tabId = currentTabId
        scope.launch {
            val salePage = repo.fetchSalePage(page.salePageId)
            view.hideProgress()
            if (salePage == null) return@launch view.showSalePageError()
            val status = SalePageStatus.entries.firstOrNull { it.name == salePage.statusDef } ?: SalePageStatus.Normal
            val skus = salePage.skuPropertySetList.filter { it.IsShow && it.SellingQty > 0 }
            when {
                status != SalePageStatus.Normal -> view.showSalePageStatusToast(status)
                skus.isEmpty() -> view.showSalePageStatusToast(SalePageStatus.SoldOut)
                salePage.skuPropertySetList.size == 1 -> view.addSalePageToBasket(salePage, wrapper, position, tabId)
                else -> view.showSkuDialog(position, salePage, tabId)
            }
        }
    }

    /** Keeps the sale page as a favourite and takes the SKU out of the basket. */
    fun moveToFavorite(salePageId: Long, skuId: Long, relatedItemGroupEntity: List<RelatedItemGroupEntity>?, position: Int) {
        repo.addFavorite(salePageId)
        view.updateBasketSku(salePageId, skuId, relatedItemGroupEntity, position)
        view.scrollToBasketSalePage(salePageId)
    }

    /** The tab hint of [type] was read; it shows no more. */
    fun onTabHintConfirmed(type: PromotionEngineTypeEnum) {
        view.requireContext().getSharedPreferences(PREFS, 0).edit().putBoolean(type.name, true).apply()
    }

    /** Stops the loads under way (the page stopped). */
    fun dispose() {
        scope.coroutineContext.cancelChildren()
    }

    companion object {
        private const val ALL_TAB = "all"
        private const val PAGE_SIZE = 20
        private const val PREFS = "com.torlanix.promotion.tabhint"
    }
}
