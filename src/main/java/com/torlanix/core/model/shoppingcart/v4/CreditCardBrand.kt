package com.torlanix.core.model.shoppingcart.v4

/** A credit-card brand as the API names it. */
enum class CreditCardBrand(val value: String) {
    Visa("Visa"), Master("Master"), JCB("JCB"), AmericanExpress("AE"), UnionPay("UnionPay");

    companion object {
        /** null for a name that is not listed. */
        @JvmStatic
        fun from(value: String?): CreditCardBrand? = entries.firstOrNull { it.value.equals(value, true) || it.name.equals(value, true) }
    }
}
