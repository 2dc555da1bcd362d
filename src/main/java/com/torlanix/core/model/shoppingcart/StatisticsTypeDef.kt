package com.torlanix.core.model.shoppingcart

/** A payment type as the checkout API names it (statisticsTypeDef). */
enum class StatisticsTypeDef { CreditCardOnce, CreditCardInstallment, ATM, CashOnDelivery, LinePay, JKOPay, GooglePay }
