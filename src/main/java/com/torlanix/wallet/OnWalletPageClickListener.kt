package com.torlanix.wallet

/** A wallet entry (bottom bar, top bar) was tapped for this page. */
fun interface OnWalletPageClickListener {
    fun onWalletPageClick(walletPageType: WalletPageType)
}
