package com.torlanix.base.enumator

/** A sort order the order sheet offers: the value the API takes and the name shown for it. */
interface IOrderByEnum {
    val orderType: String
    val resourceId: Int
}
