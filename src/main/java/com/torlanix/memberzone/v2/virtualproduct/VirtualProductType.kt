package com.torlanix.memberzone.v2.virtualproduct

import android.content.Context
import com.torlanix.R

/** The kinds of virtual products (VirtualProductDisplayTypeDef); unknown text gives null. */
enum class VirtualProductType {
    ECoupon, Ticket;

    companion object {
        @JvmStatic
        fun from(raw: String?): VirtualProductType? = entries.find { it.name.equals(raw, ignoreCase = true) }
    }
}

/** The product tag of a virtual product kind. */
fun getVirtualProductTag(type: VirtualProductType, context: Context): String? = when (type) {
    VirtualProductType.ECoupon -> context.getString(R.string.product_tag_virtual_ecoupon)
    VirtualProductType.Ticket -> context.getString(R.string.product_tag_virtual_ticket)
}
