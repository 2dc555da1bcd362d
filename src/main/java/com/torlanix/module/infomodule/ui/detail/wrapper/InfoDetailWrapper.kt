package com.torlanix.module.infomodule.ui.detail.wrapper

/** One row of an info-module detail page; [viewType] picks its layout in InfoModuleDetailAdapter. */
sealed class InfoDetailWrapper(val viewType: Int) {
    class Header(val title: String, val subtitle: String, val publishedDate: String) : InfoDetailWrapper(0)

    class Content(val text: String) : InfoDetailWrapper(1)

    class Video(val clipLink: String) : InfoDetailWrapper(2)

    class SalePageTitle(val count: Int) : InfoDetailWrapper(4)

    class SalePage(val salePageId: Int, val title: String, val price: String) : InfoDetailWrapper(5)
}

/** The album of an album page: its pictures and the one shown. */
class InfoAlbumDetailDataWrapper(val imageUrls: List<String>, var currentPage: Int = 0) : InfoDetailWrapper(3)
