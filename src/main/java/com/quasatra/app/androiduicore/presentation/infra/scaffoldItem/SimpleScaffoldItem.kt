package com.quasatra.app.androiduicore.presentation.infra.scaffoldItem

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier

import co.touchlab.kermit.Logger

import com.quasatra.app.androiduicore.DCElements
import com.quasatra.app.androiduicore.presentation.context.LocalDCAppViewModel
import com.quasatra.app.morpheus.machine.infra.scaffold.ScaffoldContext
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ContentIdType
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemMachine

import kotlin.coroutines.cancellation.CancellationException

/** The scaffold machine's item of a slot by its lower-case name ("appbar", "bottombar", "fixnavbar", ...). */
private fun ScaffoldContext.itemOf(name: String): ScaffoldItemMachine? = when (name) {
    "appbar" -> appBarRef
    "bottombar", "bottomnavbar" -> bottomNavBarRef
    "fixnavbar" -> fixNavBarRef
    "drawer" -> drawerRef
    "enddrawer" -> endDrawerRef
    "bottomsheet" -> bottomSheetRef
    "modal" -> modalRef
    "toast" -> toastRef
    else -> null
}

/** The scaffold slot name as the scaffold machine holds it; empty when the app's scaffold has no such item. */
@Composable
fun SimpleScaffoldItem(name: String, modifier: Modifier = Modifier) {
    val item = LocalDCAppViewModel.current.scaffoldMachine.context.itemOf(name)
    Box(modifier) {
        item?.let { ScaffoldItemContent(it) }
    }
}

/** What a scaffold item shows: for a page tag, the elements of that page; a component item draws nothing yet. */
@Composable
fun ScaffoldItemContent(item: ScaffoldItemMachine) {
    if (item.context.contentIdType != ContentIdType.PageTag) return
    val viewModel = LocalDCAppViewModel.current
    val elements = produceState(emptyList(), item) {
        value = try {
            viewModel.loadElements(item.context.contentId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e(e) { "[UICORE] scaffold item ${item.context.id} failed" }
            emptyList()
        }
    }
    DCElements(elements.value)
}
