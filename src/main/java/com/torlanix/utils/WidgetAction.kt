package com.torlanix.utils

/** What a home-screen widget asks the main screen to show (extra com.torlanix.welcomepageactivity.widget.action). */
enum class WidgetAction {
    ShowMemberBarcode,
    SetInvoiceCarrier,
}
