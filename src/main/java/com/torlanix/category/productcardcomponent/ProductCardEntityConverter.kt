/*
 * Converts product payloads from many sources into the shared ProductCardEntity, so that one
 * product card can show a CMS product, a BFF product, a favorite, a hot-sale item, a shop-category
 * page, an info-module item, a promotion page, a sale-page list entry, a short sale page, a search
 * hit, an add-on product or a back-in-stock record. Each mapper is a standalone extension function
 * that reads its receiver and builds one entity, with no shared state and no required call order.
 * The mappers differ mainly in their defaults. Missing prices usually become BigDecimal.ZERO,
 * missing pair points 0 and a missing display type PriceDisplayType.Price. Image URLs are used as
 * they are, passed through StringUtils.formatUrl or prefixed with "https:", depending on the
 * source. Any field a mapper does not pass keeps the default that ProductCardEntity declares.
 */
package com.torlanix.category.productcardcomponent

import com.torlanix.base.utils.StringUtils
import com.torlanix.cms.data.CmsProduct
import com.torlanix.core.model.bffmodel.scalar.MetaFieldModel
import com.torlanix.core.model.date.TorlanixDate
import com.torlanix.core.model.date.NyTimestamp
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.model.salepage.PriceDisplayType
import com.torlanix.core.model.salepagev2info.SalePageKindDef
import com.torlanix.core.model.salepagev2info.SoldOutActionType
import com.torlanix.data.bffmodel.cms.data.ProductDataResponse
import com.torlanix.data.bffmodel.favorite.FavoriteData
import com.torlanix.data.bffmodel.hotsale.HotSaleData
import com.torlanix.data.bffmodel.salepage.DisplayPointsPayPair
import com.torlanix.data.bffmodel.salepage.SalePageHotInfo
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.data.model.displaytag.toDisplayTagGroup
import com.torlanix.data.model.displaytag.toDisplayTagGroupList
import com.torlanix.data.model.infomodule.InfoModuleCommonDetailDataItemList
import com.torlanix.data.model.promotion.v3.SalePage as PromotionV3SalePage
import com.torlanix.data.model.promotionprice.toPricePromotion
import com.torlanix.data.model.salepage.toPriceDisplayType
import com.torlanix.data.model.salepage.SalePageListResponse
import com.torlanix.data.model.salepage.SalePageShort
import com.torlanix.data.model.salepagegroup.toSalePageGroup
import com.torlanix.data.model.salepagev2info.parseDisplayPointsPayPairs
import com.torlanix.data.model.saleschannel.SalesChannel
import com.torlanix.data.model.saleschannel.isOnlyInStore
import com.torlanix.graphql.api.fragment.SalePageFromSearch
import com.torlanix.product.data.AddOnsProduct
import com.torlanix.trace.backinstock.BackInStockInfo

import java.math.BigDecimal

/**
 * Sold out means status exactly 0, so status 1 gives isSoldOut false. isComingSoon is fixed to
 * true and pairsList is always empty, whatever the CMS data holds. The product code falls back to
 * the sale page id as text, so an id of 123 with no code gives code "123". The selling start is
 * converted with toLong() and wrapped in NyTimestamp.
 */
fun CmsProduct.fromCmsProduct(): ProductCardEntity = ProductCardEntity(
    realSalePageId = this.getSalePageId().toInt(),
    title = this.getTitle().orEmpty(),
    picList = this.getPicList().orEmpty(),
    imageUrl = this.getImgUrl(),
    price = this.getPrice() ?: BigDecimal.ZERO,
    suggestPrice = this.getSuggestPrice() ?: BigDecimal.ZERO,
    priceDisplayType = this.getPriceDisplayType() ?: PriceDisplayType.Price,
    pairsPrice = this.getPairsPrice() ?: BigDecimal.ZERO,
    pairsPoint = this.getPairsPoints()?.toInt() ?: 0,
    pairsList = listOf(),
    displayTags = this.getDisplayTags().orEmpty(),
    isSoldOut = this.getStatus() == 0,
    isComingSoon = true,
    sellingStartDateTime = NyTimestamp(this.getSellingStartDateTime().toLong()),
    soldOutActionType = SoldOutActionType.from(this.getSoldOutActionType()),
    code = this.getCode() ?: this.getSalePageId().toString(),
    salePageDef = SalePageKindDef.from(this.getStatusDef()),
    promotionPrices = this.getPromotionPrices().orEmpty(),
    isRestricted = this.getRestricted() ?: false,
    metaFieldModel = this.getMetafields() ?: MetaFieldModel(),
)

