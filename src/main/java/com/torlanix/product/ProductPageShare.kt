package com.torlanix.product

import android.content.Context
import com.torlanix.share.NyShare
import com.torlanix.share.ShareableV2

/** Shares [shareable]'s message and link through the system share sheet. */
suspend fun shareTo(context: Context, shareable: ShareableV2) {
    NyShare.Builder().setUrl(shareable.createLink()).setMessage(shareable.getShareMessage()).build().share(context)
}
