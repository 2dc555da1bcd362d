package com.torlanix.module.promotion.ui.v2.wrapper

import com.torlanix.data.model.promotion.v2.PromoteSalePageList
import com.torlanix.data.model.promotion.v2.PromotionV2Detail

/** The promotion's picture. */
class PromoteImageWapper(val imageUrl: String) : IPromoteDetailWrapper

/** The member tier a member-only promotion is for. */
class PromoteMemberViewWrapper(val memberName: String) : IPromoteDetailWrapper

/** The promotion's name. */
class PromoteDetailTitleWrapper(val detail: PromotionV2Detail) : IPromoteDetailWrapper

/** The time left until the promotion ends. */
class PromoteDetailCountDownWrapper(val detail: PromotionV2Detail) : IPromoteDetailWrapper

/** The promotion's rule and period. */
class PromoteDetailInfoWrapper(val detail: PromotionV2Detail) : IPromoteDetailWrapper

/** The row saying that every product of the shop counts. */
class PromotionShopHeadWrapper : IPromoteDetailWrapper

/** A qualifying sale page ([index] among the sale pages), and whether it is in the basket. */
class PromoteSalePageWrapper(val salePage: PromoteSalePageList, val isShopTarget: Boolean, val index: Int) : IPromoteDetailWrapper {
    var isAddedToBasket: Boolean = false
}
