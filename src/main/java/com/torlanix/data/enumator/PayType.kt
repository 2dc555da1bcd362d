package com.torlanix.data.enumator

/** The shop's payment methods; [value] is the name the API uses. */
enum class PayType(val value: String) {
    ATM("ATM"), Aftee("Aftee"), AliPayHK("AliPayHK"), Atome("Atome"), BoCPay("BoCPay"), Boost("Boost"),
    CashOnDelivery("CashOnDelivery"), CathayPay("CathayPay"), CheckoutDotCom("CheckoutDotCom"),
    CreditCardInstallment("CreditCardInstallment"), CreditCardOnce("CreditCardOnce"),
    CreditCardOnceStripe("CreditCardOnceStripe"), CustomOfflinePayment("CustomOfflinePayment"),
    EasyWallet("EasyWallet"), FamilyMartOnlinePay("FamilyMartOnlinePay"), GiftCard("GiftCard"),
    GlobalPay("GlobalPay"), GooglePay("GooglePay"), GrabPay("GrabPay"), HamiPoint("HamiPoint"), ICashPay("ICashPay"),
    JKOPay("JKOPay"), LinePay("LinePay"), OPPayLater("OPPayLater"), OnlineBank("OnlineBank"), OnlineBanking("OnlineBanking"),
    OpenWallet("OpenWallet"), PXPay("PXPay"), PXPayPlus("PXPayPlus"), PayMe("PayMe"), PlusPay("PlusPay"), PoyaPay("PoyaPay"),
    QFPay("QFPay"), RazerPay("RazerPay"), StoreCredit("StoreCredit"), StorePay("StorePay"), TNG("TNG"),
    TwoCTwoP("TwoCTwoP"), UnionPay("UnionPay"), Wallet("Wallet"), WeChatPayHK("WeChatPayHK"),
    CreditCardInstallment_Razer("CreditCardInstallment_Razer"), CreditCardOnce_AsiaPay("CreditCardOnce_AsiaPay"),
    CreditCardOnce_Cybersource("CreditCardOnce_Cybersource"), CreditCardOnce_KPay("CreditCardOnce_KPay"),
    CreditCardOnce_Razer("CreditCardOnce_Razer"), OnlineBanking_AsiaPay("OnlineBanking_AsiaPay"), GrabPay_AsiaPay("GrabPay_AsiaPay"),
    Boost_AsiaPay("Boost_AsiaPay"), TNG_AsiaPay("TNG_AsiaPay"), UnionPay_EftPay("UnionPay_EftPay"),
}
