/*
 * Enumerates ten grid item kinds. Each constant is paired with the camel-case string it reports as
 * its ComponentType value, following the pattern Block.type relies on for BlockType.
 */
package com.torlanix.data.model.memberzone.custom

enum class GridItemType(override val value: String) : ComponentType {
    LocationGridItem("locationGridItem"),
    PointExchangeECouponGridItem("pointExchangeECouponGridItem"),
    ProfileGridItem("profileGridItem"),
    MyECouponGridItem("myECouponGridItem"),
    MyFavoriteGridItem("myFavoriteGridItem"),
    PointsGridItem("pointsGridItem"),
    MyEVoucherGridItem("myEVoucherGridItem"),
    PersonalInformationGridItem("personalInformationGridItem"),
    ApiCustomLinkGridItem("apiCustomLinkGridItem"),
    CustomLinkGridItem("customLinkGridItem"),
}
