package com.torlanix.share

import com.torlanix.core.global.config.TorlaNixWSConfig

/** Something a page shares: its title and the shop URL of it. */
sealed class ShareableV2 {
    /** A shop coupon: the shop's and the coupon's names, and the link to the coupon [contentId]. */
    class CouponShareable(@Suppress("UNUSED_PARAMETER") context: android.content.Context?, private val shopTitle: String?, private val couponName: String?, private val contentId: Long) {
        fun createDescription(): String = listOfNotNull(shopTitle, couponName).joinToString(" ")
        fun createLink(): String = "https://${TorlaNixWSConfig.domainProvider.getAppServerHostName()}${TorlaNixWSConfig.getShopRefPath()}/coupon/$contentId"
    }

    /** An e-coupon's share text and link; a first-download coupon links to the app's download page. */
    class ECouponShareable(@Suppress("UNUSED_PARAMETER") context: android.content.Context?, private val couponName: String?, private val description: String?, private val couponId: Long) {
        fun createDescription(): String = listOfNotNull(couponName, description).joinToString(" ")
        fun createLink(): String = "https://${TorlaNixWSConfig.domainProvider.getAppServerHostName()}${TorlaNixWSConfig.getShopRefPath()}/ecoupon/$couponId"
        fun createFirstdownloadDescription(): String = createDescription()
        fun createFirstdownloadLink(): String = "https://${TorlaNixWSConfig.domainProvider.getAppServerHostName()}${TorlaNixWSConfig.getShopRefPath()}/firstdownload/$couponId"
    }

    abstract fun getTitle(): String

    abstract suspend fun createLink(): String

    /** The text shared with the link. */
    open fun getShareMessage(): String = getTitle()

    /** A tag list: [title] names it, [tagList] is its tag keys comma-separated. */
    class TagCategoryListShareable(private val title: String, private val tagList: String) : ShareableV2() {
        override fun getTitle() = title

        override suspend fun createLink() = "https://${TorlaNixWSConfig.domainProvider.getAppServerHostName()}${TorlaNixWSConfig.getShopRefPath()}/tagcategory?tags=$tagList"
    }

    /** A sale page: its title and /salepage/<id> link. */
    class ProductPageShareable(private val title: String?, private val salePageId: Int) : ShareableV2() {
        override fun getTitle() = title.orEmpty()

        override suspend fun createLink() = "https://${TorlaNixWSConfig.domainProvider.getAppServerHostName()}${TorlaNixWSConfig.getShopRefPath()}/salepage/$salePageId"
    }

    /** An event (activity) page: its name and /activity/<id> link. */
    class ActivityShareable(private val name: String?, private val activityId: String?) : ShareableV2() {
        override fun getTitle() = name.orEmpty()

        override suspend fun createLink() = "https://${TorlaNixWSConfig.domainProvider.getAppServerHostName()}${TorlaNixWSConfig.getShopRefPath()}/activity/$activityId"
    }

    /** An info-module article, album or video ([path] article/album/video). */
    class InfoModuleShareable(private val title: String, private val path: String, private val id: Int) : ShareableV2() {
        override fun getTitle() = title

        override suspend fun createLink() = "https://${TorlaNixWSConfig.domainProvider.getAppServerHostName()}${TorlaNixWSConfig.getShopRefPath()}/$path/$id"
    }
}
