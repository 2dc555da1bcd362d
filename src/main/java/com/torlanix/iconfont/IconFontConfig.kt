package com.torlanix.iconfont

import android.content.Context

/** The icon font files the app ships in assets/iconfont. */
object IconFontConfig {
    private const val ASSET_DIR = "iconfont"

    /** Asset paths of the .ttf and .otf files, e.g. "iconfont/shop.ttf"; empty when there are none. */
    fun getIconFontFileNames(context: Context): List<String> =
        context.assets.list(ASSET_DIR).orEmpty()
            .filter { it.endsWith(".ttf") || it.endsWith(".otf") }
            .map { "$ASSET_DIR/$it" }
}
