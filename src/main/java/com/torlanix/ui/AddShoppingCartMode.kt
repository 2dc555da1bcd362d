package com.torlanix.ui

/** Where a product is added to the cart from; it names the list in tracking (as a ProductCardMode). */
open class AddShoppingCartMode(listName: String) : ProductCardMode(listName) {
    /** GA category and action of opening the spec picker in this mode (the product page's). */
    fun getGaCategory(context: android.content.Context): String = context.getString(com.torlanix.module.base.R.string.ga_category_product_page)
    fun getGaAction(context: android.content.Context): String = context.getString(com.torlanix.module.base.R.string.ga_action_product_page_select_sku)
    fun getGaOpenSkuAction(context: android.content.Context): String = getGaAction(context)
    fun getGaAddToBasketAction(context: android.content.Context): String = context.getString(com.torlanix.module.base.R.string.ga_action_add_to_basket)

    /** Buy now goes on to checkout; the other modes only add to the cart. */
    fun isCheckout(): Boolean = this is BuyNowShoppingCartMode
}

class InfoModuleArticleMode : AddShoppingCartMode("InfoModuleArticle")

class InfoModuleAlbumMode : AddShoppingCartMode("InfoModuleAlbum")

class InfoModuleVideoMode : AddShoppingCartMode("InfoModuleVideo")

/** The product page's add-to-cart modes; the base of the content and cart variants. */
open class AddShoppingCartModeDefault(listName: String) : AddShoppingCartMode(listName)

class ProductContentMode : AddShoppingCartModeDefault("ProductPage")

class ShoppingCartProductContentMode : AddShoppingCartModeDefault("ShoppingCartProductPage")

/** Adding from the promotion page (to its basket), and from it when opened from the cart. */
class PromoteV2Mode : AddShoppingCartModeDefault("PromotePage")

class ShoppingCartPromoteV2Mode : AddShoppingCartModeDefault("ShoppingCartPromotePage")

class ProductMode : AddShoppingCartMode("ProductPage")

class BuyNowShoppingCartMode : AddShoppingCartMode("ProductPageBuyNow")

class DefaultShoppingCartMode : AddShoppingCartMode("Default")

class ProductPageRelatedProductMode : AddShoppingCartMode("ProductPageRelatedProduct")

class ProductPageSamrtTagProductMode : AddShoppingCartMode("ProductPageSmartTagProduct")

class RecommendProductMode : AddShoppingCartMode("RecommendProduct")
