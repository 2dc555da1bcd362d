package com.torlanix.data.model.cms

/** The CMS module types, by the id the BFF gives a module. */
enum class CmsModuleEnum {
    HeaderA, HeaderB,
    BannerA, BannerB, BannerC, BannerD, BannerE, BannerF,
    ProductA, ProductB, ProductC,
    BlogA, BlogB,
    ActivityA, ActivityB,
    BoardA,
    QuickEntryA,
    SearchA,
    BuyAgainProductA,
    CateringReservation, CateringReservationOrders,
    ThirdPartyA, GoogleAdManagerThirdParty,
}