/**
 * A missing sale page id becomes 0. A null status counts as not sold out, and only 0 counts as
 * sold out. Missing selling and listing starts become timestamp 0. isComingSoon is fixed to true.
 * A null sales channel array becomes an empty list before SalesChannel decides isOnlyInStore.
 * Image URLs here are not passed through StringUtils.formatUrl, unlike most other mappers.
 */
fun ProductDataResponse.fromProductDataResponse(): ProductCardEntity = ProductCardEntity(
    realSalePageId = getSalePageId()?.toInt() ?: 0,
    title = getTitle().orEmpty(),
    picList = getPicList().orEmpty(),
    imageUrl = if (isDynamicPic() == true) {
        // The dynamic picture is used only when isDynamicPic() returns exactly true. Both null and
        // false take the static branch.
        getDynamicPicUrl().orEmpty()
    } else {
        // A null static URL gives an empty image URL. It does not fall back to the dynamic URL.
        getPicUrl().orEmpty()
    },
    price = getPrice() ?: BigDecimal.ZERO,
    suggestPrice = getSuggestPrice() ?: BigDecimal.ZERO,
    priceDisplayType = getPriceDisplayType() ?: PriceDisplayType.Price,
    pairsPrice = getPairsPrice() ?: BigDecimal.ZERO,
    pairsPoint = getPairsPoints() ?: 0,
    pairsList = getDisplayPointsPayPairs().orEmpty(),
    displayTags = getDisplayTags().orEmpty(),
    isSoldOut = getStatus()?.let { it == 0 } ?: false,
    isComingSoon = true,
    sellingStartDateTime = NyTimestamp(getSellingStartDateTime()?.toLong() ?: 0L),
    soldOutActionType = SoldOutActionType.from(getSoldOutActionType()),
    code = getCode() ?: getSalePageId().toString(),
    salePageDef = SalePageKindDef.from(getStatusDef()),
    promotionPrices = getPricePromotions()?.map { it.toPricePromotion() }.orEmpty(),
    isRestricted = isRestricted() ?: false,
    listingStartDateTime = NyTimestamp(getListingStartDateTime()?.toLong() ?: 0L),
    showSellingStartDateTime = isShowSellingStartDateTime() ?: false,
    enableIsComingSoon = isEnableIsComingSoon() ?: false,
    metaFieldModel = MetaFieldModel(getMetafields() ?: mapOf()),
    isOnlyInStore = SalesChannel(getSalesChannel()?.toList().orEmpty()).isOnlyInStore,
)

/**
 * A picUrl is formatted only when present, and otherwise the image URL becomes an empty string.
 * isSoldOut and isComingSoon are both fixed to false. The display type, the dates, the metafields
 * and isOnlyInStore are passed through without defaults. isRestricted, soldOutActionType and
 * salePageGroup are not set, so the entity's own defaults apply.
 */
fun FavoriteData.fromFavoriteData(): ProductCardEntity = ProductCardEntity(
    realSalePageId = salePageId?.toInt() ?: 0,
    title = title.orEmpty(),
    picList = emptyList(),
    imageUrl = picUrl?.let { StringUtils.formatUrl(it) }.orEmpty(),
    price = price ?: BigDecimal.ZERO,
    suggestPrice = suggestPrice ?: BigDecimal.ZERO,
    priceDisplayType = priceDisplayType,
    pairsPrice = pairsPrice ?: BigDecimal.ZERO,
    pairsPoint = pairsPoint ?: 0,
    pairsList = displayPointsPayPairsList.parseDisplayPointsPayPairs(),
    displayTags = displayTags ?: emptyList(),
    isSoldOut = false,
    isComingSoon = false,
    sellingStartDateTime = sellingStartDateTime,
    promotionPrices = promotionPrices ?: emptyList(),
    listingStartDateTime = listingStartDateTime,
    enableIsComingSoon = enableIsComingSoon,
    showSellingStartDateTime = isShowSellingStartDateTime,
    metaFieldModel = metafields,
    isOnlyInStore = isOnlyInStore,
)

