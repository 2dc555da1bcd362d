package com.torlanix.data.model.salepagev2info

/** One pay type of a sale page ([payType] is a PayType value) with the texts and card brands shown for it. */
class PayProfileType(
    val payType: String = "",
    val declaration: String? = null,
    val description: String? = null,
    val displayString: String? = null,
    val supportedCardBrandList: List<String>? = null,
    val extraInfo: ExtraInfo? = null,
) {
    class ExtraInfo(val iconUrl: String? = null)
}

/** A credit-card installment plan: [paymentNumber] payments; [paymentNumberList] the counts it allows. */
class Installment(
    val paymentNumber: Int = 0,
    val paymentNumberList: List<Int> = emptyList(),
)
