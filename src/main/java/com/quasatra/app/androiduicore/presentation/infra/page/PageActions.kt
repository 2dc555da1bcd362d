package com.quasatra.app.androiduicore.presentation.infra.page

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.infra.page.PageStateMachine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/** Asks the failed page's machine to load the page again. */
suspend fun retryPage(appGlobal: AppGlobal, failure: PageUIState.Failure) {
    appGlobal.eventEmitter.publish(failure.pageId, PageStateMachine.retryEvent())
}

/** Asks the failed page's machine to report why it failed to the host app. */
suspend fun reportPageFailure(appGlobal: AppGlobal, failure: PageUIState.Failure) {
    appGlobal.eventEmitter.publish(failure.pageId, PageStateMachine.failureEvent(failure.errorInfo))
}

/** Writes the engine's debug info (see AppGlobal.debugInfo) as text into the document at uri. */
suspend fun createFileLauncher(context: Context, uri: Uri, appGlobal: AppGlobal) {
    val info = appGlobal.debugInfo()
    val text = buildString {
        appendLine(info.message)
        info.data.forEach { (key, value) -> appendLine("$key: $value") }
    }
    withContext(Dispatchers.IO) {
        context.contentResolver.openOutputStream(uri)?.bufferedWriter()?.use { it.write(text) }
    }
}

/** Runs the page machine while this is composed and gives its state as DCPage draws it. */
@Composable
fun PageStateMachine.collectAsPageUIState(): State<PageUIState> {
    LaunchedEffect(this) { run() }
    val uiStates = remember(this) { state.map { PageUIState.from(it, context) } }
    return uiStates.collectAsState(PageUIState.Processing)
}