/**
 * This follows fromFavoriteData, with getters instead of properties. It sets no selling or listing
 * start, so those keep the entity defaults. Sold-out and coming-soon are both fixed to false, and
 * promotion prices, restriction and metafields pass through as returned.
 */
fun HotSaleData.fromHotSaleData(): ProductCardEntity = ProductCardEntity(
    realSalePageId = getSalePageId()?.toInt() ?: 0,
    title = getTitle().orEmpty(),
    picList = emptyList(),
    imageUrl = getPicUrl()?.let { StringUtils.formatUrl(it) }.orEmpty(),
    price = getPrice() ?: BigDecimal.ZERO,
    suggestPrice = getSuggestPrice() ?: BigDecimal.ZERO,
    priceDisplayType = getPriceDisplayType(),
    pairsPrice = getPairsPrice() ?: BigDecimal.ZERO,
    pairsPoint = getPairsPoints() ?: 0,
    pairsList = getDisplayPointsPayPairs().parseDisplayPointsPayPairs(),
    displayTags = getDisplayTags() ?: emptyList(),
    isSoldOut = false,
    isComingSoon = false,
    promotionPrices = getPromotionPrices(),
    isRestricted = isRestricted(),
    metaFieldModel = getMetafields(),
)

/**
 * Every value is taken from the receiver as it stands, with no null fallbacks. Only the picture
 * URL is formatted. The sold-out action is fixed to NO_RESTOCK and the selling start to timestamp
 * 0. isComingSoon is true and isSoldOut is false, whatever the hot info holds.
 */
fun SalePageHotInfo.fromSalePageHotInfo(): ProductCardEntity = ProductCardEntity(
    realSalePageId = salePageId,
    title = title,
    picList = emptyList(),
    imageUrl = StringUtils.formatUrl(picUrl),
    price = price,
    suggestPrice = suggestPrice,
    priceDisplayType = priceDisplayType,
    pairsPrice = pairsPrice,
    pairsPoint = pairsPoint,
    pairsList = displayPointsPayPairsList.parseDisplayPointsPayPairs(),
    displayTags = displayTags,
    promotionPrices = pricePromotion,
    isComingSoon = true,
    soldOutActionType = SoldOutActionType.NO_RESTOCK,
    isSoldOut = false,
    sellingStartDateTime = NyTimestamp(0),
)

/**
 * isDynamicPic picks which URL to read. The chosen URL is formatted only if it is non-null, and a
 * null becomes an empty string. Each entry of the picture list is formatted one by one. A null
 * selling quantity becomes 0. Prices, dates, tags and flags are copied from the getters without
 * defaults.
 */
fun SalePage.fromShopCategorySalePage() = ProductCardEntity(
    realSalePageId = getSalePageId(),
    title = getTitle().orEmpty(),
    picList = getPicList()?.map { StringUtils.formatUrl(it) }.orEmpty(),
    imageUrl = (if (isDynamicPic) getDynamicPicUrl() else getPicUrl())?.let { StringUtils.formatUrl(it) }.orEmpty(),
    suggestPrice = getSuggestPrice(),
    price = getPrice(),
    priceDisplayType = getPriceDisplayType(),
    pairsPrice = getPairsPrice(),
    pairsPoint = getPairsPoints(),
    pairsList = getDisplayPointsPayPairs().parseDisplayPointsPayPairs(),
    displayTags = getDisplayTags(),
    isSoldOut = isSoldOut(),
    isComingSoon = isComingSoon(),
    sellingStartDateTime = getSellingStartDateTime(),
    soldOutActionType = SoldOutActionType.from(getSoldOutActionType()),
    sellingQty = getSellingQty() ?: 0,
    salePageGroup = getSalePageGroup(),
    promotionPrices = getPromotionPrices(),
    isRestricted = isRestricted(),
    listingStartDateTime = getListingStartDateTime(),
    showSellingStartDateTime = isShowSellingStartDateTime(),
    enableIsComingSoon = isEnableIsComingSoon(),
    metaFieldModel = getMetafields(),
    isOnlyInStore = isOnlyInStore(),
)

