package com.torlanix.data.model.salepagev2info

/** The answer of GetSalePageV2Info: ReturnCode API0001 with the sale page as Data. */
class SalePageV2Info(val ReturnCode: String? = null, val Message: String? = null, val Data: SalePageWrapper? = null) {
    /** The sale page, carrying this answer's return code. */
    fun toSalePageWrapper(): SalePageWrapper = (Data ?: SalePageWrapper()).also { it.salePageV2InfoReturnCode = ReturnCode.orEmpty() }
}
