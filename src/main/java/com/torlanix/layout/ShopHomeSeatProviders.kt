package com.torlanix.layout

/**
 * The seat the shop home's next tile takes in a row of two (0 left, 1 right). [reset] starts a new
 * layout pass at the first seat; CmsDecoration calls it when it lets go of its providers.
 */
class ShopHomeTwoSeatProvider {
    private var nextSeat = 0

    fun reset() {
        nextSeat = 0
    }
}

/** The same for rows of three (0 left, 1 middle, 2 right). */
class ShopHomeThreeSeatProvider {
    private var nextSeat = 0

    fun reset() {
        nextSeat = 0
    }
}