fun InfoModuleCommonDetailDataItemList.fromInfoModuleCommonDetailDataItemList() = ProductCardEntity(
    realSalePageId = getSalePageId()?.toInt() ?: 0,
    title = getTitle().orEmpty(),
    picList = getPicList()?.map { "https:$it" }.orEmpty(),
    imageUrl = "https:${getPicUrl()}",
    price = getPrice() ?: BigDecimal.ZERO,
    suggestPrice = getSuggestPrice() ?: BigDecimal.ZERO,
    priceDisplayType = PriceDisplayType.Price,
    pairsPrice = BigDecimal.ZERO,
    pairsPoint = 0,
    pairsList = getDisplayPointsPayPairsList() ?: emptyList(),
    displayTags = getDisplayTags()?.map { it.toDisplayTagGroup() }.orEmpty(),
    isSoldOut = false,
    isComingSoon = false,
    sellingStartDateTime = NyTimestamp(0L),
    promotionPrices = getPromotionPriceList()?.map { it.toPricePromotion() }.orEmpty(),
    metaFieldModel = MetaFieldModel(getMetafields().orEmpty()),
    isOnlyInStore = SalesChannel(getSalesChannel()).isOnlyInStore,
)

/**
 * The sale page id is narrowed with toInt(). The selling and listing starts are wrapped as given
 * into NyTimestamp. Missing pair price, pair points, pairs list and tags become zero, 0 or empty
 * lists. A null sales channel becomes an empty list before isOnlyInStore is worked out.
 */
fun PromotionV3SalePage.fromPromotionV3SalePage() = ProductCardEntity(
    realSalePageId = salePageId.toInt(),
    title = title,
    picList = listOf(),
    imageUrl = salePageImageUrl,
    isSoldOut = isSoldOut,
    sellingStartDateTime = NyTimestamp(sellingStartDateTime),
    isComingSoon = isComingSoon,
    suggestPrice = suggestPrice,
    price = price,
    priceDisplayType = priceDisplayType ?: PriceDisplayType.Price,
    pairsPrice = pairsPrice ?: BigDecimal.ZERO,
    pairsPoint = pairsPoints ?: 0,
    pairsList = displayPointsPayPairsList ?: emptyList(),
    displayTags = displayTags ?: emptyList(),
    isRestricted = isRestricted,
    listingStartDateTime = NyTimestamp(listingStartDateTime),
    showSellingStartDateTime = isShowSellingStartDateTime,
    enableIsComingSoon = enableIsComingSoon,
    metaFieldModel = MetaFieldModel(metafields ?: mapOf()),
    isOnlyInStore = SalesChannel(salesChannel?.toList().orEmpty()).isOnlyInStore,
    soldOutActionType = SoldOutActionType.from(soldOutActionType),
)

/**
 * A missing sold-out flag counts as sold out (true) here. A missing selling start becomes a fresh
 * TorlanixDate(). A missing listing start becomes timestamp 0. Missing prices and pair prices become
 * zero, and missing pair points become 0.
 */
