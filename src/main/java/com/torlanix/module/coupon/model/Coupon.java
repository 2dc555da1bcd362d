/*
 * Holds one coupon's data as public mutable fields, filled once from the nested Builder and then
 * read through getters and type predicates. A caller sets values on a Builder and calls build(),
 * and the Coupon constructor copies every builder field onto the new instance; location,
 * memberCouponId and isRefundable are left out, so they keep Java defaults until set on the
 * instance. The type predicates pass couponType, couponTypeOverride or discountTypeDef to static
 * checks in CouponManager and ECouponUtils and combine the answers. A few setters and the public
 * fields allow in-place changes after build.
 */
package com.torlanix.module.coupon.model;

import androidx.annotation.Nullable;

import com.torlanix.core.model.date.TorlanixDate;
import com.torlanix.core.model.ecoupon.IECoupon;
import com.torlanix.data.model.ecoupon.MemberTierLevel;
import com.torlanix.data.model.ecoupon.v2.CouponType;
import com.torlanix.data.model.newo2o.LocationListDataList;
import com.torlanix.ecoupon.helper.ECouponUtils;
import com.torlanix.module.coupon.service.CouponDataUsageType;
import com.torlanix.module.coupon.service.CouponManager;
import com.torlanix.module.coupon.ui.use.offline.wrapper.LegacyCouponVerificationType;

