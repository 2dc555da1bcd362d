package com.torlanix.membercollection

import com.torlanix.base.api.WebApiClient
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.welcomepage.dataOrThrow

/** The member collections (groups of members that promotions target) the member is in. */
class MemberCollectionRepo {
    /** The ids of the member collections the member is in, as strings; empty for a guest. Throws on a failed call. */
    suspend fun fetchMemberCollectionIds(): List<String> =
        WebApiClient.getMemberCollectionIds(NyConfigV2.getShopId()).dataOrThrow()
            ?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
}
