package com.torlanix.productcard.data

/** How a product-card grid draws its cards: whether the add-to-cart icon shows, and which cover text (short for narrow cards). */
data class ProductCardGridViewOption(
    val isShowCartIcon: Boolean = true,
    val coverTextLengthType: ProductCardImageCoverTextLengthType = ProductCardImageCoverTextLengthType.Long,
) {
    companion object {
        val default = ProductCardGridViewOption()
    }
}

/** Short: the image cover's home text (text4Home); Long: its list text (text4List). */
enum class ProductCardImageCoverTextLengthType { Short, Long }