import io.reactivex.annotations.NonNull;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class Coupon implements IECoupon {
    /**
     * Built during class initialization from a Builder with no setters called, so its three money
     * fields are BigDecimal.ZERO, tags is an empty list, status and the dates are null and valid
     * is false. Every reference shares this one instance and its fields are public, so an
     * assignment through one reference is seen through all of them.
     */
    public static final Coupon EMPTY = new Builder().build();
    public TorlanixDate collectStartDate;
    public String couponType;
    public String storeName;
    @Nullable
    public String subDescription;
    @Nullable
    public String highlight;
    /**
     * The only final field, so Builder.setSharePath before build is the only way to give it a
     * value; it is null when the builder never set it.
     */
    @Nullable
    public final String sharePath;
    @Nullable
    public String verifyCode;
    @Nullable
    public Long verifyId;
    public LegacyCouponVerificationType verificationType;
    public String name;
    /**
     * The initializers on these fields (false, the remark default, maxCount 0) are always
     * overwritten by the constructor with the builder's values, so the Builder's own defaults are
     * the ones that take effect.
     */
    public boolean valid = false;
    public String code;
    public String description;
    public int amount;
    public double discountRate;
    public String extraCode;
    /**
     * Second type string read next to couponType; each type predicate below decides differently
     * which of the two it consults.
     */
    public String couponTypeOverride;
    public String remark = "";
    public double discountPercent;
    public BigDecimal discountPrice;
    public String discountTypeDef;
    public boolean isPreSale = false;
    public boolean isSpecialOffer = false;
    public boolean isRedeemable = false;
    public boolean isLimitedStock = false;
    public boolean isPriceHidden = false;
    public boolean isPromoted = false;
    public boolean isNewDeal;
    public long couponId;
    public String imagePath;
    public String subtitle;
    public String rule;
    public int rank;
    public TorlanixDate collectEndDate;
    public TorlanixDate useStartDate;
    public TorlanixDate useEndDate;
    public boolean isAvailable;
    public boolean isShowOnList;
    public boolean isExchangeable;
    public boolean isTransferable;
    public List<MemberTierLevel> memberTierLevels;
    public String productCode;
    public String couponTypeSource;
    public long timestamp;
    public boolean isOnline;
    public boolean isOffline;
    public Status status;
    public boolean isMultiUse;
    public int usageLimit;
    public String displayText;
    public String linkUrl;
    public String actionUrl;
    public boolean isFirstDownloadOnly;
    public boolean isLimitedTime;
    public int index;
    public int position;
    public boolean hasNormalCoupon;
    public String discountMode;
    public BigDecimal maxDiscountLimit;
    public boolean isExchangeLocation;
    public CouponManager.CouponExchangeChannel exchangeChannel;
    @Nullable
    public Integer exchangeLocationId;
    public CouponDataUsageType usageType;
    public BigDecimal originalPrice;
    public BigDecimal minSpend;
    public Integer pointCost;
    public Integer secondaryPointCost;
    /**
     * Boxed Long while the builder holds a primitive long, so a freshly built coupon never has
     * null here; with no builder call it is 0L.
     */
    public Long sortTimestamp;
    public int maxCount = 0;
    public int sequence;
    public String notice;   // 使用注意事項
    public boolean isCollectable;
    public boolean isVerifiable;
    public boolean isHighlighted;
    public boolean isSelectable;
    /**
     * The constructor never assigns this, so it stays null until setLocation is called or the
     * field is written directly.
     */
    @Nullable
    public LocationListDataList location;          // 使用地點

    /**
     * Copies the builder's current values one by one, so the coupon reflects the builder at the
     * moment build is called. Object values such as tags, memberTierLevels and the BigDecimal
     * amounts are the same references the builder holds; a later builder setter only replaces the
     * builder's field, so an already built coupon keeps the old reference.
     */
    public Coupon(Builder builder) {
        this.valid = builder.valid;
        this.code = builder.code;
        this.name = builder.name;
        this.description = builder.description;
        this.amount = builder.amount;
        this.couponType = builder.couponType;
        this.discountPrice = builder.discountPrice;
        this.collectStartDate = builder.collectStartDate;
        this.collectEndDate = builder.collectEndDate;
        this.useStartDate = builder.useStartDate;
        this.useEndDate = builder.useEndDate;
        this.rank = builder.rank;
        this.couponId = builder.couponId;
        this.storeName = builder.storeName;
        this.imagePath = builder.imagePath;
        this.subtitle = builder.subtitle;
        this.sequence = builder.sequence;
        this.rule = builder.rule;
        this.isMultiUse = builder.isMultiUse;
        this.usageLimit = builder.usageLimit;
        this.notice = builder.notice;
        this.maxDiscountLimit = builder.maxDiscountLimit;
        this.minSpend = builder.minSpend;
        this.couponTypeSource = builder.couponTypeSource;
        this.couponTypeOverride = builder.couponTypeOverride;
        this.timestamp = builder.timestamp;
        this.hasNormalCoupon = builder.hasNormalCoupon;
        this.status = builder.status;
        this.originalPrice = builder.originalPrice;
        this.isAvailable = builder.isAvailable;
        this.isOnline = builder.isOnline;
        this.isOffline = builder.isOffline;
        this.isCollectable = builder.isCollectable;
        this.isExchangeable = builder.isExchangeable;
        this.isShowOnList = builder.isShowOnList;
        this.isTransferable = builder.isTransferable;
        this.discountRate = builder.discountRate;
        this.extraCode = builder.extraCode;
        this.discountPercent = builder.discountPercent;
        this.discountTypeDef = builder.discountTypeDef;
        this.displayText = builder.displayText;
        this.isLimitedTime = builder.isLimitedTime;
        this.isFirstDownloadOnly = builder.isFirstDownloadOnly;
        this.linkUrl = builder.linkUrl;
        this.actionUrl = builder.actionUrl;
        // Autoboxes the builder's long; an unset builder value gives Long 0 here, not null.
        this.sortTimestamp = builder.sortTimestamp;
        this.maxCount = builder.maxCount;
        this.remark = builder.remark;
        this.index = builder.index;
        this.position = builder.position;
        this.discountMode = builder.discountMode;
        this.exchangeLocationId = builder.exchangeLocationId;
        this.isExchangeLocation = builder.isExchangeLocation;
        this.exchangeChannel = builder.exchangeChannel;
        // Keeps the builder's list reference; with the builder default that is
        // Collections.emptyList(), which throws UnsupportedOperationException on add or remove.
        this.tags = builder.tags;
        this.isHighlighted = builder.isHighlighted;
        this.isSelectable = builder.isSelectable;
        this.memberTierLevels = builder.memberTierLevels;
        this.pointCost = builder.pointCost;
        this.secondaryPointCost = builder.secondaryPointCost;
        this.productCode = builder.productCode;
        this.verificationType = builder.verificationType;
        this.isVerifiable = builder.isVerifiable;
        this.verifyCode = builder.verifyCode;
        this.verifyId = builder.verifyId;
        this.subDescription = builder.subDescription;
        this.highlight = builder.highlight;
        this.isPreSale = builder.isPreSale;
        this.isSpecialOffer = builder.isSpecialOffer;
        this.isRedeemable = builder.isRedeemable;
        this.isLimitedStock = builder.isLimitedStock;
        this.sharePath = builder.sharePath;
        this.isPriceHidden = builder.isPriceHidden;
        this.isPromoted = builder.isPromoted;
        this.isNewDeal = builder.isNewDeal;
        this.usageType = builder.usageType;
    }

    public TorlanixDate getCollectStartDate() {
        return collectStartDate;
    }

    public Status getStatus() {
        return this.status;
    }

    @Nullable
    public LocationListDataList getLocation() {
        return location;
    }

    public String getDisplayText() {
        return this.displayText;
    }

    // Index is exposed one-based
    public int getIndex() {
        // Example: a builder given setIndex(0) yields getIndex() of 1 while the field itself stays
        // 0.
        return index + 1;
    }
    /**
     * Unlike getIndex, no offset is applied: setPosition(0) gives 0.
     */
    public int getPosition() {
        return position;
    }


    /**
     * Non-null only as long as nobody passed null to the builder's setTags or assigned null here,
     * since the builder starts it as an empty list.
     */
    @NonNull
    public List<String> tags;

    @NonNull
    public List<String> getTags() {
        return tags;
    }

    public TorlanixDate getUseStartDate() {
        return useStartDate;
    }

    public TorlanixDate getUseEndDate() {
        return useEndDate;
    }

    @Nullable
    public Long getVerifyId() {
        return verifyId;
    }

    @Nullable
    public String getVerifyCode() {
        return verifyCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isHighlighted(){
        return isHighlighted;
    }

    public boolean isLimitedTime() {
        return isLimitedTime;
    }

    public boolean isPreSale() {
        return isPreSale;
    }

    public boolean isUnitCoupon() {
        // Passes each of the two strings to CouponManager.n and is true if either call is, so a
        // passing couponType still counts when a non-null couponTypeOverride fails, the opposite
        // of the rule in isAmountCoupon.
        return CouponManager.n(couponTypeOverride) || CouponManager.n(couponType);
    }

    public boolean isAmountCoupon() {
        // The override wins whenever it is non-null; couponType is read only when the override is
        // null. So an override that fails p makes the result false even when couponType alone
        // would pass.
        String type = couponTypeOverride != null ? couponTypeOverride : couponType;
        return CouponManager.p(type);
    }

    public boolean isRateCoupon() {
        // Same override-first rule as isAmountCoupon, with CouponManager.q as the check.
        String type = couponTypeOverride != null ? couponTypeOverride : couponType;
        return CouponManager.q(type);
    }

    public boolean isAbsoluteMode() {
        // Exact, case-sensitive equals called on the literal, so a null discountMode returns false
        // instead of throwing. isAbsoluteMode and isRelativeMode can both be false, for example
        // for null or a lower-case value.
        return "Absolute".equals(discountMode);
    }

    public boolean isRelativeMode() {
        return "Relative".equals(discountMode);
    }

    public boolean isDiscountType() {
        // True when either of two ECouponUtils checks accepts discountTypeDef; getCouponType tests
        // this first, so it takes precedence over the gift, shipping and custom checks.
        return ECouponUtils.k(discountTypeDef) || ECouponUtils.l(discountTypeDef);
    }

    public boolean isECouponCustom() {
        // getCouponType tries this last, so a discountTypeDef that also passes an earlier check is
        // never reported as ECouponCustom; isOfflineRedeemable starts with this same check.
        return ECouponUtils.n(discountTypeDef);
    }

    public boolean isSpecialType() {
        // Either-string rule like isUnitCoupon: true if CouponManager.r passes for couponType or
        // for couponTypeOverride.
        return CouponManager.r(couponType) || CouponManager.r(couponTypeOverride);
    }

    public boolean isGiftType() {
        // Tried second in getCouponType, after the discount check.
        return ECouponUtils.isGiftCoupon(discountTypeDef);
    }

    public boolean isAvailable() {
        return this.isAvailable;
    }

    public boolean isPriceHidden() {
        return this.isPriceHidden;
    }

    public CouponDataUsageType getUsageType(){
        return usageType;
    }

    public boolean isValid() { return valid; }
    public int getUsageLimit(){ return usageLimit; }
    public boolean isOfflineRedeemable() {
        // All four conditions must hold: discountTypeDef passes ECouponUtils.n, isOnline is false,
        // isOffline is true and isSpecialOffer is true. Example: a coupon flagged both online and
        // offline returns false. Because isOnline and isOffline have setters on the instance, the
        // answer can change after build.
        return ECouponUtils.n(this.discountTypeDef)
                && !this.isOnline
                && this.isOffline
                && this.isSpecialOffer;
    }
    @Nullable
    public CouponType getCouponType(){
        // The checks run in a fixed order and the first match wins: discount, gift, shipping, then
        // custom. Returns null when no check passes, so a caller has to handle a coupon with no
        // CouponType.
        if(this.isDiscountType())
            return CouponType.Discount;
        else if(this.isGiftType())
            return CouponType.Gift;
        else if(this.isShippingType())
            return CouponType.Shipping;
        else if(this.isECouponCustom())
            return CouponType.ECouponCustom;
        return null;
    }

    public boolean isShareable() {
        // Either-string rule again: true if CouponManager.s passes for couponType or for
        // couponTypeOverride.
        return CouponManager.s(couponType) || CouponManager.s(couponTypeOverride);
    }

    public LegacyCouponVerificationType getVerificationType(){ return verificationType; }
    public boolean isFirstDownloadOnly(){ return isFirstDownloadOnly; }
    public String getActionUrl(){ return actionUrl; }
    public boolean isLimitedStock() { return isLimitedStock; }
    public String getLinkUrl(){ return linkUrl; }
    public boolean isShippingType() {
        // Tried third in getCouponType, after the discount and gift checks.
        return ECouponUtils.r(this.discountTypeDef);
    }
    public String getImagePath(){
        return this.imagePath;
    }
    
    public boolean isPointType() {
        // Reads only couponType; couponTypeOverride plays no part here, unlike the amount, rate,
        // unit, special and shareable checks.
        return CouponManager.w(couponType);
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public boolean isRedeemable() {
        return isRedeemable;
    }

    public TorlanixDate getCollectEndDate() {
        return collectEndDate;
    }

    public boolean isPaidType() {
        // Like isPointType, reads only couponType and ignores couponTypeOverride.
        return CouponManager.x(couponType);
    }

    @Override
    public double getDiscountPercent() {
        return this.discountPercent;
    }

    @Override
    public BigDecimal getDiscountPrice() {
        // Returns the field as stored with no null fallback, unlike getECouponMaxDiscountLimit; it
        // is ZERO by default only because the Builder constructor starts it there, and
        // setDiscountPrice(null) would make it null.
        return this.discountPrice;
    }
    
    @Override
    public String getDiscountTypeDef() {
        return this.discountTypeDef;
    }

    @Override
    public BigDecimal getECouponMaxDiscountLimit() {
        // Maps null to BigDecimal.ZERO so this interface method always returns a value; since the
        // Builder starts maxDiscountLimit at ZERO, null only arrives through
        // setMaxDiscountLimit(null) or a direct assignment.
        return this.maxDiscountLimit == null ? BigDecimal.ZERO : this.maxDiscountLimit;
    }

    @Override
    @Nullable
    public Integer getExchangeLocationId() {
        // Null unless the builder's setExchangeLocationId was given a value.
        return this.exchangeLocationId;
    }

    @Override
    public boolean isExchangeLocation() {
        // This flag and exchangeLocationId come from separate builder setters, so a true flag can
        // come with a null id when only the flag was set.
        return this.isExchangeLocation;
    }

    @Override
    public boolean isHasNormalCoupon() {
        return this.hasNormalCoupon;
    }

    @Override
    public boolean isOffline() {
        return this.isOffline;
    }

    @Override
    public boolean isOnline() {
        return this.isOnline;
    }

    @Nullable
    public CouponManager.CouponExchangeChannel getExchangeChannel() {
        return this.exchangeChannel;
    }

    /**
     * Set only through Builder.setStatus or the public field; a coupon whose builder never set it
     * has a null status, not UNKNOWN.
     */
    public enum Status {
        USED,                                   // 已使用
        COLLECTED,                              // 已搶購
        EXCHANGED,                              // 已兌換
        AVAILABLE,                              // 還能搶購
        FIRST_DOWNLOAD_NOT_QUALIFIED,           // 首次下載不合格
        FIRST_DOWNLOAD_DEVICE_COLLECTED,        // 首次下載已搶購
        NO_MORE_COUPONS,                        // 搶購一空
        BEFORE_USE_TIME,                        // 可使用時間前
        AFTER_USE_TIME,                         // 可使用時間後
        BEFORE_COLLECT_TIME,                    // 搶購時間前
        AFTER_COLLECT_TIME,                     // 搶購時間後
        CAN_POINT_EXCHANGE,                     // 點數可兌換
        POINT_NOT_ENOUGH,                       // 點數不足
        COUPON_CANNOT_GET_POINT_INFO,           // 查無點數需求
        PRE_LOAD,                               // 預載
        UNQUALIFIED,                            // 不合格
        UNKNOWN
    }

    /**
     * Collects values through chained setters that each return this, then build() turns them into
     * a Coupon; the public fields can also be written directly before build.
     */
    public static final class Builder {
        public TorlanixDate collectStartDate;
        public String couponType;
        public String storeName;
        @Nullable
        public String subDescription;
        @Nullable
        public String highlight;
        @Nullable
        public String sharePath;
        public String verifyCode;
        public Long verifyId;
        public LegacyCouponVerificationType verificationType;
        public boolean valid = false;
        public String name;
        public String code;
        public String description;
        public int amount;
        public double discountRate;
        public String extraCode;
        public String couponTypeOverride;
        public String remark = "";
        public double discountPercent;
        public BigDecimal discountPrice;
        public String discountTypeDef;
        public boolean isPreSale;
        public boolean isSpecialOffer;
        public boolean isRedeemable;
        public boolean isNewDeal;
        public boolean isLimitedStock;
        public boolean isPromoted = false;
        public boolean isPriceHidden = false;
        public long couponId;
        public String imagePath;
        public String subtitle;
        public int rank;
        public String rule;
        public TorlanixDate collectEndDate;
        public TorlanixDate useStartDate;
        public TorlanixDate useEndDate;
        public boolean isAvailable;
        public boolean isShowOnList;
        public boolean isExchangeable;
        public boolean isTransferable;
        public String productCode;
        public String couponTypeSource;
        public long timestamp;
        public boolean isOnline;
        public boolean isOffline;
        public Status status;
        public boolean isMultiUse;
        public int usageLimit;
        public String displayText;
        public String linkUrl;
        public String actionUrl;
        public boolean isFirstDownloadOnly;
        public boolean isLimitedTime;
        public int index;
        public int position;
        public boolean hasNormalCoupon;
        public String discountMode;
        public BigDecimal maxDiscountLimit;
        public boolean isExchangeLocation;
        public CouponManager.CouponExchangeChannel exchangeChannel;
        @Nullable
        public Integer exchangeLocationId;
        public CouponDataUsageType usageType;
        public BigDecimal originalPrice;
        public BigDecimal minSpend;
        public Integer pointCost;
        public Integer secondaryPointCost;
        public long sortTimestamp;
        public int maxCount = 0;
        public int sequence;
        public String notice;   // 使用注意事項
        public boolean isCollectable;
        public boolean isVerifiable;
        public boolean isHighlighted;
        public boolean isSelectable;
        public List<MemberTierLevel> memberTierLevels;

        /**
         * Starts the three money fields at BigDecimal.ZERO and tags at an empty list so built
         * coupons have non-null values there by default; minSpend, pointCost, secondaryPointCost
         * and memberTierLevels get no default and stay null.
         */
        public Builder() {
            discountPrice = BigDecimal.ZERO;
            maxDiscountLimit = BigDecimal.ZERO;
            originalPrice = BigDecimal.ZERO;
            tags = Collections.emptyList();
        }

        public Coupon build() {
            // Each call creates a new Coupon from the builder's current values, so calling build
            // twice gives two separate objects.
            return new Coupon(this);
        }

        @NonNull
        public Builder setValid(boolean valid) {
            this.valid = valid;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;

            return this;
        }

        public Builder setAmount(int amount) {
            this.amount = amount;
            return this;
        }

        public Builder setCouponType(String couponType) {
            this.couponType = couponType;
            return this;
        }

        public Builder setDiscountPrice(BigDecimal discountPrice) {
            this.discountPrice = discountPrice;
            return this;
        }

        public Builder setCollectStartDate(TorlanixDate collectStartDate) {
            this.collectStartDate = collectStartDate;
            return this;
        }

        public Builder setCollectEndDate(TorlanixDate collectEndDate) {
            this.collectEndDate = collectEndDate;
            return this;
        }

        public Builder setUseStartDate(TorlanixDate useStartDate) {
            this.useStartDate = useStartDate;
            return this;
        }

        public Builder setUseEndDate(TorlanixDate useEndDate) {
            this.useEndDate = useEndDate;
            return this;
        }

        public Builder setRank(int rank) {
            this.rank = rank;
            return this;
        }

        public Builder setCouponId(long couponId) {
            this.couponId = couponId;
            return this;
        }

        public Builder setStoreName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        public Builder setImagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setSequence(int sequence) {
            this.sequence = sequence;
            return this;
        }

        public Builder setRule(String rule) {
            this.rule = rule;
            return this;
        }

        public Builder setIsMultiUse(boolean isMultiUse) {
            this.isMultiUse = isMultiUse;
            return this;
        }

        public Builder setNotice(String notice) {
            this.notice = notice;
            return this;
        }

        public Builder setMaxDiscountLimit(BigDecimal maxDiscountLimit) {
            this.maxDiscountLimit = maxDiscountLimit;
            return this;
        }

        public Builder setCouponTypeSource(String couponTypeSource) {
            this.couponTypeSource = couponTypeSource;
            return this;
        }

        public Builder setCouponTypeOverride(String couponTypeOverride) {
            this.couponTypeOverride = couponTypeOverride;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setHasNormalCoupon(boolean hasNormalCoupon) {
            this.hasNormalCoupon = hasNormalCoupon;
            return this;
        }

        public Builder setVerificationType(String type){
            // Converts the raw string through LegacyCouponVerificationType.Companion.from at set
            // time, so the builder and the coupon hold only the converted value, never the string.
            this.verificationType = LegacyCouponVerificationType.Companion.from(type);
            return this;
        }

        public Builder setStatus(Status status) {
            this.status = status;
            return this;
        }

        public Builder setOriginalPrice(BigDecimal originalPrice) {
            this.originalPrice = originalPrice;
            return this;
        }

        public Builder setIsAvailable(boolean isAvailable) {
            this.isAvailable = isAvailable;
            return this;
        }

        public Builder setIsOnline(boolean isOnline) {
            this.isOnline = isOnline;
            return this;
        }

        public Builder setIsOffline(boolean isOffline) {
            this.isOffline = isOffline;
            return this;
        }

        public Builder setIsCollectable(boolean isCollectable) {
            this.isCollectable = isCollectable;
            return this;
        }

        public Builder setIsExchangeable(boolean isExchangeable) {
            this.isExchangeable = isExchangeable;
            return this;
        }

        public Builder setIsShowOnList(boolean isShowOnList) {
            this.isShowOnList = isShowOnList;
            return this;
        }

        public Builder setIsTransferable(boolean isTransferable) {
            this.isTransferable = isTransferable;
            return this;
        }

        public Builder setDiscountRate(Double discountRate) {
            // The boxed Double is unboxed into a primitive field, so passing null throws
            // NullPointerException here.
            this.discountRate = discountRate;
            return this;
        }

        public Builder setExtraCode(String extraCode) {
            this.extraCode = extraCode;
            return this;
        }

        public Builder setDiscountPercent(double discountPercent) {
            this.discountPercent = discountPercent;
            return this;
        }

        public Builder setDiscountTypeDef(String discountTypeDef) {
            this.discountTypeDef = discountTypeDef;
            return this;
        }

        public Builder setDisplayText(String displayText) {
            this.displayText = displayText;
            return this;
        }

        public Builder setIsLimitedTime(boolean isLimitedTime) {
            this.isLimitedTime = isLimitedTime;
            return this;
        }

        public Builder setIsFirstDownloadOnly(boolean isFirstDownloadOnly) {
            this.isFirstDownloadOnly = isFirstDownloadOnly;
            return this;
        }

        public Builder setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
            return this;
        }

        public Builder setActionUrl(String actionUrl) {
            this.actionUrl = actionUrl;
            return this;
        }
        public Builder setSortTimestamp(long sortTimestamp) {
            // Stored as a primitive long, so 0 stands for unset; the Coupon constructor boxes it
            // into its Long field.
            this.sortTimestamp = sortTimestamp;
            return this;
        }
        
        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setDiscountMode(@NonNull String discountMode) {
            this.discountMode = discountMode;
            return this;
        }

        @NonNull
        public Builder setIsExchangeLocation(boolean isExchangeLocation) {
            this.isExchangeLocation = isExchangeLocation;
            return this;
        }

        @NonNull
        public Builder setExchangeChannel(@NonNull CouponManager.CouponExchangeChannel exchangeChannel) {
            this.exchangeChannel = exchangeChannel;
            return this;
        }

        @NonNull
        public Builder setExchangeLocationId(@Nullable Integer exchangeLocationId) {
            this.exchangeLocationId = exchangeLocationId;
            return this;
        }

        /**
         * Declared after the Builder constructor that assigns it, which Java allows since field
         * declarations are in scope throughout the class.
         */
        @NonNull
        public List<String> tags;

        public Builder setTags(@NonNull List<String> tags) {
            // Stores the given list itself, not a copy, and the built coupon shares that same
            // list.
            this.tags = tags;
            return this;
        }

        public Builder setIsHighlighted(boolean isHighlighted) {
            this.isHighlighted = isHighlighted;
            return this;
        }

        public Builder setIsSelectable(boolean isSelectable) {
            this.isSelectable = isSelectable;
            return this;
        }

        public Builder setMemberTierLevels(List<MemberTierLevel> memberTierLevels) {
            // The list is kept by reference and passed on to the coupon unchanged; with no call it
            // stays null.
            this.memberTierLevels = memberTierLevels;
            return this;
        }

        @NonNull
        public Builder setPointCost(@Nullable Integer pointCost) {
            this.pointCost = pointCost;
            return this;
        }

        @NonNull
        public Builder setSecondaryPointCost(@Nullable Integer secondaryPointCost) {
            this.secondaryPointCost = secondaryPointCost;
            return this;
        }

        @NonNull
        public Builder setProductCode(@Nullable String productCode) {
            this.productCode = productCode;
            return this;
        }

        public Builder setVerifyId(Long verifyId) {
            this.verifyId = verifyId;
            return this;
        }

        public Builder setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }

        public Builder setSubDescription(String subDescription) {
            this.subDescription = subDescription;
            return this;
        }

        public Builder setHighlight(String highlight) {
            this.highlight = highlight;
            return this;
        }

        public Builder setIsPreSale(boolean isPreSale) {
            this.isPreSale = isPreSale;
            return this;
        }

        public Builder setIsSpecialOffer(boolean isSpecialOffer) {
            this.isSpecialOffer = isSpecialOffer;
            return this;
        }

        public Builder setIsRedeemable(boolean isRedeemable) {
            this.isRedeemable = isRedeemable;
            return this;
        }

        public Builder setIsLimitedStock(boolean isLimitedStock) {
            this.isLimitedStock = isLimitedStock;
            return this;
        }

        public Builder setIsPriceHidden(boolean isPriceHidden) {
            this.isPriceHidden = isPriceHidden;
            return this;
        }

        public Builder setIsPromoted(boolean isPromoted) {
            this.isPromoted = isPromoted;
            return this;
        }

        public Builder setIsNewDeal(boolean isNewDeal) {
            this.isNewDeal = isNewDeal;
            return this;
        }

        public Builder setMinSpend(BigDecimal minSpend) {
            this.minSpend = minSpend;
            return this;
        }

        public Builder setUsageLimit(int usageLimit) {
            this.usageLimit = usageLimit;
            return this;
        }

        public Builder setSharePath(String sharePath) {
            // The only way to give a coupon its sharePath, since that field is final on Coupon.
            this.sharePath = sharePath;
            return this;
        }

        @NonNull
        public Builder setUsageType(CouponDataUsageType usageType) {
            this.usageType = usageType;
            return this;
        }
    }
    /**
     * This setter and the others on the built coupon (hasNormalCoupon, isOffline, isOnline,
     * sortTimestamp, location and the use dates) change this instance only; the builder it came
     * from keeps its values.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }
    /**
     * discountRate and discountPercent are separate values from separate builder setters; nothing
     * here derives one from the other.
     */
    public double getDiscountRate(){ return this.discountRate; }
    public void setHasNormalCoupon(boolean hasNormalCoupon) {
        this.hasNormalCoupon = hasNormalCoupon;
    }
    public String getRemark(){
        return this.remark;
    }
    public void setIsOffline(boolean isOffline) {
        // Changing isOffline or isOnline after build also changes what isOfflineRedeemable
        // returns.
        this.isOffline = isOffline;
    }
    public long getCouponId() {
        return couponId;
    }
    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }
    public void setSortTimestamp(Long sortTimestamp) {
        // Accepts null, which besides a direct assignment is the only way getSortTimestamp can
        // return null.
        this.sortTimestamp = sortTimestamp;
    }
    public void setLocation(@Nullable LocationListDataList location) {
        this.location = location;
    }
    /**
     * The use dates can be replaced after build, so getUseStartDate and getUseEndDate reflect the
     * last call, not necessarily the builder's values.
     */
    public void setUseStartDate(TorlanixDate useStartDate) {
        this.useStartDate = useStartDate;
    }
    public void setUseEndDate(TorlanixDate useEndDate) {
        this.useEndDate = useEndDate;
    }

    public String getName() {
        return name;
    }

    public List<MemberTierLevel> getMemberTierLevels() {
        return memberTierLevels;
    }

    public String getStoreName(){ return storeName; }
    @Nullable
    public String getSubDescription(){ return subDescription; }
    public boolean isNewDeal() {
        return isNewDeal;
    }
    @Nullable
    public String getHighlight(){ return highlight; }
    @Nullable
    public String getSharePath(){ return sharePath; }
    @Nullable
    public BigDecimal getMinSpend() {
        return minSpend;
    }
    /**
     * Null when setPointCost was never called or was given null.
     */
    // The member's own copy of a coupon (after collecting or exchanging it); 0 for a shop coupon.
    public long memberCouponId;
    // Whether the points of an exchanged coupon are given back when it is returned.
    public boolean isRefundable;
    /**
     * Neither field exists on the Builder or is set by the constructor, so they stay 0 and false
     * until assigned directly on the instance.
     */
    public long getMemberCouponId() { return memberCouponId; }
    public boolean isRefundable() { return isRefundable; }

    /**
     * Boxed Integer, so unboxing the result into an int throws NullPointerException when it is
     * null.
     */
    public Integer getPointCost() {
        return pointCost;
    }
    public int getAmount(){ return amount; }
    public int getMaxCount() {
        return maxCount;
    }
    public String getProductCode() {
        return productCode;
    }
    public String getRule() {
        return rule;
    }

    /**
     * Boxed counterpart of the builder's long; see setSortTimestamp for how it can become null.
     */
    public Long getSortTimestamp() {
        return sortTimestamp;
    }
}
