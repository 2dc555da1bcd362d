package com.torlanix.storestock.data

/** A city (district) a store stock query can be narrowed to; id -99 stands for all cities. */
data class StoreDistrictItem(val id: Int, val name: String)
