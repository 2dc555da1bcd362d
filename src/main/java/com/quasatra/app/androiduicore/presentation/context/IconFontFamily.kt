package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontFamily

/** The host app's icon font and the names of its icon font files, for icon glyphs in pages. */
class IconFontFamily private constructor(val fontFamily: FontFamily, val fileNames: List<String>) {
    companion object {
        fun create(fontFamily: FontFamily, fileNames: List<String>): IconFontFamily = IconFontFamily(fontFamily, fileNames)
    }
}

val LocalIconFontFamily = staticCompositionLocalOf<IconFontFamily?> { null }
