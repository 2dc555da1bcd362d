package com.quasatra.app.androiduicore.presentation.infra.scaffoldItem

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.quasatra.app.androiduicore.presentation.context.LocalDCAppViewModel
import com.quasatra.app.androiduicore.presentation.infra.page.DCPage
import com.quasatra.app.androiduicore.presentation.infra.page.collectAsPageUIState
import com.quasatra.app.morpheus.machine.infra.page.PageContext
import com.quasatra.app.morpheus.machine.infra.page.PageStateMachine
import com.quasatra.app.morpheus.machine.infra.scaffold.ScaffoldContext
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ContentIdType
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemMachine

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

/** What a scaffold item shows: for a page tag, that page, drawn by DCPage; a component item draws nothing yet. */
@Composable
fun ScaffoldItemContent(item: ScaffoldItemMachine) {
    if (item.context.contentIdType != ContentIdType.PageTag) return
    val pageMachine = remember(item) {
        PageStateMachine(PageContext(item.context.id, item.context.appGlobal), item.context.contentId)
    }
    DCPage(pageMachine.collectAsPageUIState().value)
}
