package com.torlanix.module.promotion.ui.v2.wrapper

/** One row of the legacy (v2) promotion detail list. */
interface IPromoteDetailWrapper

/** The row with the currency price disclaimer. */
class PromoteCurrencyPriceDisclaimerWrapper : IPromoteDetailWrapper