fun SalePageListResponse.Data.fromSalePageListResponseData(): ProductCardEntity = ProductCardEntity(
    realSalePageId = this.getSalePageId(),
    title = this.getTitle().orEmpty(),
    picList = this.getPicList()?.map { url -> StringUtils.formatUrl(url) }.orEmpty(),
    imageUrl = if (this.isDynamicPic() == true) {
        // The URL is formatted only when non-null. The dynamic URL is chosen only when
        // isDynamicPic() returns exactly true.
        this.getDynamicPicUrl()?.let { StringUtils.formatUrl(it) }.orEmpty()
    } else {
        // Both a null and a false from isDynamicPic() lead here, so a page whose dynamic status is
        // unknown shows its static picture.
        this.getPicUrl()?.let { StringUtils.formatUrl(it) }.orEmpty()
    },
    isSoldOut = this.isSoldOut() ?: true,
    sellingStartDateTime = NyTimestamp(this.getSellingStartDateTime() ?: TorlanixDate()),
    isComingSoon = this.isComingSoon() ?: false,
    suggestPrice = this.getSuggestPrice() ?: BigDecimal.ZERO,
    price = this.getPrice() ?: BigDecimal.ZERO,
    priceDisplayType = this.getPriceDisplayType() ?: PriceDisplayType.Price,
    pairsPrice = this.getPairsPrice() ?: BigDecimal.ZERO,
    pairsPoint = this.getPairsPoints() ?: 0,
    pairsList = this.getDisplayPointsPayPairsList() ?: emptyList(),
    sellingQty = this.getSellingQty() ?: 0,
    code = this.getSalePageCode() ?: this.getSalePageId().toString(),
    salePageDef = SalePageKindDef.from(this.getStatusDef()),
    soldOutActionType = SoldOutActionType.from(this.getSoldOutActionType()),
    displayTags = this.getDisplayTags() ?: emptyList(),
    promotionPrices = this.getPromotionPriceList()?.map { it.toPricePromotion() }.orEmpty(),
    isRestricted = this.isRestricted() ?: false,
    salePageGroup = this.getSalePageGroup().toSalePageGroup(),
    listingStartDateTime = NyTimestamp(this.getListingStartDateTime()?.timeLong ?: 0L),
    showSellingStartDateTime = this.isShowSellingStartDateTime() ?: false,
    enableIsComingSoon = this.getEnableIsComingSoon() ?: false,
    metaFieldModel = MetaFieldModel(this.getMetafields() ?: mapOf()),
    isOnlyInStore = SalesChannel(this.getSalesChannel()?.toList()).isOnlyInStore,
)

/**
 * The capitalised property names are used as they stand. Missing selling and listing dates become
 * a fresh TorlanixDate(), and missing prices become zero.
 */
fun SalePageShort.fromSalePageShort() = ProductCardEntity(
    realSalePageId = this.SalePageId,
    title = Title.orEmpty(),
    picList = PicList?.map { StringUtils.formatUrl(it) }.orEmpty(),
    imageUrl = StringUtils.formatUrl(PicUrl),
    suggestPrice = SuggestPrice ?: BigDecimal.ZERO,
    price = Price ?: BigDecimal.ZERO,
    priceDisplayType = priceDisplayType ?: PriceDisplayType.Price,
    pairsPrice = pairsPrice ?: BigDecimal.ZERO,
    pairsPoint = pairsPoints,
    pairsList = displayPointsPayPairsList ?: emptyList(),
    displayTags = displayTags ?: emptyList(),
    promotionPrices = promotionPriceList?.map { it.toPricePromotion() } ?: emptyList(),
    isSoldOut = IsSoldOut,
    soldOutActionType = com.torlanix.core.model.salepagev2info.SoldOutActionType.from(this.SoldOutActionType),
    isComingSoon = true,
    sellingStartDateTime = NyTimestamp(SellingStartDateTime ?: TorlanixDate()),
    isRestricted = isRestricted,
    listingStartDateTime = NyTimestamp(listingStartDateTime ?: TorlanixDate()),
    showSellingStartDateTime = isShowSellingStartDateTime,
    enableIsComingSoon = enableIsComingSoon,
    metaFieldModel = MetaFieldModel(metafields ?: mapOf()),
    isOnlyInStore = SalesChannel(this.salesChannel?.toList()).isOnlyInStore,
)

/**
 * Picture URLs get "https:" put in front, in the same way as the info-module mapper. The numbers
 * are turned into text and then into BigDecimal, so a Double such as 19.9 gives BigDecimal 19.9
 * rather than the long binary expansion that BigDecimal(Double) would give. Tag wrappers that are
 * null, or that hold a null displayTag, are dropped before the conversion into tag groups.
 * isRestricted is true only when the value is exactly true. Missing selling and listing starts
 * become timestamp 0, and isComingSoon is fixed to true.
 */
