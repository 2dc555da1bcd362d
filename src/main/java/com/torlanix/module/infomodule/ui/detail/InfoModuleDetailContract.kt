package com.torlanix.module.infomodule.ui.detail

import androidx.annotation.StringRes
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoDetailWrapper
import com.torlanix.share.ShareableV2

interface InfoModuleDetailContract {
    interface View {
        fun showItems(allList: List<InfoDetailWrapper>, basketItemList: List<InfoDetailWrapper>, memberCollectionIds: List<String>)

        /** The content is gone or not published: [errMsg] from the server, or null for the default text. */
        fun showOutdated(errMsg: String?)

        fun share(@StringRes categoryName: Int, infoDataId: Int, shareable: ShareableV2.InfoModuleShareable)
    }
}
