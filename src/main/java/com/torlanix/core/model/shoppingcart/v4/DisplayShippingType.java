package com.torlanix.core.model.shoppingcart.v4;

import java.math.BigDecimal;
import java.util.List;

/**
 * The cart's chosen shipping group: its profile, delivery types, total fee and promotion discount (negative), the shop's
 * id of the shipping type, and whether the cart weighs more than the type takes.
 */
public class DisplayShippingType {
    private String shippingProfileTypeDef;
    private List<DeliveryType> deliveryTypeList;
    private BigDecimal totalFee;
    private BigDecimal totalPromotionDiscount;
    private int shopShippingTypeId;
    private boolean isOverweight;
    private int selectedDeliveryTypeId;

    public DisplayShippingType() {
    }

    /** The group the app chose, by its profile; the server fills in the rest. */
    public DisplayShippingType(String shippingProfileTypeDef) {
        this.shippingProfileTypeDef = shippingProfileTypeDef;
    }

    /** The group the app chose, with the delivery type chosen in it (0: none chosen). */
    public DisplayShippingType(String shippingProfileTypeDef, int selectedDeliveryTypeId) {
        this.shippingProfileTypeDef = shippingProfileTypeDef;
        this.selectedDeliveryTypeId = selectedDeliveryTypeId;
    }

    public String getShippingProfileTypeDef() { return shippingProfileTypeDef; }

    public List<DeliveryType> getDeliveryTypeList() { return deliveryTypeList; }

    public BigDecimal getTotalFee() { return totalFee; }

    public BigDecimal getTotalPromotionDiscount() { return totalPromotionDiscount; }

    public int getShopShippingTypeId() { return shopShippingTypeId; }

    public boolean isOverweight() { return isOverweight; }
}
