/*
 * Builds the shop's web page URLs and the regex patterns used to recognise in-app paths, all as
 * static string concatenation. Most methods read the host name and shop id from the shared static
 * domainProvider at call time, so results follow whichever provider setDomainProvider last
 * installed. Until that call, they build from the EmptyDomainProvider set at class load. Pattern
 * methods embed getShopRefPath, and most put an optional "/v2/official" group in front of it. A
 * few builders take the host as an argument instead of using the provider, and every argument is
 * inserted into the URL as given.
 */
package com.torlanix.core.global.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torlanix.core.model.provider.DomainProvider;
import com.torlanix.core.model.provider.EmptyDomainProvider;

public class TorlaNixWSConfig {

	/**
	 * Shared by nearly every builder here and replaced only through setDomainProvider.
	 */
	public static DomainProvider domainProvider = new EmptyDomainProvider();

	/**
	 * Shop Entry
	 */
	@NonNull
	public static String getShopHomeUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "?shopId=" + domainProvider.getShopId();
	}

	/**
	 * @param salePageId product id
	 * @param salePageCode product code
	 * @param action 購物車動作
	 * @param lang 語言
	 * @param from 購物車位置來源
	 * @return Product to shopping cart page URL
	 */
	@NonNull
	public static String getProductToCartUrl(@NonNull String salePageId, @NonNull String salePageCode, @NonNull String action, @NonNull String lang, @Nullable String from) {
		String url = "https://" + domainProvider.getAppServerHostName()
			+ "/V2/ProductToCart?shopId=" + domainProvider.getShopId()
			+ "&salePageId=" + salePageId
			+ "&salePageCode=" + salePageCode
			+ "&action=" + action
			+ "&lang=" + lang;
		// Only null omits the parameter; an empty string still appends "&from=".
		if (from != null) {
			url += "&from=" + from;
		}
		return url;
	}


	/**
	 * MGM to invite
	 */
	public static String getSharedInvitationUrl(String serverBaseUrl, String invitePromoCode, String promotionEngineId) {
		// The host comes from the argument, not the provider, and the three campaign tags are
		// fixed for every invitation link.
		return "https://" + serverBaseUrl + "/V2/MyAccount/SharedInvitation?invitePromoCode=" + invitePromoCode
			+ "&promotionEngineId=" + promotionEngineId
			+ "&utm_source=MGM&utm_medium=Share&utm_campaign=SharedInvitation";
	}


	public static String getAppPrivacyUrl(int shopId){
		// The host comes from the provider (through its getter), but the shopId query value is the
		// caller's argument rather than the provider's shop id.
		return "https://" + TorlaNixWSConfig.getDomainProvider().getAppServerHostName()
				+ "/MyAccount/AppPrivacy?shopId=" + shopId;
	}


	/**
	 * A staff board look's detail page; region is "jp" or "tw", the variant of the page.
	 */
	public static String getStaffBoardDetailUrl(String webDomain, String id, String region) {
		return "https://" + webDomain + getShopRefPath() + "/staffboard/" + region + "/" + id;
	}


	/**
	 * URI pattern for hidden pages
	 */
	public static String getHiddenPageUrlPattern() {
		// Group 1 is the optional "/v2/official" prefix, and (?i) makes only the rest of the
		// pattern case-insensitive. The class [\d\S&&[^/]] is the intersection of "digit or
		// non-whitespace" with "not slash", so group 2 captures one non-whitespace path segment.
		// Group 3 takes any remaining suffix. For shop 7, "/v2/official/ref/7/CmsHiddenPage/abc/x"
		// matches with group 2 "abc".
		String pattern = "(/v2/official|)" + getShopRefPath() + "(?i)/cmshiddenpage/([\\d\\S&&[^/]]+)(/.*|)";
		return pattern;
	}

	/**
	 * URI pattern for custom pages
	 */
	public static String getCustomPageUrlPattern() {
		// Same group layout as the hidden-page pattern: group 2 is the page segment and group 3 is
		// any trailing path.
		String pattern = "(/v2/official|)" + getShopRefPath() + "(?i)/cmscustompage/([\\d\\S&&[^/]]+)(/.*|)";
		return pattern;
	}

	/**
	 * URI pattern for sale pages
	 */
	public static String getSalePageUrlPattern() {
		// The id must be all digits and is not captured, and "/{0,1}" allows one trailing slash.
		// For shop 7, "/ref/7/salepage/123/" matches but "/ref/7/SalePage/123" does not, because
		// no (?i) is present.
		String pattern = "(/v2/official|)" + getShopRefPath() + "/salepage/\\d+/{0,1}";
		return pattern;
	}

	/**
	 * URI pattern for sale pages with codes
	 */
	public static String getSalePageCodeUrlPattern() {
		// Unlike getSalePageUrlPattern, the segment may contain letters, is captured as group 2,
		// and "salepage" matches in any case.
		String pattern = "(/v2/official|)" + getShopRefPath() + "(?i)/salepage/([\\d\\S&&[^/]]+)/{0,1}";
		return pattern;
	}

	/**
	 * URI pattern for promotion engines
	 */
	public static String getPromotionEngineUrlPattern() {
		// Numeric-id patterns from here down share the shape prefix +
		// /ref/<shopId>/<segment>/<digits> + optional slash, match case-sensitively and capture
		// nothing but the prefix group.
		String pattern = "(/v2/official|)" + getShopRefPath() + "/promotionengine/\\d+/{0,1}";
		return pattern;
	}

	/**
	 * URI pattern for articles
	 */
	public static String getArticleUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/article/\\d+/{0,1}";
		return pattern;
	}

	/**
	 * URI pattern for article list
	 */
	public static String getArticleListUrlPattern() {
		// List patterns carry no id, only the segment and an optional trailing slash.
		String pattern = "(/v2/official|)" + getShopRefPath() + "/articlelist/{0,1}";
		return pattern;
	}

	/**
	 * URI pattern for promotions
	 */
	public static String getPromotionUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/promotion/\\d+/{0,1}";
		return pattern;
	}

	/**
	 * URI pattern for promotion list
	 */
	public static String getPromotionListUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/promotionlist/{0,1}";
		return pattern;
	}

	/**
	 * URI pattern for coupons
	 */
	public static String getCouponUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/coupon/\\d+/{0,1}";
		return pattern;
	}

	/**
	 * URI pattern for coupon list
	 */
	public static String getCouponListUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/couponlist/{0,1}";
		return pattern;
	}

	/**
	 * URI pattern for electronic coupons
	 */
	public static String getEcouponUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/ecoupon/\\d+/{0,1}";
		return pattern;
	}

	/**
	 * URI pattern for electronic coupons list
	 */
	public static String getEcouponListUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/ecouponlist/{0,1}";
		return pattern;
	}

	/**
	 * URI pattern for shop product category
	 */
	public static String getShopSalePageCategoryUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/shopsalepagecategory/\\d+/{0,1}";
		return pattern;
	}

	/**
	 * URI pattern for multi-store product category
	 */
	public static String getMallSalePageCategoryUrlPattern() {
		// Lacks the "(/v2/official|)" group that most sibling patterns start with, so it has no
		// prefix group at all.
		String pattern = getShopRefPath() + "/mallsalepagecategory/\\d+/{0,1}";
		return pattern;
	}

	/**
	 * URI pattern for loyalty points
	 */
	public static String getLoyaltyPointUrlPattern() {
		// Ends right after the segment, with no id and no optional trailing slash.
		String pattern = "(/v2/official|)" + getShopRefPath() + "/loyaltypoint";
		return pattern;
	}

	/**
	 * URI pattern for location reward points
	 */
	public static String getLocationRewardPointUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/locationrewardpoint/\\d+/{0,1}";
		return pattern;
	}

	/**
	 * URI pattern for location list
	 */
	public static String getLocationListUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/locationlist/{0,1}";
		return pattern;
	}

	/**
	 * URI pattern for regular orders
	 */
	public static String getRegularOrderUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/regularorder/{0,1}";
		return pattern;
	}

	public static String getTradesOrderListUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/tradesorderlist/{0,1}";
		return pattern;
	}

	public static String getActivityUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/activity/\\d+/{0,1}";
		return pattern;
	}


	public static String getMyEcouponUrlPattern() {
		// Like the mall category pattern, it has no "(/v2/official|)" group.
		String pattern = getShopRefPath() + "/myecoupon/{0,1}";
		return pattern;
	}

	public static String getAlbumUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/album/\\d+/{0,1}";
		return pattern;
	}

	public static String getAlbumListUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/albumlist/{0,1}";
		return pattern;
	}

	public static String getVideoUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/video/\\d+/{0,1}";
		return pattern;
	}

	public static String getVideoListUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/videolist/{0,1}";
		return pattern;
	}

	public static String getQuestionListUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/questionlist/{0,1}";
		return pattern;
	}

	public static String getHotSaleDailyUrlPattern() {
		// Has no prefix group, while the weekly pattern below has one.
		String pattern = getShopRefPath() + "/hotsaledaily/{0,1}";
		return pattern;
	}

	public static String getHotSaleWeeklyUrlPattern() {
		String pattern = "(/v2/official|)" + getShopRefPath() + "/hotsaleweekly/{0,1}";
		return pattern;
	}

	public static String getTradesOrderListUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/TradesOrder/TradesOrderList?&shopId=" + domainProvider.getShopId();
	}

	/**
	 * Shop reference path used in the URI patterns
	 */
	public static String getShopRefPath() {
		// Every pattern method calls this on each use, so the patterns change when the provider is
		// swapped. Shop id 7 yields "/ref/7".
		return "/ref/" + domainProvider.getShopId();
	}

	/**
	 * Select product page for sale page comments
	 */
	@NonNull
	public static String getSelectProductUrl(@NonNull String salePageId, @NonNull String salePageCode, @NonNull String statusDef, boolean isSalePageBundle, boolean hasSku, @Nullable Integer skuId) {
		// The two booleans are rendered as "true" or "false" by string concatenation, and skuId is
		// appended whatever its value.
		String url = "https://" + domainProvider.getAppServerHostName()
			+ "/V2/SelectProduct/Index?statusDef=" + statusDef
			+ "&usageType=salePageComment"
			+ "&isSalePageBundle=" + isSalePageBundle
			+ "&hasSku=" + hasSku
			+ "&shopId=" + domainProvider.getShopId()
			+ "&skuId=" + skuId;

		// A non-empty code takes priority: code "ABC" adds "&salePageCode=ABC" and drops the id,
		// while an empty code falls back to "&salePageId=" plus the id.
		if (salePageCode.isEmpty()) {
			url += "&salePageId=" + salePageId;
		} else {
			url += "&salePageCode=" + salePageCode;
		}
		return url;
	}

	/**
	 * Add-ons sale page
	 */
	@NonNull
	public static String getAddOnsSalePageUrl(@NonNull String salePageId) {
		// The path starts "/AddOnsSalePage" with no "/V2" prefix, unlike the extra purchase list
		// below.
		return "https://" + domainProvider.getAppServerHostName()
			+ "/AddOnsSalePage/Index/" + salePageId
			+ "?shopId=" + domainProvider.getShopId();
	}

	/**
	 * Extra purchase list page
	 */
	@NonNull
	public static String getExtraPurchaseListUrl(@NonNull String salePageId) {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/AddOnsSalePage/ExtraPurchaseList/" + salePageId
			+ "?shopId=" + domainProvider.getShopId();
	}

	/**
	 * Catering reservation page
	 */
	public static String getCateringReservationUrl(String serverBaseUrl, String shopId, String brandId, String branchId) {
		// The host and all three ids come from arguments; this builder reads nothing from the
		// provider.
		return "https://" + serverBaseUrl + "/catalog/inlineWrapper/CateringReservation/" + shopId + "?brandId=" + brandId + "&branchId=" + branchId;
	}

	/**
	 * Ecoupon exchange location page
	 */
	@NonNull
	public static String getEcouponExchangeLocationUrl(@NonNull String ecouponId) {
		return "https://" + TorlaNixWSConfig.getDomainProvider().getAppServerHostName() + "/v2/Ecoupon/ExchangeLocation?ecouponId=" + ecouponId;
	}

	@NonNull
	public static String getOuterSalesOrderUrl(@NonNull String currentShopId, @Nullable String rUrl) {
		String rUrlPostFix = "";

		// A null rUrl adds no path segment, while any other value, even an empty one, adds "/"
		// plus the value.
		if (rUrl != null) {
			rUrlPostFix = "/" + rUrl;
		}

		// Everything after "#" is the fragment. With currentShopId "5", rUrl "orders" and provider
		// shop 7, the tail is "#/5/orders?shopId=7", so shopId sits inside the fragment rather
		// than the query string.
		return "https://" + TorlaNixWSConfig.getDomainProvider().getAppServerHostName()
			+ "/V2/MembershipCard/OuterSalesOrder#/" + currentShopId + rUrlPostFix
			+ "?shopId=" + domainProvider.getShopId();
	}

	/**
	 * Has no trailing slash; getServerRootUrl below adds one.
	 */
	public static String getServerBaseUrl() {
		return "https://" + domainProvider.getAppServerHostName();
	}

	public static String getServerRootUrl() {
		return "https://" + domainProvider.getAppServerHostName() + "/";
	}

	/**
	 * The only builder that uses the API host instead of the app host.
	 */
	public static String getApiServerUrl() {
		return "https://" + domainProvider.getApiServerHostName() + "/";
	}

	public static String getVipMemberBenefitsUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/MyAccount/VipMemberBenefits";
	}

	public static String getCrmShopMemberCardDescriptionUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/CRMShopMemberCard/Description";
	}

	public static String getLoginInfoUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/Login/LoginInfo?&shopId=" + domainProvider.getShopId();
	}

	public static String getVipLevelDescriptionUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/VipMember/LevelDescription/?shopId=" + domainProvider.getShopId();
	}

	public static String getCreditCardListUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/MyAccount/CreditCardList";
	}

	public static String getInvoiceListUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/MyAccount/InvoiceList?&shopId=" + domainProvider.getShopId();
	}

	/**
	 * Returns a String.format template whose five %s slots are filled in the order ts, tid, sid,
	 * seq, src; the shop id is already fixed when the template is built.
	 */
	public static String getInvoiceUrlTemplate() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/Invoice/Invoice"
			+ "?shopId=" + domainProvider.getShopId()
			+ "&ts=%s"
			+ "&tid=%s"
			+ "&sid=%s"
			+ "&seq=%s"
			+ "&src=%s"
			+ "&";
	}

	public static String getInvoiceDetailUrl(String invoiceNumber) {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/Invoice/InvoiceDetail/" + invoiceNumber
			+ "?shopId=" + domainProvider.getShopId();
	}

	public static String getLocationBooksUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/MyAccount/LocationBooks?&shopId=" + domainProvider.getShopId();
	}

	/**
	 * Template with three %s slots, filled in the order tid, sid, seq.
	 */
	public static String getTradesOrderDetailTemplateUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/TradesOrder/tradesOrderDetail"
			+ "?tid=%s"
			+ "&sid=%s"
			+ "&seq=%s"
			+ "&&shopId=" + domainProvider.getShopId();
	}

	public static String getTradesOrderDetailUrl(String tid) {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/TradesOrder/TradesOrderDetail/" + tid
			+ "?shopId=" + domainProvider.getShopId();
	}

	public static String getLoyaltyPointTradesOrderDetailUrl(String orderId) {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/LoyaltyPoint/TradesOrderDetailRedirect?orderId=" + orderId
			+ "&shopId=" + domainProvider.getShopId();
	}

	public static String getPurchaseTotalUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/VipMember/PurchaseTotal/?shopId=" + domainProvider.getShopId();
	}

	/**
	 * Purchase store credit
	 */
	public static String getStoreCreditUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/StoreCredit/Index?shopId=" + domainProvider.getShopId();
	}

	/**
	 * LINE base URL
	 */
	@NonNull
	public static String getLineShareUrl() {
		return "https://line.naver.jp/ti/p/";
	}

	public static String getQuestionInsertUrl() {
		// The provider's shop id is sent twice, once as sId and once as shopId.
		return "https://" + domainProvider.getAppServerHostName()
			+ "/Question/QuestionInsert/0?&sId=" + domainProvider.getShopId()
			+ "&shopId=" + domainProvider.getShopId();
	}

	public static String getRegularOrderUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/RegularOrder/index?shopId=" + domainProvider.getShopId();
	}

	/**
	 * Differs from getShopIntroduceSecondUrl only in t=3 versus t=2.
	 */
	public static String getShopIntroduceUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/shop/introduce/" + domainProvider.getShopId()
			+ "?t=3";
	}

	public static String getShopIntroduceSecondUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/shop/introduce/" + domainProvider.getShopId()
			+ "?t=2";
	}

	/**
	 * Both placeholders are %d, so String.format needs integral arguments here: the shop id for
	 * the path and the t value.
	 */
	public static String getShopIntroduceUrlTemplate() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/shop/introduce/%d"
			+ "?t=%d"
			+ "&shopId=" + domainProvider.getShopId()
			+ "&";
	}

	public static String getFormattedShopIntroduceUrl() {
		// Fills the path with the provider's shop id and t with 1, so shop 7 gives
		// ".../shop/introduce/7?t=1&shopId=7&". A shop id of a non-integral type would make
		// String.format throw IllegalFormatConversionException.
		return String.format(getShopIntroduceUrlTemplate(), domainProvider.getShopId(), 1);
	}

	public static String getShopShippingWeightProfileUrl(int shopId, int shippingId, boolean isOverseas) {
		// Produces "true" or "false", sent under the query name isOversea.
		String isOverSeasString = Boolean.valueOf(isOverseas).toString();
		return "https://" + domainProvider.getAppServerHostName()
			+ "/v2/ShippingArea/ShopShippingWeightProfile?shopId=" + shopId
			+ "&shopShippingTypeId=" + shippingId + "&isOversea=" + isOverSeasString;
	}

	public static String getLoyaltyPointInstructionUrl(int url) {
		// The int argument is used as the shopId query value.
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/LoyaltyPoint/Instruction?shopId=" + url;
	}

	/**
	 * Custom link relay for a VIP member group
	 */
	public static String getCustomLinkRelayUrl(String customLinkRelay) {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/VIPMember/CustomLinkRelay?&shopId=" + domainProvider.getShopId()
			+ "&GroupName=" + customLinkRelay;
	}

	/**
	 * Stamp point relay page
	 */
	@NonNull
	public static String getStampPointRelayUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/VipMember/StampPointRelay?shopId=" + domainProvider.getShopId();
	}

	/**
	 * Stamp point page; the caller adds which part to open ("to").
	 */
	public static String getStampPointPageUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/VipMember/StampPoint?shopId=" + domainProvider.getShopId();
	}

	/**
	 * Trades history page on its tab; subTab is appended only when it is non-null.
	 */
	public static String getTradesHistoryUrl(@NonNull String tab, @Nullable String subTab) {
		String url = "https://" + domainProvider.getAppServerHostName()
			+ "/V2/TradesOrder/TradesHistory?shopId=" + domainProvider.getShopId() + "&tab=" + tab;
		// A null subTab leaves the URL ending at the tab parameter.
		return subTab == null ? url : url + "&subTab=" + subTab;
	}

	/**
	 * Hami Point binding page
	 */
	public static String getHamiPointIndexUrl() {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/V2/VipMemberBinding/HamiPointIndex?shopId=" + domainProvider.getShopId();
	}

	public static String getSalePageCommentListUrl(String salePageId) {
		return "https://" + domainProvider.getAppServerHostName()
			+ "/v2/SalePageComment/List?&shopId=" + domainProvider.getShopId()
			+ "&salePageId=" + salePageId;
	}

	public static String getPayErrorRedirectUrl(String serverBaseUrl
		, String k
		, String shopId
		, String returnCode
		, String message) {
		// Every value, including the host, comes from the arguments, in the fixed order k, shopId,
		// returnCode, message.
		return "https://" + serverBaseUrl
			+ "/V2/Pay/PayErrorRedirect?"
			+ "k=" + k + "&"
			+ "shopId=" + shopId + "&"
			+ "returnCode=" + returnCode + "&"
			+ "message=" + message;
	}

	public static DomainProvider getDomainProvider() {
		return domainProvider;
	}

	/**
	 * Every later builder call uses the new provider, while strings built earlier keep the old
	 * host and shop id.
	 */
	public static void setDomainProvider(@NonNull DomainProvider providerArg) {
		domainProvider = providerArg;
	}

	/**
	 * StyleBuyer-home page
	 */
	@NonNull
	public static String getStyleUrl(@NonNull String serverBaseUrl, @Nullable String type) {
		String url = "https://" + serverBaseUrl
			+ "/sb/style/?shopId=" + domainProvider.getShopId();
		// Only a non-null type adds the region parameter; getStyleDetailUrl below always adds it.
		if (type != null) {
			url += "&region=" + type;
		}
		return url;
	}

	/**
	 * StyleBuyer-style detail page
	 */
	@NonNull
	public static String getStyleDetailUrl(@NonNull String serverBaseUrl, @NonNull String cid, @NonNull String type) {
		return "https://" + serverBaseUrl
			+ "/sb/style-detail?cid=" + cid
			+ "&shopId=" + domainProvider.getShopId()
			+ "&region=" + type;
	}

}
