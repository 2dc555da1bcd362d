package com.torlanix.base.utils.ui

import android.content.Context
import com.torlanix.R
import com.torlanix.core.model.salepagev2info.SoldOutActionType

object TextViewUtils {
    /** A sold-out page that will be restocked says so; the others just say sold out. */
    @JvmStatic
    fun getSoldOutText(context: Context, type: SoldOutActionType): String = context.getString(
        if (type == SoldOutActionType.RESTOCK) R.string.product_card_restocking else R.string.product_card_sold_out,
    )
}
