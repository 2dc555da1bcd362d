package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/** What a payment info page explains: a pay type's declaration, or the banks offering installments. */
enum class PaymentInfoType { RelatedInfo, Installment }

/** Arguments of com.torlanix.product.deliverypayment.PaymentInfoFragment: a title, its text and an optional logo. */
data class PaymentInfoArg(
    val paymentInfoType: PaymentInfoType,
    val title: String,
    val content: String,
    val imageResId: Int?,
) : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString(TYPE, paymentInfoType.name)
        putString(TITLE, title)
        putString(CONTENT, content)
        imageResId?.let { putInt(IMAGE, it) }
    }

    companion object {
        private const val TYPE = "paymentInfoType"
        private const val TITLE = "title"
        private const val CONTENT = "content"
        private const val IMAGE = "imageResId"

        @JvmStatic
        fun fromBundle(args: Bundle): PaymentInfoArg = PaymentInfoArg(
            PaymentInfoType.valueOf(args.getString(TYPE) ?: PaymentInfoType.RelatedInfo.name),
            args.getString(TITLE).orEmpty(),
            args.getString(CONTENT).orEmpty(),
            if (args.containsKey(IMAGE)) args.getInt(IMAGE) else null,
        )
    }
}
