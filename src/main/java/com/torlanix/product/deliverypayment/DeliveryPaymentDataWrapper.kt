package com.torlanix.product.deliverypayment

import com.torlanix.data.model.salepagev2info.Installment
import com.torlanix.data.model.salepagev2info.PayProfileType
import com.torlanix.data.model.salepagev2info.SalePageWrapper

/** What the delivery and payment view reads from the sale page (nothing when there is none yet). */
class DeliveryPaymentDataWrapper(salePage: SalePageWrapper?) {
    /** The store pay types (StorePayType values) of convenience-store pickup. */
    val payProfileTypeDefList: List<String> = salePage?.payProfileTypeDefList.orEmpty()
    /** The page's pay types (PayType values); empty means all of the shop's. */
    val payProfileTypeList: List<String> = salePage?.payProfileTypeList.orEmpty()
    val installments: List<Installment>? = salePage?.installmentList
    val payProfileTypes: List<PayProfileType>? = salePage?.payProfileTypes
}
