package com.torlanix.data.model.salepage

import java.io.Serializable
import java.math.BigDecimal

/** A delivery way's fee: [fee] per order, none when the order reaches [freeShippingThreshold] (if any). */
class FeeRule(
    val fee: BigDecimal = BigDecimal.ZERO,
    val freeShippingThreshold: BigDecimal? = null,
) : Serializable
