/*
 * Holds a sale page's display data and exposes it through IProduct. create pulls most values from
 * a SalePageWrapper and adds state the caller supplies: id, selected options, review preview,
 * stock quantity, regular-order provider, promotion options, activity info, orderability and
 * template fields. It also builds the trades-order URL and passes everything by position to the
 * single constructor, which stores references without copying or checking them. Most getters
 * return stored values; getSalePageImages filters the image list, getFirstScreenYoutubeUrl picks
 * between two URLs, and the two timestamp getters convert stored dates on every call.
 */
package com.torlanix.product.firstscreen.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torlanix.core.global.config.TorlaNixWSConfig;
import com.torlanix.core.global.config.NyConfigV2;
import com.torlanix.core.model.bffmodel.scalar.MetaField;
import com.torlanix.core.model.date.TorlanixDate;
import com.torlanix.core.model.date.NyTimestamp;
import com.torlanix.core.model.displaytag.DisplayTagGroup;
import com.torlanix.core.model.point.DisplayPointsPayPairs;
import com.torlanix.core.model.salepage.RegularOrderProvider;
import com.torlanix.core.model.salepagegroup.SalePageGroup;
import com.torlanix.core.model.salepagev2info.PointsPayPairs;
import com.torlanix.data.model.productcard.TemplateField;
import com.torlanix.data.model.salepage.SKUPropertySet;
import com.torlanix.data.model.salepage.SalePageImage;
import com.torlanix.data.model.salepage.SalePageMajor;
import com.torlanix.data.model.salepagev2info.PromotionPrice;
import com.torlanix.data.model.salepagev2info.SalePageWrapper;
import com.torlanix.product.IProduct;
import com.torlanix.product.data.PromotionInfo;
import com.torlanix.product.data.SalePageListingAdditionalInfo;
import com.torlanix.product.data.SalePageReviewPreview;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProductViewPagerModel implements IProduct {
    /**
     * May be null; getSalePageImages then returns an empty list instead of failing.
     */
    @Nullable
    public ArrayList<SalePageImage> imageList;
    @Nullable
    public String title;
    /**
     * The six price fields are passed through from the wrapper by create, and no ordering between
     * the min and max values is checked here.
     */
    public BigDecimal price;
    public BigDecimal minPrice;
    public BigDecimal maxPrice;
    public BigDecimal suggestPrice;
    public BigDecimal minSuggestPrice;
    public BigDecimal maxSuggestPrice;
    public int soldQty;
    public ArrayList<SalePageMajor> majorList;
    @Nullable
    public String leadingYoutubeUrl;
    @Nullable
    public String tailingYoutubeUrl;
    /**
     * getListingStartTimestamp dereferences this on every call, so it must be non-null before that
     * getter is used.
     */
    public TorlanixDate listingStartDateTime;
    @Nullable
    public String statusDef;
    /**
     * Also reported by getImageSource.
     */
    public int salePageId;
    /**
     * When built by create, this is null unless the wrapper enables the trades-order list, in
     * which case it joins the server base URL, the wrapper's URI and a shopId query.
     */
    @Nullable
    public String tradesOrderListUrl;
    public boolean isDisplayExcludeECouponDiscount;
    public ArrayList<String> payProfileTypeDefList;
    /**
     * Like listingStartDateTime, this must be non-null before getSellingStartTimestamp is called.
     */
    public TorlanixDate sellingStartDateTime;
    @Nullable
    public List<String> selectedOptions;
    public boolean isPurchaseExtra;
    public BigDecimal purchaseExtraAmountThreshold;
    public boolean isHiddenSalePage;
    public boolean isShowSoldQty;
    public boolean hasSku;
    @NonNull
    public List<SKUPropertySet> skuPropertySets;
    public int locationId;
    @NonNull
    public SalePageReviewPreview reviewPreview;

    @Nullable
    public RegularOrderProvider regularOrderProvider;
    @Nullable
    public List<DisplayTagGroup> displayTagGroups;
    @Nullable
    public boolean isShowSellingStartDateTime;
    @Nullable
    public boolean isComingSoon;
    @Nullable
    public boolean isEnableComingSoon;
    @Nullable
    public boolean isShowStockQty;
    @NonNull
    public int stockQty;
    @NonNull
    public boolean isPointsPayProduct;
    @Nullable
    public SalePageGroup salePageGroup;
    @Nullable
    public List<PromotionPrice> promotionPrices;
    @Nullable
    public List<String> promotionOptions;
    /**
     * Boxed, but the constructor takes a primitive boolean, so it holds a value after
     * construction.
     */
    @Nullable
    public Boolean isRestricted;
    @NonNull
    public List<PointsPayPairs> pointsPayPairs;
    @NonNull
    public List<DisplayPointsPayPairs> displayPointsPayPairs;
    @NonNull
    public boolean isEnableBookingPickupDate;
    public int prepareDays;
    @Nullable
    public TorlanixDate availablePickupStartDateTime;
    @Nullable
    public TorlanixDate availablePickupEndDateTime;
    /**
     * The initial values here and on promotionInfoList and isOrderable are overwritten by the only
     * constructor, which assigns all three.
     */
    public boolean isAdditionalInfoFlag = false;

    @NonNull
    public List<PromotionInfo> promotionInfoList = Collections.emptyList();
    @NonNull
    public Map<String, MetaField> metaFields;
    @NonNull
    public List<TemplateField> templateFields;
    /**
     * Boxed, but assigned from a primitive argument in the constructor, so isOrderable() can unbox
     * it unless the public field is later set to null.
     */
    public Boolean isOrderable = Boolean.FALSE;

    public ProductViewPagerModel(int salePageId,
            @Nullable String tradesOrderListUrl,
            @Nullable ArrayList<SalePageImage> imageList,
            @Nullable String title,
            BigDecimal price,
            BigDecimal minPrice,
            BigDecimal maxPrice,
            BigDecimal suggestPrice,
            BigDecimal minSuggestPrice,
            BigDecimal maxSuggestPrice,
            @Nullable String statusDef,
            boolean isDisplayExcludeECouponDiscount,
            boolean isShowSoldQty,
            int soldQty,
            ArrayList<SalePageMajor> majorList,
            ArrayList<String> payProfileTypeDefList,
            TorlanixDate sellingStartDateTime,
            @Nullable List<String> selectedOptions,
            @Nullable String leadingYoutubeUrl,
            @Nullable String tailingYoutubeUrl,
            boolean isPurchaseExtra,
            BigDecimal purchaseExtraAmountThreshold,
            boolean isHiddenSalePage,
            boolean hasSku,
            @Nullable boolean isShowStockQty,
            @NonNull int stockQty,
            @NonNull boolean isPointsPayProduct,
            @NonNull List<PointsPayPairs> pointsPayPairs,
            @NonNull List<DisplayPointsPayPairs> displayPointsPayPairs,
            @NonNull boolean isEnableBookingPickupDate,
            int prepareDays,
            @Nullable TorlanixDate availablePickupStartDateTime,
            @Nullable TorlanixDate availablePickupEndDateTime,
            int locationId,
            @NonNull List<SKUPropertySet> skuPropertySets,
            SalePageReviewPreview reviewPreview,
            @Nullable RegularOrderProvider regularOrderProvider,
            @Nullable List<DisplayTagGroup> displayTagGroups,
            @Nullable boolean isComingSoon,
            TorlanixDate listingStartDateTime,
            @Nullable boolean isShowSellingStartDateTime,
            @Nullable boolean isEnableComingSoon,
            @Nullable SalePageGroup salePageGroup,
            @Nullable List<PromotionPrice> promotionPrices,
            List<String> promotionOptions,
            @Nullable boolean isRestricted,
            boolean isActivityInfoFlag,
            List<PromotionInfo> promotionInfoList,
            boolean isOrderable,
            @NonNull Map<String, MetaField> metaFields,
            @NonNull List<TemplateField> templateFields) {
        this.salePageId = salePageId;
        this.tradesOrderListUrl = tradesOrderListUrl;
        this.imageList = imageList;
        this.title = title;

        this.price = price;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.suggestPrice = suggestPrice;
        this.minSuggestPrice = minSuggestPrice;
        this.maxSuggestPrice = maxSuggestPrice;
        this.statusDef = statusDef;

        this.isDisplayExcludeECouponDiscount = isDisplayExcludeECouponDiscount;
        this.isShowSoldQty = isShowSoldQty;
        this.soldQty = soldQty;

        this.majorList = majorList;

        this.payProfileTypeDefList = payProfileTypeDefList;
        this.sellingStartDateTime = sellingStartDateTime;

        this.selectedOptions = selectedOptions;

        this.leadingYoutubeUrl = leadingYoutubeUrl;
        this.tailingYoutubeUrl = tailingYoutubeUrl;

        this.isPurchaseExtra = isPurchaseExtra;
        this.purchaseExtraAmountThreshold = purchaseExtraAmountThreshold;
        this.isHiddenSalePage = isHiddenSalePage;
        this.hasSku = hasSku;

        this.isShowStockQty = isShowStockQty;
        this.stockQty = stockQty;

        this.isPointsPayProduct = isPointsPayProduct;
        this.pointsPayPairs = pointsPayPairs;
        this.displayPointsPayPairs = displayPointsPayPairs;

        this.isEnableBookingPickupDate = isEnableBookingPickupDate;
        this.prepareDays = prepareDays;
        this.availablePickupStartDateTime = availablePickupStartDateTime;
        this.availablePickupEndDateTime = availablePickupEndDateTime;

        this.locationId = locationId;

        this.skuPropertySets = skuPropertySets;

        this.reviewPreview = reviewPreview;

        this.regularOrderProvider = regularOrderProvider;

        this.displayTagGroups = displayTagGroups;

        this.isComingSoon = isComingSoon;
        this.listingStartDateTime = listingStartDateTime;
        this.isShowSellingStartDateTime = isShowSellingStartDateTime;
        this.isEnableComingSoon = isEnableComingSoon;

        this.salePageGroup = salePageGroup;
        this.promotionPrices = promotionPrices;
        this.promotionOptions = promotionOptions;
        this.isRestricted = isRestricted;
        this.isAdditionalInfoFlag = isActivityInfoFlag;
        this.promotionInfoList = promotionInfoList;
        this.isOrderable = isOrderable;
        this.metaFields = metaFields;
        this.templateFields = templateFields;
    }

    /**
     * The page id and stock quantity come from the arguments rather than from the wrapper.
     */
    public static ProductViewPagerModel create(
            int salePageId, SalePageWrapper salePageWrapper,
            @Nullable ArrayList<String> selectedOptions,
            @NonNull SalePageReviewPreview reviewPreview,
            int stockQty,
            @Nullable RegularOrderProvider regularOrderProvider,
            List<String> promotionOptions,
            @Nullable SalePageListingAdditionalInfo salePageActivityInfo,
            boolean isOrderable,
            @NonNull List<TemplateField> templateFields) {
        // The parts are concatenated with no added separator, e.g. base B, URI U and shop id 12
        // give "BU?shopId=12"; with the wrapper flag off the URL stays null.
        String tradesOrderListUrl = null;
        if (salePageWrapper.isShowTradesOrderList()) {
            tradesOrderListUrl = TorlaNixWSConfig.getServerBaseUrl() + salePageWrapper.getTradesOrderListUri() +
                    "?shopId=" +
                    NyConfigV2.INSTANCE.getShopId();
        }

        // Without activity info the flag is false and the promotion list is
        // Collections.emptyList(), which is immutable, so adding to it throws.
        boolean isActivityInfoFlag = false;
        List<PromotionInfo> promotionInfoList =  Collections.emptyList();
        if (salePageActivityInfo != null) {
            isActivityInfoFlag = salePageActivityInfo.isActivityInfoFlag();
            promotionInfoList = salePageActivityInfo.getPromotionInfoList();
        }

        // Arguments match the constructor by position only, and many neighbours share a type (six
        // BigDecimal prices, runs of booleans), so a swapped pair still compiles; keep this list
        // in the constructor's parameter order.
        return new ProductViewPagerModel(salePageId,
                tradesOrderListUrl,
                salePageWrapper.getImageList(),
                salePageWrapper.getTitle(),
                salePageWrapper.getPrice(),
                salePageWrapper.getMinPrice(),
                salePageWrapper.getMaxPrice(),
                salePageWrapper.getSuggestPrice(),
                salePageWrapper.getMinSuggestPrice(),
                salePageWrapper.getMaxSuggestPrice(),
                salePageWrapper.getStatusDef(),
                salePageWrapper.isDisplayExcludeECouponDiscount(),
                salePageWrapper.isShowSoldQty(),
                salePageWrapper.getSoldQty(),
                salePageWrapper.getMajorList(),
                salePageWrapper.getPayProfileTypeDefList(),
                salePageWrapper.getSellingStartDateTime(),
                selectedOptions,
                salePageWrapper.getFirstScreenLeadingYoutubeURL(),
                salePageWrapper.getFirstScreenTailingYoutubeURL(),
                salePageWrapper.getIsPurchaseExtra(),
                salePageWrapper.getPurchaseExtraAmountThreshold(),
                salePageWrapper.isHiddenSalePage(),
                salePageWrapper.hasSKU(),
                salePageWrapper.isShowStockQty(),
                stockQty,
                salePageWrapper.isPointsPayProduct(),
                salePageWrapper.getPointsPayPairs(),
                salePageWrapper.getDisplayPointsPayPairs(),
                salePageWrapper.isEnableBookingPickupDate(),
                salePageWrapper.getPrepareDays(),
                salePageWrapper.getAvailablePickupStartDateTime(),
                salePageWrapper.getAvailablePickupEndDateTime(),
                salePageWrapper.getLocationId(),
                salePageWrapper.getSKUPropertySetList(),
                reviewPreview,
                regularOrderProvider,
                salePageWrapper.getDisplayTagGroups(),
                salePageWrapper.isComingSoon(),
                salePageWrapper.getListingStartDateTime(),
                salePageWrapper.isShowSellingStartDateTime(),
                salePageWrapper.enableIsComingSoon(),
                salePageWrapper.getSalePageGroup(),
                salePageWrapper.getPromotionPriceList(),
                promotionOptions,
                salePageWrapper.isRestricted(),
                isActivityInfoFlag,
                promotionInfoList,
                isOrderable,
                salePageWrapper.getMetaFields(),
                templateFields);
    }

    @Nullable
    public RegularOrderProvider getRegularOrderProvider() {
        return regularOrderProvider;
    }

    @Nullable
    public SalePageGroup getSalePageGroup() {
        return salePageGroup;
    }

    @NonNull
    public SalePageReviewPreview getReviewPreview() {
        return reviewPreview;
    }

    /**
     * Builds a new NyTimestamp from the stored date's time value on each call.
     */
    public NyTimestamp getSellingStartTimestamp() {
        return new NyTimestamp(sellingStartDateTime.getTimeLong());
    }

    @NonNull
    public List<SKUPropertySet> getSkuPropertySets() {
        return skuPropertySets;
    }

    public int getSoldQty() {
        return soldQty;
    }

    public String getStatusDef() {
        return statusDef;
    }

    public int getStockQty() {
        return stockQty;
    }

    public BigDecimal getSuggestPrice() {
        return suggestPrice;
    }

    @Nullable
    public List<String> getSelectedOptions() {
        return selectedOptions;
    }

    @NonNull
    public List<TemplateField> getTemplateFields() {
        return templateFields;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    /**
     * The leading URL wins; the tailing one is returned only when the leading one is null, and
     * null comes back when both are.
     */
    @Nullable
    public String getFirstScreenYoutubeUrl() {
        if (leadingYoutubeUrl != null) {
            return leadingYoutubeUrl;
        }
        if (tailingYoutubeUrl != null) {
            return tailingYoutubeUrl;
        }

        return null;
    }

    public boolean hasSku() {
        return hasSku;
    }

    public boolean isEnableBookingPickupDate() {
        return isEnableBookingPickupDate;
    }

    public boolean isHiddenSalePage() {
        return isHiddenSalePage;
    }

    public boolean isAdditionalInfoFlag() {
        return isAdditionalInfoFlag;
    }

    public boolean isPointsPayProduct() {
        return isPointsPayProduct;
    }

    public boolean isShowSellingStartDateTime() {
        return isShowSellingStartDateTime;
    }

    public boolean isShowStockQty() {
        return isShowStockQty;
    }

    @Nullable
    public TorlanixDate getAvailablePickupEndDateTime() {
        return availablePickupEndDateTime;
    }

    @Nullable
    public TorlanixDate getAvailablePickupStartDateTime() {
        return availablePickupStartDateTime;
    }

    @Nullable
    public String getTradesOrderListUrl() {
        return tradesOrderListUrl;
    }

    public List<DisplayPointsPayPairs> getDisplayPointsPayPairs() {
        return displayPointsPayPairs;
    }

    @Nullable
    public List<DisplayTagGroup> getDisplayTagGroups() {
        return displayTagGroups;
    }

    public boolean isEnableComingSoon() {
        return isEnableComingSoon;
    }

    /**
     * The sale page id serves as the image source, so two models for the same page report the same
     * source.
     */
    @Override
    public int getImageSource() {
        return salePageId;
    }

    @Override
    public boolean isDisplayExcludeECouponDiscount() {
        return isDisplayExcludeECouponDiscount;
    }

    /**
     * Unboxes the Boolean field set in the constructor.
     */
    @Override
    public boolean isOrderable() {
        return isOrderable;
    }

    @Override
    public boolean isPurchaseExtra() {
        return isPurchaseExtra;
    }

    @Override
    public boolean isShowSoldQty() {
        return isShowSoldQty;
    }

    /**
     * Same conversion as getSellingStartTimestamp, applied to listingStartDateTime.
     */
    @Override
    public NyTimestamp getListingStartTimestamp() {
        return new NyTimestamp(listingStartDateTime.getTimeLong());
    }

    @Override
    public int getLocationId() {
        return locationId;
    }

    /**
     * Returns a new list on each call with only the images whose Type equals "SalePage" ignoring
     * case, in their original order. An image with a null Type is skipped, since equalsIgnoreCase
     * returns false for null. Example: types [SalePage, Banner, salepage] give two images.
     */
    @NonNull
    @Override
    public ArrayList<SalePageImage> getSalePageImages() {
        if (imageList == null) {
            return new ArrayList<>();
        }
        ArrayList<SalePageImage> salePageImages = new ArrayList<>();
        for (SalePageImage image : imageList) {
            if ("SalePage".equalsIgnoreCase(image.Type)) {
                salePageImages.add(image);
            }
        }
        return salePageImages;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this model.
     */
    @Override
    public ArrayList<SalePageMajor> getMajorList() {
        return majorList;
    }

    @Override
    public BigDecimal getMaxPrice() {
        return maxPrice;
    }

    @Nullable
    @Override
    public List<String> getPromotionOptions() {
        return promotionOptions;
    }

    @NonNull
    @Override
    public Map<String, MetaField> getMetaFields() {
        return metaFields;
    }

    @Override
    public BigDecimal getMinPrice() {
        return minPrice;
    }

    @Override
    public BigDecimal getMinSuggestPrice() {
        return minSuggestPrice;
    }

    @Override
    public List<PointsPayPairs> getPointsPayPairs() {
        return pointsPayPairs;
    }

    @Override
    public int getPrepareDays() {
        return prepareDays;
    }

    @Override
    public BigDecimal getPrice() {
        return price;
    }

    @Nullable
    @Override
    public List<PromotionPrice> getPromotionPrices() {
        return promotionPrices;
    }

    @Override
    public BigDecimal getPurchaseExtraAmountThreshold() {
        return purchaseExtraAmountThreshold;
    }
}
