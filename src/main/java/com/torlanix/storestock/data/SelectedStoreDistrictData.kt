/*
 * Wraps the selected store district city, which may be null.
 */
package com.torlanix.storestock.data

data class SelectedStoreDistrictData(
    val city: StoreDistrictItem?,
)
