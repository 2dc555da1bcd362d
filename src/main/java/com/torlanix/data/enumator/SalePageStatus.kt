package com.torlanix.data.enumator

/** A sale page's selling state; the names are the API's statusDef texts. */
enum class SalePageStatus {
    Normal, NoStart, SoldOut, IsClosed, UnListing, UnableToBuy
}
