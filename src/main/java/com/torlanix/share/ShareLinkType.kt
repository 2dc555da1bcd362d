package com.torlanix.share

/** The page a share link opens: [path] is its part of the shop's URL. */
enum class ShareLinkType(val path: String) {
    /** A sale page (by id, or a booking page by its code). */
    SalePage("salepage"),

    /** A sale page shared to Facebook to unlock buying it (share to buy). */
    SalePageShareFb("salepage"),
}
