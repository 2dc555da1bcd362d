package com.torlanix.cms.views.membercard

import androidx.lifecycle.ViewModel
import com.torlanix.base.mvvm.SingleLiveEvent

/**
 * Shared by the activity and the CMS member card on it. The card posts its barcode (null when
 * the member has none) to openWalletEvent, and the activity opens the stored-value wallet.
 */
class CmsMemberCardViewModel : ViewModel() {
    val openWalletEvent = SingleLiveEvent<String?>()
}
