package com.torlanix.base.config

import android.content.Context
import com.torlanix.core.global.config.NyConfigV2

/** The hosts web pages may not download from, as the shop's settings give them. */
class DownloadUrlBlockListPrefs(@Suppress("unused") private val context: Context) {
    fun getBlockList(): List<String> = NyConfigV2.getDownloadUrlBlockList()
}
