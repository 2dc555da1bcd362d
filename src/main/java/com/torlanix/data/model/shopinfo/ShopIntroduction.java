package com.torlanix.data.model.shopinfo;

/** The shop's introduction; the shop home needs its second entity (shop name, online CRM code). */
public class ShopIntroduction {
    public ShopIntroduceEntity ShopIntroduceEntity_2;

    public static class ShopIntroduceEntity {
        public String ShopName;
        public String OnlineCRMCode;
    }
}
