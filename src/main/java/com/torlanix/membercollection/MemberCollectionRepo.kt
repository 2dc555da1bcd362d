package com.torlanix.membercollection

import com.torlanix.base.api.WebApiClient
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.welcomepage.dataOrThrow

/** The member's collected (favourite) sale pages. */
class MemberCollectionRepo {
    /** The collected sale page ids as strings; empty for a guest. Throws on a failed call. */
    suspend fun fetchMemberCollectionIds(): List<String> =
        WebApiClient.getMemberCollectionIds(NyConfigV2.getShopId()).dataOrThrow()
            ?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
}
