package com.torlanix.data.model.salepage

/** One sale-page picture; PicUrl is scheme-less ("//host/path"); SKUPropertyNameSet names the SKU it shows, if any; Type is where it is shown ("SalePage" for the main pictures). */
data class SalePageImage(@JvmField val PicUrl: String = "", @JvmField val SKUPropertyNameSet: String? = null, @JvmField val Type: String? = null)
