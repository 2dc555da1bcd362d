/*
 * Loads one sale page for the product page and reports it through LiveData. fetchSalePage fetches
 * the page and then, in order, its size chart, recommendations, GraphQL extras, category smart
 * tags and the member's collection ids. Each of these has its own try, so a failure empties only
 * its own part. It then posts the page event and, after it, the recommendation event.
 * Recommendation cards and the hot list also go to the shared
 * ProductPageMultiProductCardDataSource. Work runs in viewModelScope, so it stops once the model
 * is cleared.
 */
package com.torlanix.product

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torlanix.base.api.GraphQLApiClient
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.api.answerOf
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.data.bffmodel.salepage.RelatedCategory
import com.torlanix.data.bffmodel.salepage.SalePageAdditionalInfo
import com.torlanix.data.bffmodel.salepage.SalePageHotInfo
import com.torlanix.data.bffmodel.salepage.SalePageHotList
import com.torlanix.data.bffmodel.staffboard.StaffBoardCardData
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepage.SalePageSmartTagData
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.graphql.api.Android_salePage_extraQuery
import com.torlanix.graphql.api.Android_smartTagDataQuery
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.product.data.BundleInfoData
import com.torlanix.product.data.RelatedBrandInfo
import com.torlanix.product.data.SalePageAddOnsInfo
import com.torlanix.product.data.SalePageListingAdditionalInfo
import com.torlanix.product.data.SalePageReviewPreview
import com.torlanix.product.data.SpecChartViewData
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.core.model.productcard.ProductCardEntity
import kotlinx.coroutines.launch

/**
 * Loads the product page's sale page (GetSalePageV2Info) with its spec chart, recommendations, extra blocks (hot list,
 * regular order), its category's smart tags and the member's collections, and reports it, or its error code, as events.
 */
