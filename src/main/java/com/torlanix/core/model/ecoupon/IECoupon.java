package com.torlanix.core.model.ecoupon;

import androidx.annotation.Nullable;

import java.math.BigDecimal;

/** An e-coupon's discount and where it can be exchanged, as the coupon screens read it. */
public interface IECoupon {
    double getDiscountPercent();

    BigDecimal getDiscountPrice();

    String getDiscountTypeDef();

    BigDecimal getECouponMaxDiscountLimit();

    @Nullable
    Integer getExchangeLocationId();

    boolean isExchangeLocation();

    boolean isHasNormalCoupon();

    boolean isOffline();

    boolean isOnline();
}
