package com.torlanix.memberzone.v2.loyaltypoint

/** Where a point transaction came from; TransactionNoDetail is an order whose detail is not linked. */
enum class OccurTypeEnum {
    Transaction, TransactionNoDetail, CustomerService, SystemSchedule, ECouponExchange, Promotion, OthersTransaction
}
