/*
 * Serves as a DisposableEffect result: when the effect is disposed, the page id is passed to the
 * scroll manager's unregisterPage.
 */
package com.quasatra.app.androiduicore.presentation.infra.page

import androidx.compose.runtime.DisposableEffectResult

/**
 * PageScrollUnregisterEffect
 *
 * 页面卸载时的副作用清理
 */
internal class PageScrollUnregisterEffect(
    private val pageScrollManager: PageScrollManager,
    private val pageId: String,
) : DisposableEffectResult {
    override fun dispose() {
        // 页面卸载时从管理器中移除
        pageScrollManager.unregisterPage(pageId)
    }
}