class ProductPageViewModel(
    private val multiProductCardDataSource: ProductPageMultiProductCardDataSource,
    private val recommendARepo: ProductPageRecommendARepo,
    private val recommendBRepo: ProductPageRecommendBRepo,
    private val specChartRepo: ProductSpecChartRepo,
) : ViewModel() {

    sealed class Event {
        /**
         * As fetchSalePage builds this event, it fills the page, hot list, smart tags, additional
         * info, regular order, collection ids and spec chart. The other fields keep their
         * defaults, and stockQty takes the wrapper's own stock.
         */
        class OnSalePageRequestFinished(
            val salePageWrapper: SalePageWrapper,
            val layoutTemplateTitles: List<String> = emptyList(),
            val salePageHotList: SalePageHotList? = null,
            val staffBoardRelatedWorks: List<StaffBoardCardData>? = null,
            val smartTagInfo: SalePageSmartTagData? = null,
            val salePageReviewPreview: SalePageReviewPreview? = null,
            val additionalInfo: SalePageAdditionalInfo = SalePageAdditionalInfo(),
            val stockQty: Int = salePageWrapper.stockQty,
            val regularOrder: SalePageRegularOrder? = null,
            val relatedCategoryList: List<RelatedCategory> = emptyList(),
            val relatedBrandList: List<RelatedBrandInfo> = emptyList(),
            val memberCollectionIds: List<String> = emptyList(),
            val salePageListingAdditionalInfo: SalePageListingAdditionalInfo = SalePageListingAdditionalInfo(),
            val specChartViewData: SpecChartViewData? = null,
            val addOnsInfo: SalePageAddOnsInfo? = null,
            val staffBoardCoordinateItems: List<StaffBoardCardData>? = null,
            val bundleInfoData: List<BundleInfoData>? = null,
        ) : Event()

        /** [errorCode] is the server's message code, e.g. "SalePage-01"; null when the call failed. */
        class OnSalePageInfoError(val errorCode: String?) : Event()
        class OnBundleSalePageInfoError(val errorCode: String?) : Event()
        /**
         * Carries no data; it signals that getRecommendProductWrapper now returns this fetch's
         * recommendations.
         */
        class OnRecommendProductRequestFinished : Event()
    }

    /**
     * LiveData keeps the last value, so an observer added after a fetch still receives that page
     * or error.
     */
    val salePageRequestFinished = MutableLiveData<Event.OnSalePageRequestFinished>()
    val salePageInfoError = MutableLiveData<Event.OnSalePageInfoError>()
    val bundleSalePageInfoError = MutableLiveData<Event.OnBundleSalePageInfoError>()
    val backInStockAlertSkuIdsEvent = MutableLiveData<List<String>>()
    /**
     * It is exposed read-only through getEventLiveData and set right after salePageRequestFinished
     * in the same coroutine step.
     */
    private val eventLiveData = MutableLiveData<Event.OnRecommendProductRequestFinished>()

    /** The SKU ids the member asked to be told about when back in stock. */
    var backInStockAlertSkuIds: List<String> = emptyList()
        /**
         * Written only by fetchBackInStockAlerts, which posts the same list to
         * backInStockAlertSkuIdsEvent.
         */
        private set

    /**
     * Replaced as a whole each time fetchSalePage reaches the recommendations step; readers should
     * wait for OnRecommendProductRequestFinished.
     */
    private var recommendProductWrapper = RecommendProductWrapper()

    fun getEventLiveData(): LiveData<Event.OnRecommendProductRequestFinished> = eventLiveData

    fun hasRecommendProducts(): Boolean = recommendProductWrapper.products.isNotEmpty()

    fun getRecommendProductWrapper(): RecommendProductWrapper = recommendProductWrapper

    /** Fetches by numeric id, or by hidden code when [idOrCode] is not a number. */
    fun fetchSalePage(recommendLimit: Int, idOrCode: String) {
        viewModelScope.launch {
            val answer = answerOf {
                // A value such as "1234" goes as the first argument. A code such as "A1b2" goes as
                // the second, with null first. toIntOrNull rejects numbers outside Int range, so a
                // very long digit string is sent as a code.
                if (idOrCode.toIntOrNull() != null) WebApiClient.getSalePageV2Info(idOrCode)
                else WebApiClient.getSalePageV2Info(null, idOrCode)
            }
            // A null answer or any ReturnCode other than API0001 ends in OnSalePageInfoError
            // carrying the answer's Message.
            if (answer?.get("ReturnCode")?.asString == "API0001") {
                val data = answer.getAsJsonObject("Data")
                // The whole Data object maps onto SalePageWrapper. Its additionalInfo member is
                // mapped again on its own, and when it is missing, a default
                // SalePageAdditionalInfo is used.
                val wrapper = Gson().fromJson(data, SalePageWrapper::class.java)
                val additionalInfo = data.getAsJsonObject("additionalInfo")
                    ?.let { Gson().fromJson(it, SalePageAdditionalInfo::class.java) } ?: SalePageAdditionalInfo()
                // Any Exception here only leaves the event without a chart.
                val specChart = try {
                    specChartRepo.getSpecChart(wrapper.salePageId)
                } catch (e: Exception) {
                    null
                }
                // The recommendations are in before the page is drawn, which adds their row only when
                // there are some: block A, or block B when A has none.
                recommendProductWrapper = try {
                    // recommendLimit goes unchanged to both blocks. An exception from A skips B
                    // altogether, and any exception yields an empty RecommendProductWrapper.
                    recommendARepo.getRecommendProducts(wrapper.salePageId, recommendLimit)
                        .takeIf { it.products.isNotEmpty() } ?: recommendBRepo.getRecommendProducts(wrapper.salePageId, recommendLimit)
                } catch (e: Exception) {
                    RecommendProductWrapper()
                }
                // Only recommendation entries that are ProductCardEntity reach the data source;
                // other kinds stay only in recommendProductWrapper.
                multiProductCardDataSource.addDirectProducts(recommendProductWrapper.products.filterIsInstance<ProductCardEntity>())
                // The page's extra blocks (the shop's hot list, the regular order setting), its category's smart tags
                // and the member's collections; a failed call leaves its part empty.
                val extra = try {
                    // This one GraphQL call supplies both the hot list and the regular order
                    // setting. On an Exception the hot list is empty and the regular order comes
                    // from SalePageRegularOrder.from(null).
                    GraphQLApiClient.executeQuery(Android_salePage_extraQuery(NyConfigV2.getShopId(), wrapper.salePageId)).data?.salePageExtra
                } catch (e: Exception) {
                    null
                }
                // Null entries are dropped before each becomes a SalePageHotInfo; the same list
                // goes to the data source and into the event.
                val hotList = SalePageHotList(extra?.hotSaleList?.data.orEmpty().filterNotNull().map(::SalePageHotInfo))
                multiProductCardDataSource.setHotInfos(hotList.salePages)
                val smartTags = try {
                    // Smart tags are looked up by the page's shopCategoryId, not its sale page id,
                    // and null tags are dropped.
                    GraphQLApiClient.executeQuery(Android_smartTagDataQuery(NyConfigV2.getShopId(), wrapper.shopCategoryId))
                        .data?.smartTagData?.tags.orEmpty().filterNotNull()
                } catch (e: Exception) {
                    emptyList()
                }
                val memberCollectionIds = try {
                    MemberCollectionRepo().fetchMemberCollectionIds()
                } catch (e: Exception) {
                    emptyList()
                }
                // Each suspend call above finishes in turn within this one coroutine, so the page
                // is posted once, complete, and never in part.
                salePageRequestFinished.value = Event.OnSalePageRequestFinished(
                    wrapper,
                    salePageHotList = hotList,
                    smartTagInfo = SalePageSmartTagData(smartTags),
                    additionalInfo = additionalInfo,
                    regularOrder = SalePageRegularOrder.from(extra?.regularSalePageSetting),
                    memberCollectionIds = memberCollectionIds,
                    specChartViewData = specChart,
                )
                eventLiveData.value = Event.OnRecommendProductRequestFinished()
            } else {
                salePageInfoError.value = Event.OnSalePageInfoError(answer?.message())
            }
        }
    }

    /**
     * Gives null when Message is missing, JSON null, an object or an array, since only a primitive
     * is read as a string.
     */
    private fun JsonObject.message(): String? = get("Message")?.takeIf { it.isJsonPrimitive }?.asString

    /** The member's back-in-stock alerts on the SKUs of the sale page, as the shop keeps them. */
    fun fetchBackInStockAlerts(memberCode: String?, salePageId: String) {
        viewModelScope.launch {
            try {
                val answer = WebApiClient.getBackInStockAlertSkuIds(memberCode, salePageId)
                // Any other ReturnCode keeps the previous list and posts nothing. Each Data
                // element is read as a string, so numeric ids also come back as text.
                if (answer["ReturnCode"]?.asString == "API0001") {
                    backInStockAlertSkuIds = answer.getAsJsonArray("Data").map { it.asString }
                    backInStockAlertSkuIdsEvent.value = backInStockAlertSkuIds
                }
            } catch (e: Exception) {
                ApiErrorHandler.handle(e)
            }
        }
    }

    /** Back on the page: the cart badge is refreshed. */
    fun onPageResume() {
        ShoppingCartCountHelper.refreshCount(null)
    }
}

/**
 * Returns a ProductPageViewModel for whatever class is asked for; the unchecked cast holds only
 * when the caller requests ProductPageViewModel.
 */
class ProductPageViewModelFactory(
    private val multiProductCardDataSource: ProductPageMultiProductCardDataSource,
    private val recommendARepo: ProductPageRecommendARepo,
    private val recommendBRepo: ProductPageRecommendBRepo,
    private val specChartRepo: ProductSpecChartRepo,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ProductPageViewModel(multiProductCardDataSource, recommendARepo, recommendBRepo, specChartRepo) as T
}