fun SalePageFromSearch.fromSalePageFromSearch() = ProductCardEntity(
    realSalePageId = getSalePageId()?.toInt() ?: 0,
    title = this.getTitle().orEmpty(),
    picList = getPicList().orEmpty().map { "https:$it" },
    imageUrl = "https:${getPicUrl()}",
    suggestPrice = this.getSuggestPrice()?.let { res -> BigDecimal(res.toString()) } ?: BigDecimal.ZERO,
    price = this.getPrice()?.let { res -> BigDecimal(res.toString()) } ?: BigDecimal.ZERO,
    priceDisplayType = this.getPriceDisplayType().toPriceDisplayType(),
    pairsPrice = this.getPairsPrice()?.let { res -> BigDecimal(res.toString()) } ?: BigDecimal.ZERO,
    pairsPoint = this.getPairsPoints() ?: 0,
    // Null entries are skipped
    pairsList = getDisplayPointsPayPairsList()?.mapNotNull { pair -> pair?.let { DisplayPointsPayPair(it) } }
        .parseDisplayPointsPayPairs(),
    displayTags = this.getDisplayTags()?.mapNotNull { it?.displayTag }.toDisplayTagGroupList(),
    isComingSoon = true,
    soldOutActionType = SoldOutActionType.from(this.getSoldOutActionType()),
    metaFieldModel = this.getMetafields() ?: MetaFieldModel(),
    isRestricted = isRestricted() == true,
    salePageGroup = this.getSalePageGroup().toSalePageGroup(),
    isSoldOut = isSoldOut() ?: false,
    sellingStartDateTime = getSellingStartDateTime() ?: NyTimestamp(0L),
    listingStartDateTime = getListingStartDateTime() ?: NyTimestamp(0L),
    showSellingStartDateTime = isShowSellingStartDateTime() ?: false,
    enableIsComingSoon = getEnableIsComingSoon() ?: false,
    promotionPrices = getPromotionPrices()?.map { it?.promotionPrice.toPricePromotion() }.orEmpty(),
    isOnlyInStore = SalesChannel(getSalesChannel()).isOnlyInStore,
)

/**
 * The suggested price becomes zero when isShowPrice() is false, so the card has no suggested price
 * to compare against. The sold-out action type is passed through without conversion. The display
 * type, pair fields, tags, dates and metafields are not set, so the entity defaults apply.
 */
fun AddOnsProduct.fromAddOnsProduct() = ProductCardEntity(
    realSalePageId = this.getId(),
    title = this.getTitle(),
    picList = emptyList(),
    imageUrl = this.getPicUrl(),
    isSoldOut = this.isSoldOut(),
    isComingSoon = false,
    soldOutActionType = this.getSoldOutActionType(),
    pairsList = listOf(),
    price = this.getPrice(),
    suggestPrice = if (this.isShowPrice()) this.getSuggestPrice() else BigDecimal(0.0),
)

/**
 * This is the only mapper here that sets salePageSeq. The sold-out action is fixed to
 * BACK_IN_STOCK_ALERT whatever the record holds. Only the selling price gets a zero fallback. The
 * suggested price, pair price and pair points are passed through as returned.
 */
fun BackInStockInfo.fromBackInStockInfo() = ProductCardEntity(
    realSalePageId = this.getSalePageId(),
    salePageSeq = this.getSalePageSeq(),
    title = this.getTitle(),
    picList = emptyList(),
    imageUrl = StringUtils.formatUrl(this.getPicUrl()),
    isSoldOut = this.isSoldOut(),
    isComingSoon = false,
    soldOutActionType = SoldOutActionType.BACK_IN_STOCK_ALERT,
    price = this.getPrice() ?: BigDecimal.ZERO,
    suggestPrice = this.getSuggestPrice(),
    priceDisplayType = this.getPriceDisplayType(),
    pairsPrice = this.getPairsPrice(),
    pairsPoint = this.getPairsPoints(),
    pairsList = this.getDisplayPointsPayPairs().parseDisplayPointsPayPairs(),
    displayTags = this.getDisplayTags(),
    promotionPrices = this.getPromotionPrices(),
    metaFieldModel = this.getMetafields(),
    isOnlyInStore = this.isOnlyInStore(),
)
