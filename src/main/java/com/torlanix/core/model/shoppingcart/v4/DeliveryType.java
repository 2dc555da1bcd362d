package com.torlanix.core.model.shoppingcart.v4;

import java.math.BigDecimal;

/**
 * One delivery type of the cart's shipping group: its id (chosen by onDeliveryTypeSelected), its temperature, fee type and fee, whether the
 * free-shipping threshold is reached, the shipping-coupon discount, the total fee, whether it is
 * selected and its buy-more hint. Values the server leaves out are null.
 */
public class DeliveryType {
    private int deliveryTypeId;
    private String feeTypeDef;
    private boolean isReachFreeFee;
    private BigDecimal shippingCouponDiscount;
    private Long shippingCouponSlaveId;
    private BigDecimal fee;
    private BigDecimal totalFee;
    private boolean isSelected;
    private String temperatureTypeDef;
    private String hint;

    public DeliveryType(String feeTypeDef, boolean isReachFreeFee, BigDecimal shippingCouponDiscount, BigDecimal totalFee) {
        this.feeTypeDef = feeTypeDef;
        this.isReachFreeFee = isReachFreeFee;
        this.shippingCouponDiscount = shippingCouponDiscount;
        this.totalFee = totalFee;
    }

    public int getDeliveryTypeId() { return deliveryTypeId; }

    public String getFeeTypeDef() { return feeTypeDef; }

    public boolean isReachFreeFee() { return isReachFreeFee; }

    public BigDecimal getShippingCouponDiscount() { return shippingCouponDiscount; }

    public Long getShippingCouponSlaveId() { return shippingCouponSlaveId; }

    public BigDecimal getFee() { return fee; }

    public BigDecimal getTotalFee() { return totalFee; }

    public boolean isSelected() { return isSelected; }

    public String getTemperatureTypeDef() { return temperatureTypeDef; }

    public String getHint() { return hint; }
}
